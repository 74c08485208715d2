package gs.kama.myfriends.app.ui.view.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import gs.kama.myfriends.app.util.UIUtils;

/**
 * Even spacing for grid cells: every cell gets half the gap (given in dp) on each side, so two
 * neighbours are one gap apart both across and down. Full-span rows (headers, footers) get none.
 */
public class SquareItemDecoration extends RecyclerView.ItemDecoration {

    private final int mHalfSpace;

    public SquareItemDecoration(Context context, int spaceDp) {
        mHalfSpace = UIUtils.convertDpToPixels(context, spaceDp) / 2;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        if (params instanceof StaggeredGridLayoutManager.LayoutParams
                && ((StaggeredGridLayoutManager.LayoutParams) params).isFullSpan()) {
            return;
        }
        outRect.set(mHalfSpace, mHalfSpace, mHalfSpace, mHalfSpace);
    }
}
