package gs.kama.myfriends.app.ui.listener;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import gs.kama.myfriends.app.util.UIUtils;

/**
 * Scroll listener that moves a toolbar away with the list content. While the list scrolls, the
 * hidden part of the toolbar (the offset, 0 to the toolbar height) follows the scrolled distance
 * and is reported to {@link #onMoved(int)}. When scrolling stops halfway, the toolbar snaps fully
 * shown ({@link #onShow()}) or fully hidden ({@link #onHide()}).
 */
public abstract class HidingScrollListener extends RecyclerView.OnScrollListener {

    /**
     * A shown toolbar scrolled away by more than this (dp) hides completely when scrolling stops.
     */
    private static final int HIDE_THRESHOLD_DP = 4;
    /**
     * A hidden toolbar pulled back by more than this (dp, at most half the toolbar) shows
     * completely when scrolling stops.
     */
    private static final int SHOW_THRESHOLD_DP = 24;

    protected final int mToolbarHeight;
    private final int mHideThreshold;
    private final int mShowThreshold;
    private int mToolbarOffset = 0;
    private boolean mControlsVisible = true;

    public HidingScrollListener(Context context) {
        mToolbarHeight = UIUtils.getToolbarHeight(context);
        mHideThreshold = UIUtils.convertDpToPixels(context, HIDE_THRESHOLD_DP);
        mShowThreshold = Math.min(UIUtils.convertDpToPixels(context, SHOW_THRESHOLD_DP), mToolbarHeight / 2);
    }

    public abstract void onMoved(int distance);

    public abstract void onShow();

    public abstract void onHide();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (mControlsVisible) {
                if (mToolbarOffset > mHideThreshold) {
                    setInvisible();
                } else {
                    setVisible();
                }
            } else {
                if (mToolbarHeight - mToolbarOffset > mShowThreshold) {
                    setVisible();
                } else {
                    setInvisible();
                }
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Scrolling down hides more of the toolbar, scrolling up shows more, within 0..height.
        if ((mToolbarOffset < mToolbarHeight && dy > 0) || (mToolbarOffset > 0 && dy < 0)) {
            mToolbarOffset += dy;
        }
        clipToolbarOffset();
        onMoved(mToolbarOffset);
    }

    /**
     * Hidden part of the toolbar in pixels, 0 when fully shown.
     */
    public int getToolbarOffset() {
        return mToolbarOffset;
    }

    /**
     * Sets the hidden part of the toolbar, for example after the list was moved from code, so the
     * next scroll goes on from there.
     */
    public void setToolbarOffset(int toolbarOffset) {
        mToolbarOffset = toolbarOffset;
        clipToolbarOffset();
        mControlsVisible = mToolbarOffset < mToolbarHeight;
    }

    /**
     * Shows the toolbar fully, whatever the scroll position (for example for an empty list).
     */
    public void invalidate() {
        mToolbarOffset = 0;
        mControlsVisible = true;
        onShow();
    }

    private void clipToolbarOffset() {
        if (mToolbarOffset > mToolbarHeight) {
            mToolbarOffset = mToolbarHeight;
        } else if (mToolbarOffset < 0) {
            mToolbarOffset = 0;
        }
    }

    private void setVisible() {
        if (mToolbarOffset > 0) {
            onShow();
            mToolbarOffset = 0;
        } else if (!mControlsVisible) {
            onShow();
        }
        mControlsVisible = true;
    }

    private void setInvisible() {
        if (mToolbarOffset < mToolbarHeight) {
            onHide();
            mToolbarOffset = mToolbarHeight;
        } else if (mControlsVisible) {
            onHide();
        }
        mControlsVisible = false;
    }
}
