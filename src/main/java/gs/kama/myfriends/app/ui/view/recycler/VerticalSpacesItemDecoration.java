package gs.kama.myfriends.app.ui.view.recycler;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import gs.kama.myfriends.app.util.UIUtils;

/**
 * Vertical gap of the given size in dp above the first item and below every item of a vertical
 * list, so cards stand apart from each other and from the list edges.
 */
public class VerticalSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public VerticalSpacesItemDecoration(Context context, int spaceDp) {
        mSpace = UIUtils.convertDpToPixels(context, spaceDp);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = mSpace;
        }
        outRect.bottom = mSpace;
    }
}
