package gs.kama.myfriends.app.util;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Adds extra space (in pixels) below each line the span covers.
 */
public class LineSpacingSpan implements LineHeightSpan {

    private final int mSpacing;

    public LineSpacingSpan(int spacing) {
        mSpacing = spacing;
    }

    @Override
    public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int v, Paint.FontMetricsInt fm) {
        fm.descent += mSpacing;
        fm.bottom += mSpacing;
    }
}
