/*
 * Gives every grid item the same spacing on all four sides, taken from the RecyclerView's left
 * padding on the first call and cached from then on.
 */
package gs.kama.myfriends.app.ui.view.decorator;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridDividerDecoration extends RecyclerView.ItemDecoration {
    /**
     * -1 marks that the padding has not been read yet.
     */
    private int mSpacing = -1;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if(getSpacing(parent) != -1) {
            outRect.set(mSpacing, mSpacing, mSpacing, mSpacing);
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    private int getSpacing(RecyclerView recycler) {
        if(mSpacing == -1) {
            // Read only once, so later padding changes are ignored; a padding of 8 px puts 8 px
            // around each item, making neighbors 16 px apart.
            mSpacing = recycler.getPaddingLeft();
        }

        return mSpacing;
    }
}
