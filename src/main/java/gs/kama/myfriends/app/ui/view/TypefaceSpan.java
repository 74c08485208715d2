package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import gs.kama.myfriends.app.ui.view.locale.RobotoTypefaceManager;

/**
 * Span that draws its text in one of the Roboto typefaces, chosen by a
 * {@link RobotoTypefaceManager} typeface constant.
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private final Typeface mTypeface;

    public TypefaceSpan(Context context, int typefaceValue) {
        mTypeface = RobotoTypefaceManager.obtainTypeface(context, typefaceValue);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        apply(tp);
    }

    @Override
    public void updateMeasureState(TextPaint p) {
        apply(p);
    }

    private void apply(Paint paint) {
        paint.setTypeface(mTypeface);
        // Keeps the Roboto glyphs crisp instead of letting the platform fake a style.
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
