/*
 * Animates a searching indicator: two white arcs and an inner ring, centered in the bounds, grow
 * and fade in over the first 250 ms loop, then stay open with gaps while the ring pulses. After
 * notifyFocused, the arcs rotate and close into a full circle during one loop, then shrink and
 * fade out over the next, after which the animation stops itself. A self-rescheduling runnable
 * invalidates about every 16 ms. Each draw derives its phase from elapsed time through
 * calculateCurrentLoopPercent, which also advances the loop counter that both draw paths branch
 * on.
 */
package gs.kama.myfriends.app.ui.view.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.AnimationUtils;

/**
 * Drawable seen during search.
 */
public class FocusDrawable extends Drawable implements Animatable, Runnable {

    private static final float LOOP_MILLIS = 250;
    private static final int ARC_STROKE_WIDTH = 8;

    private final RectF mLeftArc = new RectF();
    private final RectF mRightArc = new RectF();
    private final Paint mArcPaint;
    private final Paint mInnerCirclePaint;
    /**
     * This is half of the arcRadius argument. The intrinsic and minimum sizes are this value
     * doubled plus the stroke width, so an argument of 100 gives 50 here and sizes of 108 px.
     */
    private final float mOuterArcRadius;
    private final float mInnerRadius;
    private long mStartTicks;
    /**
     * Counts whole loops completed since start; stop resets it to 0.
     */
    private int mLoop;
    private boolean mIsRunning;
    /**
     * Selects the focused path in draw; only notifyFocused sets it and stop clears it.
     */
    private boolean mFocused;

    public FocusDrawable(float arcRadius, float innerRadius) {
        mOuterArcRadius = arcRadius / 2;
        mInnerRadius = innerRadius;

        mArcPaint = new Paint();
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setColor(Color.WHITE);
        mArcPaint.setAntiAlias(true);
        mArcPaint.setStrokeWidth(ARC_STROKE_WIDTH);

        mInnerCirclePaint = new Paint();
        mInnerCirclePaint.setStyle(Paint.Style.STROKE);
        mInnerCirclePaint.setColor(Color.WHITE);
        mInnerCirclePaint.setAntiAlias(true);
        mInnerCirclePaint.setStrokeWidth(15);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mFocused) {
            drawFocused(canvas);
        } else {
            drawFocusSearch(canvas);
        }
    }

    private void drawFocusSearch(Canvas canvas) {
        final float percent = calculateCurrentLoopPercent();

        // During the first loop, opacity and size grow in proportion to percent. From the second
        // loop on, the arcs stay at full size and opacity.
        final float alpha = mLoop >= 1 ? 1 : percent;

        mArcPaint.setAlpha((int) (alpha * 255));
        // The inner ring peaks at alpha 100 of 255, so it stays fainter than the arcs.
        mInnerCirclePaint.setAlpha((int) (alpha * 100));

        final float arcRadius = mLoop >= 1 ? mOuterArcRadius : percent * mOuterArcRadius;
        final float innerRadius;
        // Later loops alternate: even loops grow the ring from 70% to 100% of its radius and odd
        // loops shrink it back, which gives a continuous pulse.
        if (mLoop >= 1) {
            if (mLoop % 2 == 0) {
                innerRadius = (.7f + 0.3f * percent) * mInnerRadius;
            } else {
                innerRadius = (1 - 0.3f * percent) * mInnerRadius;
            }
        } else {
            innerRadius = percent * mInnerRadius;
        }
        final Rect bouns = getBounds();
        final float circleCenterX = (bouns.right - bouns.left) / 2f + bouns.left;
        final float circleCenterY = (bouns.bottom - bouns.top) / 2f + bouns.top;
        mLeftArc.set(circleCenterX - arcRadius, circleCenterY - arcRadius, circleCenterX + arcRadius, circleCenterY + arcRadius);
        mRightArc.set(circleCenterX - arcRadius, circleCenterY - arcRadius, circleCenterX + arcRadius, circleCenterY + arcRadius);
        final float pull = mLoop >= 1 ? 1 : percent;
        // At pull 0 the arcs are two half circles, the left from 90 to 270 degrees and the right
        // from -90 to 90, forming a whole circle. At pull 1 each starts 30 degrees later and
        // sweeps 120 degrees, leaving 60-degree gaps at the top and bottom.
        final float startAngleLeftArc = 90 + 30 * pull;
        final float startAngleRightArc = -90 + 30 * pull;
        final float sweepAngle = 180 - 60 * pull;

        canvas.drawArc(mLeftArc, startAngleLeftArc, sweepAngle, false, mArcPaint);
        canvas.drawArc(mRightArc, startAngleRightArc, sweepAngle, false, mArcPaint);
        canvas.drawCircle(circleCenterX, circleCenterY, innerRadius, mInnerCirclePaint);
    }

    private void drawFocused(Canvas canvas) {
        final float percent = calculateCurrentLoopPercent();

        // Loop 0 holds full size while the arcs close. Loop 1 shrinks the arcs and ring to zero
        // and fades them out. Reaching loop 2 stops the animation without drawing.
        final float alpha = mLoop < 1 ? 1 : 1 - percent;

        mArcPaint.setAlpha((int) (alpha * 255));
        mInnerCirclePaint.setAlpha((int) (alpha * 100));

        final float arcRadius;
        final float innerRadius;
        if (mLoop < 1) {
            arcRadius = mOuterArcRadius;
            innerRadius = mInnerRadius;
        } else if (mLoop == 1) {
            arcRadius = (1 - percent) * mOuterArcRadius;
            innerRadius = (1 - percent) * mInnerRadius;
        } else {
            // stop also clears mFocused and mLoop, so a later draw takes the search path at loop
            // 0, where radius and alpha are zero.
            stop();
            return;
        }

        final Rect bouns = getBounds();
        final float circleCenterX = (bouns.right - bouns.left) / 2f + bouns.left;
        final float circleCenterY = (bouns.bottom - bouns.top) / 2f + bouns.top;
        mLeftArc.set(circleCenterX - arcRadius, circleCenterY - arcRadius, circleCenterX + arcRadius, circleCenterY + arcRadius);
        mRightArc.set(circleCenterX - arcRadius, circleCenterY - arcRadius, circleCenterX + arcRadius, circleCenterY + arcRadius);
        final float pull = mLoop >= 1 ? 1 : percent;
        // Starts from the search end state (start angles 120 and -60, sweep 120). As pull reaches
        // 1, each arc rotates 30 degrees and widens to 180 degrees, so the two arcs meet in a full
        // circle.
        final float startAngleLeftArc = 120 + 30 * pull;
        final float startAngleRightArc = -60 + 30 * pull;
        final float sweepAngle = 120 + 60 * pull;

        canvas.drawArc(mLeftArc, startAngleLeftArc, sweepAngle, false, mArcPaint);
        canvas.drawArc(mRightArc, startAngleRightArc, sweepAngle, false, mArcPaint);
        canvas.drawCircle(circleCenterX, circleCenterY, innerRadius, mInnerCirclePaint);
    }

    /**
     * Returns the fraction of the current 250 ms loop. Each whole loop elapsed moves mStartTicks
     * forward and increments mLoop, so this must run once per draw before mLoop is read. For
     * example, 600 ms after start gives 2.4, which is reduced to 0.4 with mLoop raised by 2. When
     * not running it returns 0 and leaves mLoop unchanged.
     */
    private float calculateCurrentLoopPercent() {
        float loopPercent;
        if (isRunning()) {
            loopPercent = (AnimationUtils.currentAnimationTimeMillis() - mStartTicks) / LOOP_MILLIS;
            while (loopPercent > 1) {
                loopPercent -= 1;
                mStartTicks += LOOP_MILLIS;
                ++mLoop;
            }
        } else {
            loopPercent = 0;
        }
        return loopPercent;
    }

    @Override
    public void run() {
        invalidateSelf();
        // Rescheduling itself about 16 ms ahead keeps frames coming until stop unschedules it.
        scheduleSelf(this, AnimationUtils.currentAnimationTimeMillis() + 16);
    }

    @Override
    public boolean isRunning() {
        return mIsRunning;
    }

    @Override
    public void start() {
        // Ignored when already running, so the start time and loop count are not reset in the
        // middle of an animation.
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
            mFocused = false;
            mLoop = 0;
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
        return (int) (mOuterArcRadius * 2 + ARC_STROKE_WIDTH);
    }

    @Override
    public int getIntrinsicWidth() {
        return (int) (mOuterArcRadius * 2 + ARC_STROKE_WIDTH);
    }

    @Override
    public int getMinimumHeight() {
        return (int) (mOuterArcRadius * 2 + ARC_STROKE_WIDTH);
    }

    @Override
    public int getMinimumWidth() {
        return (int) (mOuterArcRadius * 2 + ARC_STROKE_WIDTH);
    }

    /**
     * Notifies drawable that focus was gained, that is, search has finished.
     */
    public void notifyFocused() {
        // Calling stop first keeps start from being skipped: it resets the start time and loop
        // counter, so the focused sequence begins at loop 0.
        stop();
        mFocused = true;
        start();
    }
}
