/*
 * Extends the confirmation form with a second resend path that asks the server for the validation
 * code by voice. It also carries a cooldown value on both resend views across view recreation.
 * Tapping the voice view sets its timer to 30 and sends an AuthResendValidationCodeRequest. The
 * SMS path runs the parent's resendLogin and then sets its own timer to 30. When the view is torn
 * down, each timer's remaining seconds are written with a wall-clock stamp into a private
 * preferences file named after that timer, and onViewCreated reads them back with the elapsed time
 * subtracted.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.annotation.SuppressLint;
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

public class PhoneConfirmationFormDialogFragment extends ConfirmationFormDialogFragment {

    /**
     * TIMER_SMS and TIMER_VOICE name two separate preferences files, one per timer; CURRENT_TIME
     * and SECONDS_LEFT are the keys used inside each file.
     */
    private static final String TIMER_SMS = "TIMER.SMS";
    private static final String TIMER_VOICE = "TIMER.VOICE";
    private static final String CURRENT_TIME = "CURRENT_TIME";
    private static final String SECONDS_LEFT = "SECONDS_LEFT";

    private TimerTextView mTimerSms;
    private TimerTextView mTimerVoice;

    public static PhoneConfirmationFormDialogFragment newInstance() {
        PhoneConfirmationFormDialogFragment f = new PhoneConfirmationFormDialogFragment();
        return f;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitle().setText("$registrationForm.phoneConfirmation.title");
        getHeader().setText("$registrationForm.phoneConfirmation.enterCode");

        // The resend view from the parent layout serves as the SMS timer, while the voice view is
        // made visible and routed to this fragment's onClick.
        mTimerSms = ((TimerTextView) view.findViewById(R.id.resendButton));
        mTimerVoice = (TimerTextView) view.findViewById(R.id.resendVoiceButton);
        mTimerVoice.setVisibility(View.VISIBLE);
        mTimerVoice.setOnClickListener(this);

        // Timers are restored only after both fields are assigned, because loadTimer writes into
        // whichever field matches the key it is given.
        loadTimer(TIMER_SMS);
        loadTimer(TIMER_VOICE);
    }

    @Override
    public void onClick(View view) {
        // Only the voice view is handled here; every other click, including the SMS resend view,
        // goes to the parent's handling.
        if (view.getId() == R.id.resendVoiceButton) {
            resendLoginByVoice();
        } else {
            super.onClick(view);
        }
    }

    protected void resendLoginByVoice() {
        // The timer is set before the request goes out, so it is set even when the request later
        // fails.
        mTimerVoice.setTime(30);
        // execute request
        String userId = getUser().getId();
        String login = getUser().getLogin();
        L.i("Resend validation code to user by voice: " + userId + ", with login: " + login);
        // The result goes to mResendVoiceRequestListener, which shows the voice-sent message on
        // success or the SpiceException through DialogUtils on failure.
        getSpiceHelper().executeRequest(new AuthResendValidationCodeRequest(userId, login, true),
                mResendVoiceRequestListener, true);
    }


    @Override
    protected void resendLogin() {
        // The parent's resend runs first, and the SMS timer is set to 30 only after it returns.
        super.resendLogin();
        mTimerSms.setTime(30);
    }

    //region Request Listeners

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

    //endregion

    @Override
    public void onDestroyView() {
        // Remaining seconds are read before reset is called on either view and before
        // super.onDestroyView runs.
        saveTimer(TIMER_SMS, mTimerSms.getSecondsLeft());
        saveTimer(TIMER_VOICE, mTimerVoice.getSecondsLeft());

        mTimerSms.reset();
        mTimerVoice.reset();
        super.onDestroyView();
    }

    @SuppressLint("CommitPrefEdits")
    private void saveTimer(String timer, int secondsLeft) {
        // A timer with nothing left is not written, so its file keeps whatever it held before.
        if (secondsLeft > 0) {
            SharedPreferences.Editor editor = getActivity().getSharedPreferences(timer, Context.MODE_PRIVATE).edit();
            editor.putLong(CURRENT_TIME, System.currentTimeMillis());
            editor.putInt(SECONDS_LEFT, secondsLeft);
            // commit writes synchronously, which is what the SuppressLint covers; the stored stamp
            // is what lets loadTimer work out how long the dialog was gone.
            editor.commit();
        }
    }

    private void loadTimer(String timer) {
        SharedPreferences prefs = getActivity().getSharedPreferences(timer, Context.MODE_PRIVATE);

        // -1 marks a file that was never written. Example: 30 seconds saved, view rebuilt 12
        // seconds later gives deltaSecs 12, so the timer resumes at 18; rebuilt 45 seconds later,
        // 45 is not below 30, so the timer is left untouched.
        long storedTime = prefs.getLong(CURRENT_TIME, -1L);
        if (storedTime != -1L) {
            int secondsLeft = prefs.getInt(SECONDS_LEFT, 0);
            if (secondsLeft > 0) {
                // Integer division by 1000 truncates the elapsed milliseconds to whole seconds, so
                // 12.9 seconds counts as 12.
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
