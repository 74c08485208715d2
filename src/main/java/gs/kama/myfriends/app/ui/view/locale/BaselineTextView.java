/*
 * Draws the text shifted vertically by text size minus line height, so when line height exceeds
 * text size the glyphs are moved up before the normal drawing runs.
 */
package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

public class BaselineTextView extends TextView {
    public BaselineTextView(Context context) {
        this(context, null);
    }

    public BaselineTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BaselineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, text size 16 and line height 20 give -4, moving the content up 4 pixels.
        final float translateY = getTextSize() - getLineHeight();
        canvas.translate(0, translateY);
        super.onDraw(canvas);
    }
}
