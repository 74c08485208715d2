// Stand-in for com.alertdialogpro.material.drawable.CircularAnimatedDrawable (AlertDialogPro
// library, not served by any registry): the indeterminate material spinner.
package com.alertdialogpro.material.drawable;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

/**
 * An arc of the given color and stroke width that turns round while its length grows and
 * shrinks, as long as it is running.
 */
public class CircularAnimatedDrawable extends Drawable implements Animatable {

    /**
     * Draws a round-capped stroked arc, inset by half the stroke width plus half a pixel, whose
     * start turns through a linear two-second rotation and whose length swings between 20 and 290
     * degrees and back. Each animator update stores its value and redraws; start and stop run both
     * animators, and isRunning looks only at the rotation animator.
     */
    private static final long ROTATION_DURATION = 2000L;
    private static final long SWEEP_DURATION = 1333L;
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 290f;

    private final Paint mPaint;
    private final float mBorderWidth;
    private final RectF mBounds = new RectF();
    private final ValueAnimator mRotationAnimator;
    private final ValueAnimator mSweepAnimator;
    private float mRotation;
    private float mSweep = MIN_SWEEP;

    public CircularAnimatedDrawable(int color, float borderWidth) {
        mBorderWidth = borderWidth;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(borderWidth);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(color);

        mRotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        mRotationAnimator.setInterpolator(new LinearInterpolator());
        mRotationAnimator.setDuration(ROTATION_DURATION);
        mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mRotation = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });

        mSweepAnimator = ValueAnimator.ofFloat(MIN_SWEEP, MAX_SWEEP);
        mSweepAnimator.setDuration(SWEEP_DURATION);
        mSweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mSweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mSweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweep = (Float) animation.getAnimatedValue();
                invalidateSelf();
            }
        });
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawArc(mBounds, mRotation - 90f, mSweep, false, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float inset = mBorderWidth / 2f + .5f;
        mBounds.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (!isRunning()) {
            mRotationAnimator.start();
            mSweepAnimator.start();
            invalidateSelf();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            mRotationAnimator.cancel();
            mSweepAnimator.cancel();
            invalidateSelf();
        }
    }

    @Override
    public boolean isRunning() {
        return mRotationAnimator.isRunning();
    }
}
