/*
 * A text view that adds a minutes:seconds countdown after its label and stays disabled until the
 * countdown reaches zero, e.g. label "Wait" with 65 seconds shows "Wait 01:05". setTime starts a
 * chain of one-second Handler callbacks, and each one decrements the count and redraws the text.
 * reset removes pending callbacks and restores the plain label. The label is taken from setText.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Locale;

//TODO: check for isDetached/isAttached
public class TimerTextView extends TextView {

    private final static int UPDATE_INTERVAL_MS = 1000;
    /**
     * The Handler is created with no looper given, so it binds to the looper of the constructing
     * thread, and the ticks run there.
     */
    private final Handler mHandler = new Handler();
    private CharSequence mText;
    private int mWaitingTimeInSec;

    public TimerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mText = getText();
    }

    public TimerTextView(Context context) {
        this(context, null);
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Null text and any text containing a colon, such as the timer's own output, are not
        // stored as the label.
        if (text != null && !text.toString().contains(":")) {
            mText = text;
        }
    }

    public void setTime(int timeInSec) {
        mWaitingTimeInSec = timeInSec;
        updateTimerText();
        tick();
    }

    public int getSecondsLeft() {
        return mWaitingTimeInSec;
    }

    public void reset() {
        mHandler.removeCallbacksAndMessages(null);
        mWaitingTimeInSec = 0;
        updateTimerText();
    }

    private void tick() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The count drops before the redraw, and the chain ends once it reaches zero; e.g.
                // setTime(2) shows 00:02, then 00:01, then the bare label with the view enabled
                // again.
                --mWaitingTimeInSec;
                updateTimerText();
                if (mWaitingTimeInSec > 0) {
                    tick();
                }
            }
        }, UPDATE_INTERVAL_MS);
    }

    private void updateTimerText() {
        if (mWaitingTimeInSec <= 0) {
            setEnabled(true);
            setText(mText);
        } else {
            setEnabled(false);
            // Concatenating with a string turns a styled label into plain text.
            setText(mText + " " + getTimerText());
        }
    }

    private String getTimerText() {
        // 65 seconds give 01:05. Minutes wrap at 60, so 3665 seconds also show 01:05 because the
        // hour is dropped.
        final int seconds = mWaitingTimeInSec % 60;
        final int minutes = (mWaitingTimeInSec / 60) % 60;
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

}
