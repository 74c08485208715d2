package gs.kama.myfriends.app.ui.view.recycler;

import android.support.v7.widget.RecyclerView;

/**
 * {link RecyclerView.LayoutManager} can't be null for RecyclerView.
 * So we need to use our own stub to define LayoutParams.
 */
public class StubLayoutManager extends RecyclerView.LayoutManager {
    /**
     * Only layout params are supplied; this manager does not lay out any children.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
