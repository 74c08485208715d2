/*
 * Registration form built on AuthFormFragment: it supplies a register request for the inherited
 * submit flow and wires a link back to sign-in. Only tablets get a dedicated bottom layout. On
 * mobile devices the bottom container is hidden and the submit button gets a 14dp top margin.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.request.SpiceRequest;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.network.request.auth.AuthRegisterRequest;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class SignUpFragment extends AuthFormFragment {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleAnalyticsEventSender.getInstance().sendScreenView("Register Screen");
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getHeaderView().setText("$anonymousUser.pleaseRegister");
		getButtonView().setText("$layoutAuth.buttonRegister");

		View loginButton = view.findViewById(R.id.login_link);
		if(loginButton != null){
			loginButton.setOnClickListener(new LoginClickListener());
		}

		// On mobile each view, context and layout params object is null-checked before it is
		// changed, so a missing piece just skips that adjustment.
		if(AndroidUtils.isMobile()){
			View bottomContainer = getBottomContainer();
			if(bottomContainer != null){
				bottomContainer.setVisibility(View.GONE);
			}
			Button button = getButtonView();
			if(button != null){
				Context context = button.getContext();
				if(context  != null){
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) button.getLayoutParams();
					if(params != null){
						// The 14dp margin is converted to pixels using the button's own context.
						params.topMargin = UIUtils.convertDpToPixels(context, 14.0F);
						// setLayoutParams is called again so that the changed margin takes effect.
						button.setLayoutParams(params);
					}
				}
			}
		}
	}

	@Override
	protected int getBottomLayout() {
		// Tablets get a bottom layout resource; every other device gets 0.
		return AndroidUtils.isTablet() ? R.layout.layout_bottom_sign_up : 0;
	}

	@Override
	protected boolean isLoginForm() {
		return false;
	}

	@Override
	protected SpiceRequest<User> createAuthRequest(String login, String password) {
		// Unlike sign-in, no submit analytics event is sent when this request is built.
		return new AuthRegisterRequest(login, password);
	}

	private class LoginClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			getAnalyticsEventSender().registrationFormLoginClick();
			// The host must be an AuthActivity, or the cast throws.
			final AuthActivity activity = (AuthActivity) getActivity();
			activity.toAuthorization();
		}
	}
}
