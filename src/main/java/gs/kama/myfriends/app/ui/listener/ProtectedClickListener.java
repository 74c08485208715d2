/*
 * Drops any click that comes within getClickDelay milliseconds of the last accepted one;
 * subclasses put their action in onClickPerformed and may override the delay.
 */
package gs.kama.myfriends.app.ui.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Restricted frequent clicks per unit of time.
 */
public abstract class ProtectedClickListener implements View.OnClickListener {

    private static final int DEFAULT_CLICK_DELAY = 1000;
    private long mLastButtonClickTime = 0;

    @Override
    public void onClick(View v) {
        // The comparison is strict: with 1000 ms, a click exactly 1000 ms later is dropped and one
        // 1001 ms later passes.
        if (SystemClock.elapsedRealtime() - mLastButtonClickTime > getClickDelay()) {
            mLastButtonClickTime = SystemClock.elapsedRealtime();

            onClickPerformed(v);
        }
    }

    public abstract void onClickPerformed(View v);

    protected int getClickDelay() {
        return DEFAULT_CLICK_DELAY;
    }

    /**
     * Zeroing the time lets the next click through regardless of the delay.
     */
    public void reset() {
        mLastButtonClickTime = 0;
    }
}
