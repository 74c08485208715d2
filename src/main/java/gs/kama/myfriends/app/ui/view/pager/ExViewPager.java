package gs.kama.myfriends.app.ui.view.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import gs.kama.myfriends.app.util.L;

/**
 * ViewPager whose swiping can be switched off, so pages change only from code.
 * <p>
 * Two switches must both be on for swiping: {@link #setPagingEnabled(boolean)} for screen states
 * (an open search, an open menu, a tablet layout) and {@link #setTouchPagingEnabled(boolean)} for
 * the gesture at hand (a zoomed or dragged photo). Each owner turns only its own switch back on.
 */
public class ExViewPager extends ViewPager {

    private boolean mPagingEnabled = true;
    private boolean mTouchPagingEnabled = true;

    public ExViewPager(Context context) {
        super(context);
    }

    public ExViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        mPagingEnabled = pagingEnabled;
    }

    public boolean isPagingEnabled() {
        return mPagingEnabled;
    }

    public void setTouchPagingEnabled(boolean touchPagingEnabled) {
        mTouchPagingEnabled = touchPagingEnabled;
    }

    private boolean canSwipe() {
        return mPagingEnabled && mTouchPagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Multi-touch zoom in a page can hand the pager a pointer it never saw go down.
            L.w("Touch event not intercepted", e);
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            L.w("Touch event not handled", e);
            return false;
        }
    }
}
