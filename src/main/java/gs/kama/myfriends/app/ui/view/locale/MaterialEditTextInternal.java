package gs.kama.myfriends.app.ui.view.locale;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Common base of the app's material edit texts that localize their own hint and label
 * ({@link MaterialEditTextFocusFixed}, {@link MaterialEditTextLabelFixed}).
 * <p>
 * The library draws the characters counter ("12 / 50") only while the field has focus or the
 * count is out of range. With {@link #setForceShowCharactersCount(boolean)} the counter also shows
 * while the field is not focused, in the same place and color.
 */
public class MaterialEditTextInternal extends com.rengwuxian.materialedittext.MaterialEditText {

    /**
     * The library draws the valid counter in its base color at this alpha.
     */
    private static final int COUNTER_ALPHA = 0x44000000;

    private final TextPaint mCounterPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final int mCounterSpacing;
    private final int mBaseColor;
    private boolean mForceShowCharactersCount;

    public MaterialEditTextInternal(Context context) {
        this(context, null);
    }

    public MaterialEditTextInternal(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public MaterialEditTextInternal(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCounterSpacing = getResources().getDimensionPixelSize(
                com.rengwuxian.materialedittext.R.dimen.inner_components_spacing);
        final TypedArray a = context.obtainStyledAttributes(attrs, com.rengwuxian.materialedittext.R.styleable.MaterialEditText);
        mBaseColor = a.getColor(com.rengwuxian.materialedittext.R.styleable.MaterialEditText_met_baseColor, Color.BLACK);
        a.recycle();
    }

    public boolean isForceShowCharactersCount() {
        return mForceShowCharactersCount;
    }

    public void setForceShowCharactersCount(boolean forceShowCharactersCount) {
        mForceShowCharactersCount = forceShowCharactersCount;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final boolean hasCounter = getMinCharacters() > 0 || getMaxCharacters() > 0;
        // Focused or out-of-range counters are already drawn by the library.
        if (mForceShowCharactersCount && hasCounter && !hasFocus() && isCharactersCountValid()) {
            drawCharactersCounter(canvas);
        }
    }

    /**
     * Draws the counter under the underline at the end of the field, as the library places it.
     */
    private void drawCharactersCounter(Canvas canvas) {
        final String counterText = getCharactersCounterText();
        mCounterPaint.setTextSize(getBottomTextSize());
        mCounterPaint.setTypeface(getAccentTypeface());
        mCounterPaint.setColor((mBaseColor & 0x00ffffff) | COUNTER_ALPHA);

        final Paint.FontMetrics fontMetrics = mCounterPaint.getFontMetrics();
        final float relativeHeight = -fontMetrics.ascent - fontMetrics.descent;
        final int lineStartY = getScrollY() + getHeight() - getPaddingBottom();
        final float x = isRtl() ? getScrollX() : getScrollX() + getWidth() - mCounterPaint.measureText(counterText);
        canvas.drawText(counterText, x, lineStartY + mCounterSpacing + relativeHeight, mCounterPaint);
    }

    private String getCharactersCounterText() {
        final int length = getText() != null ? getText().length() : 0;
        final int min = getMinCharacters();
        final int max = getMaxCharacters();
        final boolean rtl = isRtl();
        if (min <= 0) {
            return rtl ? max + " / " + length : length + " / " + max;
        } else if (max <= 0) {
            return rtl ? "+" + min + " / " + length : length + " / " + min + "+";
        }
        return rtl ? max + "-" + min + " / " + length : length + " / " + min + "-" + max;
    }

    private boolean isRtl() {
        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }
}
