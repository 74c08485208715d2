package gs.kama.myfriends.app.ui.view.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager with no predictive item animations. Cursor-backed adapters can change under
 * a running layout, and predictive animations then fail with "Inconsistency detected" index
 * errors.
 */
public class NpaLinearLayoutManager extends LinearLayoutManager {

    private boolean mScrollEnabled = true;

    public NpaLinearLayoutManager(Context context) {
        super(context);
    }

    public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    /**
     * Turns user and code scrolling on or off, in the list's own orientation.
     */
    public void setScrollEnabled(boolean scrollEnabled) {
        mScrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return mScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return mScrollEnabled && super.canScrollHorizontally();
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
