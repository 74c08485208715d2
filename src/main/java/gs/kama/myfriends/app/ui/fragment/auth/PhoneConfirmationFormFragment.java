/*
 * Extends the shared confirmation form for phone logins with a second, voice-call resend button
 * beside the SMS one, each driven by its own countdown. When the view is created, it sets the
 * phone header texts, shows the voice button and restores both countdowns from the "TIMER.SMS" and
 * "TIMER.VOICE" preference files. SMS resend defers to the superclass and then starts a 30-second
 * countdown. Voice resend starts its countdown and sends AuthResendValidationCodeRequest with its
 * flag set to true, reporting success in a message dialog.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.network.request.auth.AuthResendValidationCodeRequest;
import gs.kama.myfriends.app.ui.view.locale.TimerTextView;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;

public class PhoneConfirmationFormFragment extends ConfirmationFormFragment implements View.OnClickListener {

	private TimerTextView mTimerSms;
	private TimerTextView mTimerVoice;

	private static final String CURRENT_TIME = "CURRENT_TIME";
	private static final String SECONDS_LEFT = "SECONDS_LEFT";
	private static final String TIMER_SMS = "TIMER.SMS";
	private static final String TIMER_VOICE = "TIMER.VOICE";

	public static PhoneConfirmationFormFragment newInstance() {
		return new PhoneConfirmationFormFragment();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getHeaderView().setText("$registrationForm.phoneConfirmation.title");
		getHeaderDescriptionView().setText("$registrationForm.phoneConfirmation.enterCode");

		mTimerSms = (TimerTextView) view.findViewById(R.id.resendButton);
		mTimerVoice = (TimerTextView) view.findViewById(R.id.resendVoiceButton);
		mTimerVoice.setVisibility(View.VISIBLE);
		mTimerVoice.setOnClickListener(this);
		loadTimer(TIMER_SMS);
		loadTimer(TIMER_VOICE);
	}

	@Override
	protected int getBottomLayout() {
		return R.layout.layout_bottom_confirm_phone;
	}

	@Override
	protected void resendLogin() {
		super.resendLogin();
		mTimerSms.setTime(30);
	}

	/**
	 * Both countdowns are reset before the superclass tears down the view.
	 */
	@Override
	public void onDestroyView() {
		mTimerSms.reset();
		mTimerVoice.reset();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		// Only the voice button is routed here; other clicks are ignored.
		if (view.getId() == R.id.resendVoiceButton) {
			resendLoginByVoice();
		}
	}

	protected void resendLoginByVoice() {
		mTimerVoice.setTime(30);
		String userId = getUserId();
		String login = getUserLogin();

		L.i("Resend validation code to user by voice: " + userId + ", with login: " + login);
		getSpiceHelper().executeRequest(new AuthResendValidationCodeRequest(userId, login, true), mResendVoiceRequestListener, true);
	}

	private final RequestListener<Boolean> mResendVoiceRequestListener = new RequestListener<Boolean>() {
		@Override
		public void onRequestSuccess(Boolean result) {
			DialogUtils.showMessage(getActivity(), "$popup.send.voice");
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			DialogUtils.showError(getActivity(), spiceException);
		}
	};

	/**
	 * Same restore rule as the recovery screen: for example, 30 seconds stored and 25 elapsed
	 * gives 5. Any timer name other than TIMER_SMS updates the voice countdown.
	 */
	private void loadTimer(String timer) {
		SharedPreferences prefs = getActivity().getSharedPreferences(timer, Context.MODE_PRIVATE);
		long storedTime = prefs.getLong(CURRENT_TIME, -1L);
		if (storedTime != -1L) {
			int secondsLeft = prefs.getInt(SECONDS_LEFT, 0);
			if (secondsLeft > 0) {
				int deltaSecs = (int) ((System.currentTimeMillis() - storedTime) / 1000);
				if (deltaSecs < secondsLeft) {
					if (TIMER_SMS.equals(timer)) {
						mTimerSms.setTime(secondsLeft - deltaSecs);
					} else {
						mTimerVoice.setTime(secondsLeft - deltaSecs);
					}
				}
			}
		}
	}
}
