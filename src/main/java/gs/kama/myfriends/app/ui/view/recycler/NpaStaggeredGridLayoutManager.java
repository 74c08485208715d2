package gs.kama.myfriends.app.ui.view.recycler;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import gs.kama.myfriends.app.util.L;

/**
 * StaggeredGridLayoutManager with no predictive item animations; see
 * {@link NpaLinearLayoutManager}. A layout pass that still meets an adapter changed under it is
 * logged with this manager's tag (the owning screen) instead of crashing; the next pass lays out
 * the new data.
 */
public class NpaStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    private String mTag;

    public NpaStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    public String getTag() {
        return mTag;
    }

    /**
     * Names the screen that owns this manager in log messages.
     */
    public void setTag(String tag) {
        mTag = tag;
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            L.e("Inconsistent adapter data in layout of " + mTag, e);
        }
    }
}
