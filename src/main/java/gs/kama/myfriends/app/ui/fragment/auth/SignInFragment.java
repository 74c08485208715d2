/*
 * Sign-in form built on AuthFormFragment: it sets the header and button text, wires the recovery
 * and registration links, attaches the social sign-in fragment and supplies a login request for
 * the inherited submit flow. Analytics events are sent at each of these steps. Password recovery
 * runs through a dialog whose callback starts a recovery request and, on success, opens
 * PasswordRecoveryActivity with the confirmed login.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.network.request.auth.AuthLoginRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthPasswordRecoveryRequest;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.activity.auth.PasswordRecoveryActivity;
import gs.kama.myfriends.app.ui.dialog.auth.PasswordRecoveryByLoginDialogFragment;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;

public class SignInFragment extends AuthFormFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The screen view is reported every time the fragment is created, including re-creation
		// after a configuration change.
		GoogleAnalyticsEventSender.getInstance().sendScreenView("Login Screen");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getHeaderView().setText("$anonymousUser.pleaseLogin");
		getButtonView().setText("$layoutAuth.buttonToEnter");

		// Both links are looked up and null-checked, so a bottom layout without them leaves the
		// link unbound instead of crashing.
		View recoveryButton = view.findViewById(R.id.recovery_text);
		if(recoveryButton != null){
			recoveryButton.setOnClickListener(new RecoveryClickListener());
		}

		View registerButton = view.findViewById(R.id.register_text);
		if(registerButton != null){
			registerButton.setOnClickListener(new RegisterClickListener());
		}

		applySocialFragment();
	}

	@Override
	protected int getBottomLayout() {
		return R.layout.layout_bottom_sign_in;
	}

	@Override
	protected boolean isLoginForm() {
		return true;
	}

	@Override
	protected SpiceRequest<User> createAuthRequest(String login, String password) {
		// This runs each time a request is built, so every submit attempt is counted, not only the
		// successful ones.
		getAnalyticsEventSender().loginFormSubmit();
		return new AuthLoginRequest(login, password);
	}

	@Override
	public void onRequestSuccess(User user) {
		// Success is recorded before super handles the signed-in user.
		getAnalyticsEventSender().loginFormSubmitSuccess();
		super.onRequestSuccess(user);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public boolean onBackPressed() {
		// The social sign-in fragment attached in onViewCreated is removed here, and then false is
		// returned.
		destroySocialFragment();
		return false;
	}

	private void onRecoveryClick(){
		// Recovery is offered only when online; while offline the click does nothing.
		if(!App.getMetadata().isOffline()) {
			getAnalyticsEventSender().loginFormRecoverClick();
			// The current login field text pre-fills the dialog, but the callback receives the
			// login the user finally confirms, which may differ.
			final String login = mLoginEdit.getText().toString();
			final PasswordRecoveryByLoginDialogFragment dialog = PasswordRecoveryByLoginDialogFragment.newInstance(login);
			dialog.setListener(new OnRecoveryPerformListener() {
				@Override
				public void onRecoveryPerform(@Nullable String login) {
					// An empty or null login sends no request and only logs a warning.
					if (TextUtils.isEmpty(login)) {
						L.w("Login is empty");
					} else {
						getSpiceHelper().executeRequest(new AuthPasswordRecoveryRequest(login), new RequestListener<Boolean>() {
							@Override
							public void onRequestSuccess(Boolean result) {
								getAnalyticsEventSender().recoverFormSubmitSuccess();
								// The recovery screen is opened for the same login that was sent
								// in the request.
								PasswordRecoveryActivity.startActivity(getActivity(), login, false);
							}

							@Override
							public void onRequestFailure(SpiceException spiceException) {
								DialogUtils.showError(getActivity(), spiceException);
							}
						}, true);
					}
				}

				@Override
				public void onDismiss(DialogFragment dialog) {
					// getActivity() may be null if the fragment was detached while the dialog was
					// open, so the keyboard is hidden only while attached.
					if(getActivity() != null) {
						getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
					}
				}
			});
			// The dialog is shown through the child fragment manager, so it belongs to this
			// fragment rather than to the activity.
			dialog.show(getChildFragmentManager(), PasswordRecoveryByLoginDialogFragment.TAG);
		}
	}
	
	private class RegisterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getAnalyticsEventSender().loginFormRegistrationClick();
			// The cast requires the host to be an AuthActivity; any other host throws
			// ClassCastException here.
			final AuthActivity activity = (AuthActivity) getActivity();
			activity.toRegistration();
		}
	}

	private class RecoveryClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onRecoveryClick();
		}
	}
}
