package gs.kama.myfriends.app.ui.view.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import gs.kama.myfriends.app.util.UIUtils;

/**
 * Puts a gap of the given size in dp between neighbouring items of a linear list, along the list's
 * orientation; there is no gap before the first item or after the last one.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public SpacesItemDecoration(Context context, int spaceDp) {
        mSpace = UIUtils.convertDpToPixels(context, spaceDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position == 0) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        final boolean horizontal = layoutManager instanceof LinearLayoutManager
                && ((LinearLayoutManager) layoutManager).getOrientation() == LinearLayoutManager.HORIZONTAL;
        if (horizontal) {
            outRect.left = mSpace;
        } else {
            outRect.top = mSpace;
        }
    }
}
