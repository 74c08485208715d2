/*
 * Swipe-refresh layout that applies its first setRefreshing call one second late instead of at
 * once. Its touch handling swallows any exception thrown by the base class and reports the event
 * as not consumed.
 */
package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DelayedSwipeRefreshLayout extends SwipeRefreshLayout {

    private static final long DELAY = 1000;

    private final Handler mHandler = new Handler();

    private boolean mShowed = false;

    public DelayedSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public DelayedSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setRefreshing(final boolean refreshing) {
        // This cancels a still-pending delayed call. If refreshing is set to true and then to
        // false within the first second, the spinner never shows. Every later call goes straight
        // to the base class, because mShowed is never cleared.
        mHandler.removeCallbacksAndMessages(null);
        if (!mShowed) {
            mShowed = true;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    DelayedSwipeRefreshLayout.super.setRefreshing(refreshing);
                }
            }, DELAY);
        } else {
            super.setRefreshing(refreshing);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean result = false;
        try {
            result = super.onTouchEvent(ev);
        } catch (Exception e) {
            // ignore
        }
        return result;
    }
}
