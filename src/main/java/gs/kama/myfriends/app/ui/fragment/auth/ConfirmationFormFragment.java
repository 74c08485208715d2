/*
 * Drives a four-box confirmation-code form for the user held by the hosting AuthActivity. The
 * boxes are read together as one code. One text watcher shared by every box moves focus forward
 * and enables the confirm button, and a key listener moves focus back on delete. Submitting by
 * button, by the keyboard Done action, or by typing into the Done-flagged box sends an
 * AuthValidateRequest with this fragment as listener. Success sends the activity to profile update
 * or to registration completion; failure may clear the boxes and shows an error. A resend link
 * sends a separate request with its own listener, and subclasses supply the bottom layout and the
 * header texts.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.analytics.appsflyer.AppsFlyerTracking;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.analytics.mat.MobileAppTracking;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.RegistrationType;
import gs.kama.myfriends.app.api.network.request.auth.AuthResendValidationCodeRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthValidateRequest;
import gs.kama.myfriends.app.api.util.MetadataUtils;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The fragment listens for its own validation request. onCreate and onRequestSuccess cast the host
 * to AuthActivity, so it must only be hosted by one.
 */
public abstract class ConfirmationFormFragment extends BaseFragment implements RequestListener<Boolean> {

	/**
	 * Length of the joined code. The button is enabled only at exactly this length, while
	 * performAction accepts this length or more.
	 */
	private static final int CONFIRMATION_CODE_LENGTH = 4;

	public static final String TAG = ConfirmationFormFragment.class.getSimpleName();


	/**
	 * Field names that ExceptionFinder may report for a failed validation. The reported name is
	 * turned back into a constant with valueOf, so constant names must equal the reported names
	 * exactly.
	 */
	private enum FormField {
		check
	}

	private TextView mHeader, mHeaderDescription;
	protected TextView getHeaderView() {
		return mHeader;
	}
	protected TextView getHeaderDescriptionView() {
		return mHeaderDescription;
	}

	private MaterialEditText mConfirmationCode0;
	private MaterialEditText mConfirmationCode1;
	private MaterialEditText mConfirmationCode2;
	private MaterialEditText mConfirmationCode3;

	private Button mActionButton;

	// user data
	private User mUser;

	/**
	 * Takes the user being confirmed from the hosting auth activity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AuthActivity activity = (AuthActivity)getActivity();
		// Read once at creation. The id and login getters below fall back to placeholder strings
		// if it is null.
		mUser = activity.getUser_2();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.fragment_register_confirm_form, container, false);

		// A value of 0 means the subclass has no bottom layout. Otherwise the layout is inflated
		// into bottom_layout, and it is skipped if that container is absent.
		int bottomResId = getBottomLayout();
		if (bottomResId != 0) {
			ViewGroup bottomContainer = (ViewGroup)layout.findViewById(R.id.bottom_layout);
			if (bottomContainer != null) {
				View bottom = inflater.inflate(bottomResId, bottomContainer, false);
				bottomContainer.addView(bottom);
			}
		}
		return layout;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mHeader = (TextView)view.findViewById(R.id.header_text);
		mHeaderDescription = (TextView)view.findViewById(R.id.header_description_text);
		TextView headerValue = (TextView)view.findViewById(R.id.header_value_text);

		// set header
		headerValue.setText(getUserLogin());
		
		// After each edit, this watcher enables the button once the joined code reaches four
		// characters. It centers a non-empty box and moves focus to the view named by its
		// next-focus-right id; an emptied box goes back to left gravity.
		SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				ConfirmationFormFragment.this.mActionButton.setEnabled(getConfirmationCode().length() == CONFIRMATION_CODE_LENGTH);

				// The watcher is not told which box changed, so the focused view is taken to be
				// the edited one.
				View focus = view.findFocus();
				if (focus != null && focus instanceof MaterialEditText) {
					MaterialEditText editText = (MaterialEditText)focus;
					if (s.length() > 0) {
						editText.setGravity(Gravity.CENTER_HORIZONTAL);
						// A box whose IME action is Done submits as soon as it gets text, so the
						// code can be sent without pressing the button.
						if (editText.getImeOptions() == EditorInfo.IME_ACTION_DONE)
							performAction();

						int nextFocusForwardId = focus.getNextFocusRightId();
						View nextView = view.findViewById(nextFocusForwardId);
						if (nextView != null)
							nextView.requestFocus();
					} else {
						editText.setGravity(Gravity.LEFT);
					}
				}
			}
		};

		// When delete is pressed in an already empty box, this clears the box named by
		// next-focus-left and focuses it, so backspace walks back through the code. Returning
		// false leaves normal key handling in place.
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && v instanceof MaterialEditText) {
					MaterialEditText editText = (MaterialEditText)v;
					if (keyCode == KeyEvent.KEYCODE_DEL && editText.getText().length() <= 0) {
						int nextFocusLeftId = v.getNextFocusLeftId();
						View prevView = view.findViewById(nextFocusLeftId);
						if (prevView instanceof MaterialEditText) {
							MaterialEditText prevEditText = (MaterialEditText)prevView;
							prevEditText.getText().clear();
							prevEditText.requestFocus();
						}
					}
				}
				return false;
			}
		};

		// confirmation code field 0
		mConfirmationCode0 = (MaterialEditText)view.findViewById(R.id.code_edit_0);
		// Box 0 gets no key listener, so delete in an empty first box does nothing extra.
		mConfirmationCode0.addTextChangedListener(textWatcher);
		mConfirmationCode0.requestFocus();

		// confirmation code field 1
		mConfirmationCode1 = (MaterialEditText)view.findViewById(R.id.code_edit_1);
		mConfirmationCode1.setOnKeyListener(keyListener);
		mConfirmationCode1.addTextChangedListener(textWatcher);

		// confirmation code field 2
		mConfirmationCode2 = (MaterialEditText)view.findViewById(R.id.code_edit_2);
		mConfirmationCode2.setOnKeyListener(keyListener);
		mConfirmationCode2.addTextChangedListener(textWatcher);

		// confirmation code field 3
		mConfirmationCode3 = (MaterialEditText)view.findViewById(R.id.code_edit_3);
		mConfirmationCode3.setOnKeyListener(keyListener);
		mConfirmationCode3.addTextChangedListener(textWatcher);
		// Only the last box handles the keyboard Done action.
		mConfirmationCode3.setOnEditorActionListener(new EditorActionListener());

		// confirmation send button
		mActionButton = (Button)view.findViewById(R.id.confirm_button);
		// The button starts hidden and is shown only after a validation failure. Until then,
		// submission goes through the Done action.
		mActionButton.setVisibility(View.GONE);
		mActionButton.setOnClickListener(new ButtonClickListener());

		// set resend link listener
        view.findViewById(R.id.resendButton).setOnClickListener(new ResendClickListener());

		// show keyboard on first screen show
		KeyboardUtils.show(mConfirmationCode0);
	}

	@NotNull
	protected String getConfirmationCode() {
		// The leading empty string forces String concatenation of the four Editables. For example,
		// boxes "1", "2", "" and "4" give "124", of length 3.
		return "" +
				mConfirmationCode0.getText() +
				mConfirmationCode1.getText() +
				mConfirmationCode2.getText() +
				mConfirmationCode3.getText();
	}

	protected void performAction() {
		String code = getConfirmationCode();
		// Codes shorter than four characters are rejected locally with only a warning log. Longer
		// codes are sent as they are.
		if (!TextUtils.isEmpty(code) && code.length() >= CONFIRMATION_CODE_LENGTH) {
			String userId = getUserId();
            L.i("Check validation user: " + userId);
            hideKeyboard();
            // The result comes back to this fragment's onRequestSuccess or onRequestFailure.
            getSpiceHelper().executeRequest(new AuthValidateRequest(userId, code), this, true);
		} else {
			L.w("Validation code is empty or not valid!");
		}
	}

	@Deprecated
	public void changeLoginPerform(final String login) {
		// do nothing
	}

	/**
	 * Get Layout if present in bottom layout container
	 * @return Layout or 0 (resource identifier)
	 */
	protected abstract int getBottomLayout();

	/**
	 * Without a user, the literal "userId" is returned; getUserLogin follows the same pattern with
	 * "login".
	 */
	protected String getUserId() {
		String userId = "userId";
		if (mUser != null) {
			userId = mUser.getId();
		}
		return userId;
	}

	protected String getUserLogin() {
		String login = "login";
		if (mUser != null) {
			login = mUser.getLogin();
		}
		return login;
	}

    protected void resendLogin() {
        // The resend click is recorded as a Grafana event before the request is sent.
        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.RESEND_VERIFICATION_CLICKED));
		String userId = getUserId();
		String login = getUserLogin();
		L.i("Resend validation code to user: " + userId + ", with login: " + login);
        getSpiceHelper().executeRequest(new AuthResendValidationCodeRequest(userId, login), mResendRequestListener, true);
    }

    /**
     * A separate listener keeps resend results from running the validation success and failure
     * paths.
     */
    private RequestListener<Boolean> mResendRequestListener = new RequestListener<Boolean>() {

        @Override
        public void onRequestSuccess(Boolean result) {
			// The phone message key is used unless metadata says the registration type is email.
			// The {value} placeholder is then replaced with the user's login.
			String key = "$registrationForm.confirmationCodeSentPhone";
			if (MetadataUtils.getRegistrationType() == RegistrationType.EMAIL) {
				 key = "$registrationForm.confirmationCodeSentEmail";
			}
			String message = Html.fromHtml(Localization.getString(key)).toString();
			message = message.replace("{value}", mUser.getLogin());

            // Mobile devices show a short snackbar; other devices show a dialog.
            if (AndroidUtils.isMobile()) {
                Snackbar.make(getSnackbarView(), Localization.getString(message), Snackbar.LENGTH_SHORT).show();
            } else {
                DialogUtils.showMessage(getActivity(), message);
            }
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showError(getActivity(), spiceException);
        }
    };

	@Override
	public void onRequestSuccess(Boolean result) {
		// track measurement event
        TrackingHelper.resetCounters();
		// Counters are reset and both trackers record the confirmation before any navigation.
		MobileAppTracking.measureEvent(MobileAppTracking.Event.REGISTRATION_EMAIL_PHONE_CONFIRMED);
		AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.REGISTRATION_EMAIL_PHONE_CONFIRMED);

		AuthActivity activity = (AuthActivity)getActivity();
		hideKeyboard();
		// Users with an empty profile go to the profile update step. Others get the welcome
		// message and complete registration.
		if (activity.isProfileEmpty()) {
			activity.toUpdateProfile();
		} else {
			activity.updateWelcomeMessage();
			activity.completeRegistration();
		}
	}

	@Override
	public void onRequestFailure(SpiceException spiceException) {
		// The action button is made visible so the user can retry by pressing it.
		mActionButton.setVisibility(View.VISIBLE);
		hideKeyboard();
		// Field names are collected so ExceptionFinder can tell which field the error names. An
		// error on check clears all four boxes for retyping, and the error dialog is shown in
		// every case.
		List<String> fields = new ArrayList<>(FormField.values().length);
		for (FormField field : FormField.values()) {
			fields.add(field.name());
		}
		String fieldName = ExceptionFinder.getErrorFieldName(fields, spiceException);
		if (!TextUtils.isEmpty(fieldName)) {
			FormField formField = FormField.valueOf(fieldName);
			switch (formField) {
				case check:
					clearInputFields();
					break;
				default:
					break;
			}
		}
		DialogUtils.showError(getActivity(), spiceException);
	}

	private class EditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Returns true only for Done, which consumes it; other actions fall through to default
			// handling.
			boolean imeSend = actionId == EditorInfo.IME_ACTION_DONE;
			if (imeSend) {
				performAction();
			}

			return imeSend;
		}
	}

	/**
	 * The keyboard is hidden through each box, since any of them may hold focus.
	 */
	private void hideKeyboard() {
		KeyboardUtils.hide(mConfirmationCode0);
		KeyboardUtils.hide(mConfirmationCode1);
		KeyboardUtils.hide(mConfirmationCode2);
		KeyboardUtils.hide(mConfirmationCode3);
	}

	private void clearInputFields() {
		mConfirmationCode0.getText().clear();
		mConfirmationCode1.getText().clear();
		mConfirmationCode2.getText().clear();
		mConfirmationCode3.getText().clear();
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			performAction();
		}
	}

    private class ResendClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            resendLogin();
        }
    }
}
