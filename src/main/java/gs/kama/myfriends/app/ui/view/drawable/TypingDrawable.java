/*
 * Animates three grey dots in a row as a typing indicator: over each 750 ms loop the dots take
 * turns, 250 ms each, dipping half a radius and brightening, then returning. start schedules a
 * runnable that invalidates about every 16 ms. draw derives the phase from elapsed time and paints
 * nothing while stopped, so stop invalidates to clear the dots.
 */
package gs.kama.myfriends.app.ui.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.util.UIUtils;

/**
 * Drawable used to present when conversation partner is typing.
 */
public class TypingDrawable extends Drawable implements Animatable, Runnable {
    private static final int MIN_ALPHA = 127;
    private static final float LOOP_MILLIS = 750;
    public static final float TIME_PER_CIRCLE = LOOP_MILLIS / 3;

    private static final int CIRCLE_COUNT = 3;

    private final Paint mCirclePaint;
    private final int mRadius;
    private final int mDiameter;

    private long mStartTicks;
    private boolean mIsRunning;

    public TypingDrawable() {
        // The 4dp radius is converted through the application context, so the constructor needs no
        // context argument.
        mRadius = UIUtils.convertDpToPixels(AppContext.getContext(), 4);
        mDiameter = mRadius * 2;

        mCirclePaint = new Paint();
        mCirclePaint.setStyle(Paint.Style.FILL);
        mCirclePaint.setColor(Color.parseColor("#91949f"));
        mCirclePaint.setAntiAlias(true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (isRunning()) {
            float loopPercent = calculateCurrentLoopPercent();

            float currentTime = loopPercent * LOOP_MILLIS;
            // Splits the loop into which dot is active and how far it is through its 250 ms turn.
            // At 375 ms, for example, circle is 1 and percent is 0.5, so the middle dot is at its
            // lowest and brightest. If loopPercent is exactly 1, circle becomes 3 and no dot
            // moves.
            int circle = (int) (currentTime / TIME_PER_CIRCLE);
            currentTime -= circle * TIME_PER_CIRCLE;
            float percent = currentTime / TIME_PER_CIRCLE;

            for (int i = 0; i < CIRCLE_COUNT; ++i) {
                // Centers are three radii apart, leaving a one-radius gap; with radius 4 they sit
                // at x 4, 16 and 28.
                float centerX = mRadius + mDiameter * i + mRadius * i;
                float centerY = mRadius;
                int alpha = MIN_ALPHA;

                if (circle == i) {
                    // The first half moves the dot down and raises alpha from 127 toward 254. The
                    // second half mirrors that back, so the motion is continuous at the midpoint.
                    if (currentTime <= TIME_PER_CIRCLE / 2) {
                        centerY += percent * mRadius;
                        alpha += (int) (percent * 255);
                    } else {
                        centerY += mRadius - percent * mRadius;
                        alpha += (int) (255 - percent * 255);
                    }
                }

                mCirclePaint.setAlpha(alpha);
                canvas.drawCircle(centerX, centerY, mRadius, mCirclePaint);
            }
        }
    }

    private float calculateCurrentLoopPercent() {
        float loopPercent;
        if (isRunning()) {
            loopPercent = (AnimationUtils.currentAnimationTimeMillis() - mStartTicks) / LOOP_MILLIS;
            // Whole loops are dropped by advancing mStartTicks, which keeps the result between 0
            // and 1.
            while (loopPercent > 1) {
                loopPercent -= 1;
                mStartTicks += LOOP_MILLIS;
            }
        } else {
            loopPercent = 0;
        }
        return loopPercent;
    }

    @Override
    public void run() {
        invalidateSelf();
        scheduleSelf(this, AnimationUtils.currentAnimationTimeMillis() + 16);
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void start() {
        if (!isRunning()) {
            mIsRunning = true;
            mStartTicks = AnimationUtils.currentAnimationTimeMillis();
            run();
        }
    }

    @Override
    public void stop() {
        if (isRunning()) {
            unscheduleSelf(this);
            mIsRunning = false;
            invalidateSelf();
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getIntrinsicHeight() {
        // With radius 4 this is 12 px, enough for a dot lowered to center 6, whose bottom reaches
        // 10.
        return (int) (1.5 * mDiameter);
    }

    @Override
    public int getIntrinsicWidth() {
        int margin = mDiameter + mRadius;
        // The width ends at the last dot's right edge: three margins minus one radius. With radius
        // 4 that is 3 * 12 - 4 = 32, which matches the last center, 28, plus the radius of 4.
        return margin * 3 < mRadius ? margin * 3 : margin * 3 - mRadius;
    }

    @Override
    public int getMinimumHeight() {
        return (int) (1.5 * mDiameter);
    }

    @Override
    public int getMinimumWidth() {
        int margin = mDiameter + mRadius;
        return margin * 3 < mRadius ? margin * 3 : margin * 3 - mRadius;
    }
}
