/*
 * Runs a two-stage password recovery screen for the login passed in the arguments. In the first
 * stage, the user types a four-character code split across four single-character fields, and the
 * code is sent for validation. Once the server answers true, the same screen switches to a
 * new-password form, and a second request changes the password. mCodeValid selects the stage:
 * performAction, updateControls and the request listeners all branch on it, and it survives
 * recreation through saved state and the retained instance. A resend button requests a fresh code
 * and starts a 30-second countdown, and any countdown left in the "TIMER.SMS" preferences is
 * restored when the view opens.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.Constants;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.network.request.auth.AuthPasswordChangeRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthPasswordRecoveryRequest;
import gs.kama.myfriends.app.api.network.request.auth.AuthPasswordValidationRequest;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseToolbarActivity;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.locale.TimerTextView;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.KeyboardUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.simple.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"FieldCanBeLocal", "deprecation"})
public class PasswordRecoveryFragment extends BaseFragment {
	private static final String EXTRA_KEY_LOGIN = "EXTRA_KEY_LOGIN";
	private static final String EXTRA_KEY_CODE = "EXTRA_KEY_CODE";

	// CURRENT_TIME, SECONDS_LEFT and TIMER_SMS name the preferences file and keys that loadTimer
	// reads; KEY_CODE_VALID is the saved-state key for mCodeValid.
	private static final String CURRENT_TIME = "CURRENT_TIME";
	private static final String SECONDS_LEFT = "SECONDS_LEFT";
	private static final String TIMER_SMS = "TIMER.SMS";
	private static final String KEY_CODE_VALID = "KEY_CODE_VALID";
	// The code is complete only at exactly this length, and a preset code is spread over the
	// fields only when it has this length.
	private static final int RECOVERY_CODE_LENGTH = 4;
	public static final String TAG = PasswordRecoveryFragment.class.getSimpleName();

	private String mLogin;
	private String mCode;
	private boolean mCodeValid;

	private View mCheckButton;
	private TextView mHeaderTextView;
	private TextView mDescriptionTextView;
	private View mCodeLayout;
	private MaterialEditText mConfirmationCode0;
	private MaterialEditText mConfirmationCode1;
	private MaterialEditText mConfirmationCode2;
	private MaterialEditText mConfirmationCode3;
	private TimerTextView mResendButton;

	private View mPasswordLayout;
	private MaterialEditText mNewPasswordEditText;
	private MaterialEditText mConfirmPasswordEditText;
	// Set by the first performAction call; after that, filling the field whose IME action is Done
	// no longer submits on its own.
	private boolean mWasChecked;
	private MenuItem mDoneMenuItem;

	// code may be null; only a four-character value prefills the fields. Retaining the instance
	// keeps mLogin, mCode and mCodeValid across configuration changes while the view is rebuilt.
	public static PasswordRecoveryFragment newInstance(String login, @Nullable String code) {
		Bundle args = new Bundle();
		args.putString(EXTRA_KEY_LOGIN, login);
		args.putString(EXTRA_KEY_CODE, code);

		PasswordRecoveryFragment fragment = new PasswordRecoveryFragment();
		fragment.setArguments(args);
		fragment.setRetainInstance(true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getArguments();
		// Arguments are required because mLogin is sent in every request.
		if (extras == null) {
			throw new IllegalArgumentException("Arguments " + PasswordRecoveryFragment.class.getSimpleName() + " can't be empty.");
		}

		mLogin = extras.getString(EXTRA_KEY_LOGIN);
		mCode = extras.getString(EXTRA_KEY_CODE);
		L.i("Login: " + mLogin);

		if (savedInstanceState != null) {
			mCodeValid = savedInstanceState.getBoolean(KEY_CODE_VALID);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_password_recovery_confirmation, container, false);
	}

	@Override
	public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Until the menu is created, mDoneMenuItem stays null, which updateDoneButtons tolerates.
		setHasOptionsMenu(true);

		// The host must be a BaseToolbarActivity, or this cast throws ClassCastException.
		BaseToolbarActivity activity = (BaseToolbarActivity) getActivity();
		Toolbar toolbar = activity.getToolbar();
		toolbar.setNavigationIcon(R.drawable.ic_close_white);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		mHeaderTextView = (TextView) view.findViewById(R.id.header_text_view);
		mDescriptionTextView = (TextView) view.findViewById(R.id.description_text_view);
		mCodeLayout = view.findViewById(R.id.code_layout);
		mPasswordLayout = view.findViewById(R.id.password_layout);

		// One watcher serves all four code fields. Typing a character centres it and moves focus
		// to the field named by nextFocusRight. In the field whose IME action is Done, the first
		// character also triggers an automatic submit unless a submit already happened.
		TextWatcher textWatcher = new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				// For example, fields holding "1", "2", "3" and "" give length 3, so the buttons
				// stay disabled; filling the last one gives 4 and enables them.
				updateDoneButtons(getConfirmationCode().length() == RECOVERY_CODE_LENGTH);

				View focus = view.findFocus();
				if (focus != null && focus instanceof MaterialEditText) {
					MaterialEditText editText = (MaterialEditText) focus;

					if (s.length() > 0) {
						editText.setGravity(Gravity.CENTER_HORIZONTAL);
						if (editText.getImeOptions() == EditorInfo.IME_ACTION_DONE && !mWasChecked) {
							performAction();
						}
						// If no view carries the next-focus id, focus stays on the current field.
						int nextFocusForwardId = focus.getNextFocusRightId();
						View nextView = view.findViewById(nextFocusForwardId);
						if (nextView != null) {
							nextView.requestFocus();
						}
					} else {
						editText.setGravity(Gravity.LEFT);
					}
				}
			}
		};
		// Backspace on an already empty field clears the previous field and moves focus there, so
		// deletion steps backwards across the code. Returning false lets the key event continue to
		// normal handling.
		View.OnKeyListener keyListener = new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && v instanceof MaterialEditText) {
					MaterialEditText editText = (MaterialEditText) v;

					if (keyCode == KeyEvent.KEYCODE_DEL && editText.getText().length() <= 0) {
						int nextFocusLeftId = v.getNextFocusLeftId();
						View prevView = view.findViewById(nextFocusLeftId);

						if (prevView instanceof MaterialEditText) {
							MaterialEditText prevEditText = (MaterialEditText) prevView;
							prevEditText.getText().clear();
							prevEditText.requestFocus();
						}
					}
				}
				return false;
			}
		};

		// The first field gets no key listener, since it has no previous field to step back to.
		mConfirmationCode0 = (MaterialEditText) view.findViewById(R.id.code_edit_0);
		mConfirmationCode0.addTextChangedListener(textWatcher);
		mConfirmationCode0.requestFocus();

		mConfirmationCode1 = (MaterialEditText) view.findViewById(R.id.code_edit_1);
		mConfirmationCode1.setOnKeyListener(keyListener);
		mConfirmationCode1.addTextChangedListener(textWatcher);

		mConfirmationCode2 = (MaterialEditText) view.findViewById(R.id.code_edit_2);
		mConfirmationCode2.setOnKeyListener(keyListener);
		mConfirmationCode2.addTextChangedListener(textWatcher);

		mConfirmationCode3 = (MaterialEditText) view.findViewById(R.id.code_edit_3);
		mConfirmationCode3.setOnKeyListener(keyListener);
		mConfirmationCode3.addTextChangedListener(textWatcher);
		mConfirmationCode3.setOnEditorActionListener(new EditorActionListener());

		// Enables submit once both password fields hold text; the two values are not compared
		// here.
		TextWatcher watcher = new SimpleTextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
				updateDoneButtons(mNewPasswordEditText.getText().length() > 0 && mConfirmPasswordEditText.getText().length() > 0);
			}
		};

		mNewPasswordEditText = (MaterialEditText) view.findViewById(R.id.new_password_edit_text);
		mNewPasswordEditText.addTextChangedListener(watcher);

		mConfirmPasswordEditText = (MaterialEditText) view.findViewById(R.id.confirm_password_edit_text);
		mConfirmPasswordEditText.addTextChangedListener(watcher);
		mConfirmPasswordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The mask strips flag bits from actionId so only the action itself is compared;
				// returning false keeps default editor handling.
				switch (actionId & EditorInfo.IME_MASK_ACTION) {
					case EditorInfo.IME_ACTION_DONE:
						performAction();
						break;
				}
				return false;
			}
		});

		mCheckButton = view.findViewById(R.id.check_button);
		mCheckButton.setOnClickListener(new ButtonClickListener());

		mResendButton = (TimerTextView) view.findViewById(R.id.resend_button);
		mResendButton.setOnClickListener(new ResendClickListener());

		// Setting text here fires the code watcher, so updateDoneButtons(false) below runs
		// afterwards and leaves the buttons disabled even for a full preset code.
		if (!TextUtils.isEmpty(mCode) && mCode.length() == RECOVERY_CODE_LENGTH) {
			char[] chars = mCode.toCharArray();
			mConfirmationCode0.setText(String.valueOf(chars[0]));
			mConfirmationCode1.setText(String.valueOf(chars[1]));
			mConfirmationCode2.setText(String.valueOf(chars[2]));
			mConfirmationCode3.setText(String.valueOf(chars[3]));
		}

		updateControls();
		updateDoneButtons(false);
		loadTimer(TIMER_SMS);
		KeyboardUtils.show(mConfirmationCode0);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.menu_password_recovery, menu);

		// The item starts disabled with the dimmed icon until a watcher reports complete input.
		mDoneMenuItem = menu.findItem(R.id.menu_done);
		mDoneMenuItem.setTitle(Localization.getString("$controls.confirm"));
		mDoneMenuItem.setEnabled(false);
		mDoneMenuItem.setIcon(getIcon(false));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.menu_done:
				performAction();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The retained fragment outlives its view, so the countdown is reset together with the
		// view it drives.
		mResendButton.reset();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_CODE_VALID, mCodeValid);
	}

	@NotNull
	private String getConfirmationCode() {
		// The leading "" forces String concatenation of the four Editables.
		return "" + mConfirmationCode0.getText() + mConfirmationCode1.getText()
				+ mConfirmationCode2.getText() + mConfirmationCode3.getText();
	}

	// Shared by the menu item, check button, Done keys and the auto-submit. In the password stage
	// the hidden code fields still hold the validated code, which is sent with both passwords.
	private void performAction() {
		mWasChecked = true;
		String code = getConfirmationCode();
		// A code like "123" only logs a warning and sends nothing, yet mWasChecked is already
		// true, so auto-submit is disabled from then on.
		if (!TextUtils.isEmpty(code) && code.length() >= RECOVERY_CODE_LENGTH) {
			hideKeyboard();

			if (mCodeValid) {
				final String newPassword = mNewPasswordEditText.getText().toString();
				final String confirmPassword = mConfirmPasswordEditText.getText().toString();
				getSpiceHelper().executeRequest(new AuthPasswordChangeRequest(mLogin, code, newPassword, confirmPassword), mPasswordChangeRequestListener, true);
			} else {
				L.i("Check validation user: " + mLogin);
				getSpiceHelper().executeRequest(new AuthPasswordValidationRequest(mLogin, code), mCheckCodeRequestListener, true);
			}
		} else {
			L.w("Validation code is empty or not valid!");
		}
	}

	private void resendCode() {
		L.i("Send validation code to : " + mLogin);
		// The countdown starts before the request is sent, whatever the request's outcome.
		mResendButton.setTime(30);
		getSpiceHelper().executeRequest(new AuthPasswordRecoveryRequest(mLogin), mResendCodeRequestListener, true);
	}

	// Restores a countdown from the named preferences file. For example, a stored 30 seconds left
	// and 12 seconds elapsed (integer division of milliseconds) gives setTime(18). Once 30 or more
	// seconds have passed, or no timestamp exists (-1), nothing is set.
	private void loadTimer(String timer) {
		SharedPreferences prefs = getActivity().getSharedPreferences(timer, Context.MODE_PRIVATE);
		long storedTime = prefs.getLong(CURRENT_TIME, -1L);
		if (storedTime != -1L) {
			int secondsLeft = prefs.getInt(SECONDS_LEFT, 0);
			if (secondsLeft > 0) {
				int deltaSecs = (int) ((System.currentTimeMillis() - storedTime) / 1000);
				if (deltaSecs < secondsLeft) {
					mResendButton.setTime(secondsLeft - deltaSecs);
				}
			}
		}
	}

	// mCodeValid picks the title, header and description keys, shows exactly one of the code and
	// password layouts, and shows resend only in the code stage.
	private void updateControls() {
		getActivity().setTitle(Localization.getString(mCodeValid ? "$pageSettingsGeneral.labelNewPassword" : "$label.title.confirm"));
		mHeaderTextView.setText(mCodeValid ? "$pageSettingsGeneral.placeholderNewPassword" : "$password.recovery.header");
		mDescriptionTextView.setText(mCodeValid ? "$registrationError.newPassword.invalidFieldValue" : "$password.recovery.description");

		mCodeLayout.setVisibility(mCodeValid ? View.GONE : View.VISIBLE);
		mPasswordLayout.setVisibility(mCodeValid ? View.VISIBLE : View.GONE);
		mResendButton.setVisibility(!mCodeValid ? View.VISIBLE : View.GONE);
	}

	// Keeps the menu item and check button in the same enabled state; the menu item may not exist
	// yet.
	private void updateDoneButtons(boolean enabled) {
		if (mDoneMenuItem != null) {
			mDoneMenuItem.setEnabled(enabled);
			mDoneMenuItem.setIcon(getIcon(enabled));
		}

		mCheckButton.setEnabled(enabled);
	}

	@NotNull
	private Drawable getIcon(boolean enabled) {
		Drawable drawable;
		if (enabled) {
			drawable = getResources().getDrawable(R.drawable.ic_done_white);
		} else {
			BitmapDrawable bitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.ic_done_white);
			drawable = new BitmapDrawable(getResources(), bitmap.getBitmap());
			((BitmapDrawable) drawable).setColorFilter(0x3DFFFFFF, PorterDuff.Mode.SRC_IN);
		}
		return drawable;
	}

	// Called on every field because the focused one is not tracked.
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

	private class ResendClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			resendCode();
		}
	}

	private class EditorActionListener implements TextView.OnEditorActionListener {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			switch (actionId) {
				case EditorInfo.IME_ACTION_DONE:
					performAction();
					handled = true;
					break;

				default:
					break;
			}
			return handled;
		}
	}

	private class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			performAction();
		}
	}

	// The Boolean result becomes mCodeValid, so false keeps the code stage and true switches to
	// the password form. Submit is disabled until the password watcher sees both fields filled.
	private final RequestListener<Boolean> mCheckCodeRequestListener = new RequestListener<Boolean>() {
		@Override
		public void onRequestSuccess(Boolean result) {
			hideKeyboard();
			mCodeValid = result;
			updateControls();
			updateDoneButtons(false);
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			hideKeyboard();
			// Offers the FormField names to ExceptionFinder; when the error is reported for
			// "code", the four fields are cleared for a new entry before the error dialog shows.
			List<String> fields = new ArrayList<String>(FormField.values().length);
			for(FormField field : FormField.values()) {
				fields.add(field.name());
			}
			String fieldName = ExceptionFinder.getErrorFieldName(fields, e);
			if (!TextUtils.isEmpty(fieldName)) {
				FormField formField = FormField.valueOf(fieldName);
				if (formField == FormField.code) {
					clearInputFields();
				}
			}
			DialogUtils.showError(getActivity(), e);
		}
	};
	// On success, the message is posted on the default EventBus before the activity closes, so
	// another subscriber can show it.
	private RequestListener<Boolean> mPasswordChangeRequestListener = new RequestListener<Boolean>() {
		@Override
		public void onRequestSuccess(Boolean result) {
			hideKeyboard();
			EventBus.getDefault().post(new SnackbarEvent.PasswordChanged("$pageSettingsGeneral.textPasswordChanged"));
			getActivity().finish();
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			hideKeyboard();
			DialogUtils.showError(getActivity(), e);
		}
	};

	// Constant names are compared with error field names through name() and valueOf, so they must
	// match them exactly.
	private enum FormField {
		code
	}

	// Logins matching PATTERN_EMAIL get the email message, others the phone message. fromHtml plus
	// toString strips markup, and "{value}" is replaced by the login.
	private final RequestListener<Boolean> mResendCodeRequestListener = new RequestListener<Boolean>() {
		@Override
		public void onRequestSuccess(Boolean result) {
			String key = "$registrationForm.confirmationCodeSentPhone";
			if (Constants.PATTERN_EMAIL.matcher(mLogin).matches()) {
				key = "$registrationForm.confirmationCodeSentEmail";
			}

			String message = Html.fromHtml(Localization.getString(key)).toString();
			message = message.replace("{value}", mLogin);
			Snackbar.make(getSnackbarView(), Localization.getString(message), Snackbar.LENGTH_SHORT).show();
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			DialogUtils.showError(getActivity(), spiceException);
		}
	};
}
