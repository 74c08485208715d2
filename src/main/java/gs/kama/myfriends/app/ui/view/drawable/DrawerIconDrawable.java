/*
 * Draws a menu icon bitmap at a fixed inset and, when a positive count has been set, a filled oval
 * badge over its upper right with the count centered inside in white. setCount stores the text and
 * asks for a redraw, and draw reads that text each time it paints.
 */
package gs.kama.myfriends.app.ui.view.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import gs.kama.myfriends.app.util.UIUtils;

/**
 * Helper class used to create drawer icon.
 */
public class DrawerIconDrawable extends Drawable {

    private final int mDiameter;
    private final int mBobbleLeft;
    private final int mBobbleTop;
    private final int mIconSidePadding;
    private final int mIconTopPadding;
    private final int mTextPadding;
    private final Bitmap mBitmap;
    private String mText = null;
    private final Paint mPaint;

    /**
     * Offsets and sizes are converted from dp once here, so the badge keeps the same proportions
     * at every screen density. The bitmap is decoded once and reused on every draw.
     */
    public DrawerIconDrawable(Context context, int iconResId) {
        mBitmap = BitmapFactory.decodeResource(context.getResources(), iconResId);
        mIconSidePadding = UIUtils.convertDpToPixels(context, 16);
        mIconTopPadding = UIUtils.convertDpToPixels(context, 16);
        mBobbleLeft = UIUtils.convertDpToPixels(context, 25);
        mBobbleTop = UIUtils.convertDpToPixels(context, 12);
        mDiameter = UIUtils.convertDpToPixels(context, 18);
        mTextPadding = UIUtils.convertDpToPixels(context, 4);
        mPaint = new Paint();
        mPaint.setTextSize(UIUtils.convertDpToPixels(context, 10));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, mIconSidePadding, mIconTopPadding, mPaint);

        if (!TextUtils.isEmpty(mText)) {
            Rect textBounds = new Rect();
            // The tight glyph bounds give the height used for vertical centering. measureText
            // gives the advance width used for the badge width and horizontal centering.
            mPaint.getTextBounds(mText, 0, mText.length(), textBounds);
            float textWidth = mPaint.measureText(mText);

            // The badge is a circle for short text and widens for long text. With an 18dp diameter
            // and 4dp padding, text 10dp wide gives 18dp, while text 16dp wide is over 14dp and
            // gives max(18, 16) + 4 = 22dp.
            float bobbleWidth = Math.max(mDiameter, textWidth) + (textWidth > mDiameter - mTextPadding ? mTextPadding : 0);
            RectF oval = new RectF(mBobbleLeft, mBobbleTop, mBobbleLeft + bobbleWidth, mBobbleTop + mDiameter);
            // The single shared paint is recolored for the oval fill and then for the text, so
            // this order of steps matters.
            mPaint.setColor(Color.parseColor("#e91e63"));
            canvas.drawOval(oval, mPaint);
            mPaint.setColor(Color.WHITE);
            // The baseline sits half the text height below the badge's vertical middle, which
            // centers the glyphs; mDiameter / 2 is integer division.
            canvas.drawText(mText, mBobbleLeft + bobbleWidth / 2 - textWidth / 2,
                    mBobbleTop + mDiameter / 2 + textBounds.height() / 2, mPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Sets the count to display on the icon; zero or less hides it.
     * @param count number to display.
     */
    public void setCount(int count) {
        // Storing null rather than "0" for zero or negative counts makes draw skip the badge
        // entirely.
        mText = count > 0 ? String.valueOf(count) : null;
        invalidateSelf();
    }
}
