package gs.kama.myfriends.app.ui.view.floatingactions;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.util.ThemeUtils;

/**
 * Indeterminate progress ring around a floating action button. The button goes inside this layout,
 * centred, with a padding of about the ring width (4dp) on each side; the ring is drawn over the
 * children as the largest circle centred in this view. {@link #show()} starts the spinning arc and
 * {@link #hide()} stops and clears it.
 */
public class FABProgressCircleInner extends FrameLayout {

    private static final int ARC_WIDTH_DP = 4;
    private static final long ROTATION_DURATION = 1000L;
    private static final long SWEEP_DURATION = 1500L;
    private static final float MIN_SWEEP = 20f;
    private static final float MAX_SWEEP = 270f;
    private static final int DEFAULT_ARC_COLOR = 0xff3f51b5;

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcBounds = new RectF();
    private final float mArcWidth;
    private ValueAnimator mRotationAnimator;
    private ValueAnimator mSweepAnimator;
    private float mStartAngle;
    private float mSweepAngle = MIN_SWEEP;
    private boolean mShown;

    public FABProgressCircleInner(Context context) {
        this(context, null);
    }

    public FABProgressCircleInner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FABProgressCircleInner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        mArcWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ARC_WIDTH_DP,
                getResources().getDisplayMetrics());

        int arcColor = isInEditMode() ? 0 : ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
        if (arcColor == 0) {
            arcColor = DEFAULT_ARC_COLOR;
        }
        mArcPaint.setColor(arcColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setStrokeWidth(mArcWidth);
    }

    /**
     * Starts the spinning arc; calling it while shown does nothing.
     */
    public void show() {
        if (mShown) {
            return;
        }
        mShown = true;
        mRotationAnimator = ValueAnimator.ofFloat(0f, 360f);
        mRotationAnimator.setDuration(ROTATION_DURATION);
        mRotationAnimator.setInterpolator(new LinearInterpolator());
        mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mStartAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });

        // The arc grows and shrinks while it turns, as the platform's indeterminate ring does.
        mSweepAnimator = ValueAnimator.ofFloat(MIN_SWEEP, MAX_SWEEP);
        mSweepAnimator.setDuration(SWEEP_DURATION);
        mSweepAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mSweepAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mSweepAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSweepAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mRotationAnimator.start();
        mSweepAnimator.start();
        invalidate();
    }

    /**
     * Stops the arc and clears it; the view itself keeps its visibility.
     */
    public void hide() {
        mShown = false;
        stopAnimators();
        invalidate();
    }

    private void stopAnimators() {
        if (mRotationAnimator != null) {
            mRotationAnimator.cancel();
            mRotationAnimator = null;
        }
        if (mSweepAnimator != null) {
            mSweepAnimator.cancel();
            mSweepAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimators();
        mShown = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShown) {
            // A circle centred in the view, touching its shorter side from inside.
            final float centerX = getWidth() / 2f;
            final float centerY = getHeight() / 2f;
            final float radius = Math.min(getWidth(), getHeight()) / 2f - mArcWidth / 2;
            mArcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            canvas.drawArc(mArcBounds, mStartAngle, mSweepAngle, false, mArcPaint);
        }
    }
}
