/*
 * Measures like a plain ImageView, then replaces the height with the measured width, so the
 * parent's height spec has no effect on the final size.
 */
package gs.kama.myfriends.app.ui.view.image;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import gs.kama.myfriends.app.ui.view.recycler.ISquareView;

/**
 * ImageView that is always as tall as it is wide, for grid cells.
 */
public class SquareImageView extends AppCompatImageView implements ISquareView {

    public SquareImageView(Context context) {
        this(context, null);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = getMeasuredWidth();
        // Example: a cell measured 120 px wide becomes 120 px tall even if the parent offered only
        // 80.
        setMeasuredDimension(width, width);
    }
}
