/*
 * Draws a grey track, an optional divider tick, an accent line between the two thumbs and the
 * thumbs themselves, all placed through valueToX. A touch picks the nearest thumb, and each move
 * turns the touch x back into a scale value with xToValue, limits it by the other thumb and stores
 * it in mThumbValues. mThumbValues and mActiveThumb are shared by drawing, touch handling and the
 * public setters, and every change calls invalidate. The listener hears of each drag at its start,
 * at each value change and at its end.
 */
package gs.kama.myfriends.app.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.util.ThemeUtils;

/**
 * Horizontal seek bar with two thumbs that select a range inside [scaleRangeMin, scaleRangeMax].
 * Thumb 0 is the lower bound and thumb 1 the upper one; they never cross.
 * <p>
 * An optional zone divider splits the scale unevenly: the values from the minimum up to the divider
 * value take the share of the bar given by the divider position, and the rest of the values take the
 * remaining share. For example, a scale of 18..99 with divider 45 at 0.7 gives the ages 18..45 the
 * first 70% of the bar.
 */
public class RangeSeekBar extends View {

    /**
     * During a drag the calls come in this order: onSeekStart once on ACTION_DOWN with the value
     * before the thumb jumps, onSeek only when the value really changes, then onSeekStop once on
     * up or cancel.
     */
    public interface OnRangeSeekBarChangeListener {
        void onSeekStart(RangeSeekBar view, int thumbIndex, float value);

        void onSeek(RangeSeekBar view, int thumbIndex, float value);

        void onSeekStop(RangeSeekBar view, int thumbIndex, float value);
    }

    /**
     * The index logic (1 - thumbIndex, thumb 0 as lower bound) only works for exactly two thumbs.
     */
    private static final int THUMB_COUNT = 2;
    private static final float DEFAULT_THUMB_RADIUS_DP = 10f;
    private static final float DEFAULT_TRACK_HEIGHT_DP = 2f;
    private static final float DEFAULT_DIVIDER_HEIGHT_DP = 8f;
    private static final int DEFAULT_ACCENT_COLOR = 0xff3f51b5;
    private static final int DEFAULT_TRACK_COLOR = 0xffbdbdbd;

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mRangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mThumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float[] mThumbValues = new float[THUMB_COUNT];
    private float mScaleRangeMin = 0f;
    private float mScaleRangeMax = 100f;
    /**
     * NaN means unset; the divider takes effect only once both fields hold valid values, as
     * checked by hasZoneDivider.
     */
    private float mZoneDivider = Float.NaN;
    private float mZoneDividerPosition = Float.NaN;

    private final float mThumbRadius;
    private final float mDividerHeight;
    /**
     * -1 while no thumb is being dragged; touch handling and drawing both test it.
     */
    private int mActiveThumb = -1;
    private OnRangeSeekBarChangeListener mListener;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final float density = getResources().getDisplayMetrics().density;
        mThumbRadius = DEFAULT_THUMB_RADIUS_DP * density;
        mDividerHeight = DEFAULT_DIVIDER_HEIGHT_DP * density;

        // The theme lookup is skipped in the layout editor; a 0 result falls back to the default
        // accent.
        int accentColor = isInEditMode() ? 0 : ThemeUtils.getThemeAttrColor(context, R.attr.colorControlActivated);
        if (accentColor == 0) {
            accentColor = DEFAULT_ACCENT_COLOR;
        }

        mTrackPaint.setColor(DEFAULT_TRACK_COLOR);
        mTrackPaint.setStrokeWidth(DEFAULT_TRACK_HEIGHT_DP * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);

        mRangePaint.setColor(accentColor);
        mRangePaint.setStrokeWidth(DEFAULT_TRACK_HEIGHT_DP * density * 1.5f);
        mRangePaint.setStrokeCap(Paint.Cap.ROUND);

        mThumbPaint.setColor(accentColor);
        mThumbPaint.setStyle(Paint.Style.FILL);

        // A new bar selects the whole scale.
        mThumbValues[0] = mScaleRangeMin;
        mThumbValues[1] = mScaleRangeMax;
    }

    public void setListener(OnRangeSeekBarChangeListener listener) {
        mListener = listener;
    }

    public float getScaleRangeMin() {
        return mScaleRangeMin;
    }

    public void setScaleRangeMin(float scaleRangeMin) {
        mScaleRangeMin = scaleRangeMin;
        // Narrowing the scale pulls thumbs that now lie outside it back onto its edge.
        clampThumbValues();
        invalidate();
    }

    public float getScaleRangeMax() {
        return mScaleRangeMax;
    }

    public void setScaleRangeMax(float scaleRangeMax) {
        mScaleRangeMax = scaleRangeMax;
        clampThumbValues();
        invalidate();
    }

    /**
     * The scale value at which the bar changes its rate; see {@link #setZoneDividerPosition(float)}.
     */
    public void setZoneDivider(float zoneDivider) {
        mZoneDivider = zoneDivider;
        invalidate();
    }

    /**
     * Share of the bar, from 0 to 1, taken by the values from the minimum up to the zone divider.
     */
    public void setZoneDividerPosition(float zoneDividerPosition) {
        mZoneDividerPosition = zoneDividerPosition;
        invalidate();
    }

    public float getThumbValue(int thumbIndex) {
        return mThumbValues[thumbIndex];
    }

    /**
     * Sets a thumb's value, clamped to the scale. A thumb set past the other one takes it along, so
     * the range stays ordered and a saved range can be set lower thumb first, whatever the bar held.
     */
    public void setThumbValue(int thumbIndex, float value) {
        value = Math.max(mScaleRangeMin, Math.min(mScaleRangeMax, value));
        mThumbValues[thumbIndex] = value;
        int other = 1 - thumbIndex;
        // For example, with thumbs at 20 and 40, setThumbValue(0, 50) stores 50 and moves thumb 1
        // up to 50 as well.
        if (thumbIndex == 0 ? mThumbValues[other] < value : mThumbValues[other] > value) {
            mThumbValues[other] = value;
        }
        invalidate();
    }

    /**
     * Used while dragging: unlike setThumbValue, the other thumb acts as a wall. With thumb 1 at
     * 40, dragging thumb 0 to 55 yields 40.
     */
    private float clampThumbValue(int thumbIndex, float value) {
        float min = mScaleRangeMin;
        float max = mScaleRangeMax;
        if (thumbIndex == 0) {
            max = Math.min(max, mThumbValues[1]);
        } else {
            min = Math.max(min, mThumbValues[0]);
        }
        return Math.max(min, Math.min(max, value));
    }

    private void clampThumbValues() {
        for (int i = 0; i < THUMB_COUNT; i++) {
            mThumbValues[i] = Math.max(mScaleRangeMin, Math.min(mScaleRangeMax, mThumbValues[i]));
        }
        // After both thumbs are clamped into the scale, the lower thumb is taken down to the upper
        // one if they crossed.
        if (mThumbValues[0] > mThumbValues[1]) {
            mThumbValues[0] = mThumbValues[1];
        }
    }

    private boolean hasZoneDivider() {
        // The divider must lie strictly inside the scale and its position strictly between 0 and
        // 1. Then both zones have a nonzero width, and the divisions in the mapping methods never
        // divide by zero.
        return !Float.isNaN(mZoneDivider) && !Float.isNaN(mZoneDividerPosition)
                && mZoneDivider > mScaleRangeMin && mZoneDivider < mScaleRangeMax
                && mZoneDividerPosition > 0f && mZoneDividerPosition < 1f;
    }

    /**
     * Maps a scale value to its share of the bar (0..1).
     */
    private float valueToFraction(float value) {
        // For an empty or inverted scale, every value maps to the left end, which avoids a
        // division by zero.
        if (mScaleRangeMax <= mScaleRangeMin) {
            return 0f;
        }
        if (hasZoneDivider()) {
            if (value <= mZoneDivider) {
                // With 18..99, divider 45 at 0.7: the value 30 gives 12 / 27 * 0.7 ≈ 0.311, and
                // the value 72 gives 0.7 + 27 / 54 * 0.3 = 0.85.
                return (value - mScaleRangeMin) / (mZoneDivider - mScaleRangeMin) * mZoneDividerPosition;
            }
            return mZoneDividerPosition + (value - mZoneDivider) / (mScaleRangeMax - mZoneDivider)
                    * (1f - mZoneDividerPosition);
        }
        return (value - mScaleRangeMin) / (mScaleRangeMax - mScaleRangeMin);
    }

    /**
     * Maps a share of the bar (0..1) back to a scale value.
     */
    private float fractionToValue(float fraction) {
        // Touches past either end of the track clamp to the scale's minimum or maximum. The
        // inverse of the example above is 0.85 giving 45 + 0.15 / 0.3 * 54 = 72.
        fraction = Math.max(0f, Math.min(1f, fraction));
        if (hasZoneDivider()) {
            if (fraction <= mZoneDividerPosition) {
                return mScaleRangeMin + fraction / mZoneDividerPosition * (mZoneDivider - mScaleRangeMin);
            }
            return mZoneDivider + (fraction - mZoneDividerPosition) / (1f - mZoneDividerPosition)
                    * (mScaleRangeMax - mZoneDivider);
        }
        return mScaleRangeMin + fraction * (mScaleRangeMax - mScaleRangeMin);
    }

    private float getTrackLeft() {
        // The track is inset by one thumb radius on each side, so a thumb at either end is drawn
        // fully.
        return getPaddingLeft() + mThumbRadius;
    }

    private float getTrackWidth() {
        return Math.max(0f, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * mThumbRadius);
    }

    private float valueToX(float value) {
        return getTrackLeft() + valueToFraction(value) * getTrackWidth();
    }

    private float xToValue(float x) {
        final float width = getTrackWidth();
        // Before layout the track width is 0; a touch then reads as the minimum instead of
        // dividing by zero.
        return width > 0 ? fractionToValue((x - getTrackLeft()) / width) : mScaleRangeMin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one thumb diameter plus vertical padding, while the width simply takes
        // whatever size the parent offers.
        final int desiredHeight = (int) Math.ceil(2 * mThumbRadius) + getPaddingTop() + getPaddingBottom();
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Everything is drawn on the vertical centre line of the padded content area.
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        final float left = getTrackLeft();
        final float right = left + getTrackWidth();

        canvas.drawLine(left, centerY, right, centerY, mTrackPaint);

        if (hasZoneDivider()) {
            final float dividerX = valueToX(mZoneDivider);
            canvas.drawLine(dividerX, centerY - mDividerHeight / 2, dividerX, centerY + mDividerHeight / 2, mTrackPaint);
        }

        final float x0 = valueToX(mThumbValues[0]);
        final float x1 = valueToX(mThumbValues[1]);
        // The accent line is drawn over the grey track between the thumbs and is thicker, so it
        // hides the track there.
        canvas.drawLine(x0, centerY, x1, centerY, mRangePaint);

        for (int i = 0; i < THUMB_COUNT; i++) {
            final float x = i == 0 ? x0 : x1;
            // The dragged thumb is drawn a little larger as touch feedback.
            final float radius = i == mActiveThumb ? mThumbRadius : mThumbRadius * 0.8f;
            canvas.drawCircle(x, centerY, radius, mThumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar returns false, so it neither reacts to touches nor consumes them.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The chosen thumb reports its old value first, then jumps to the touch point at
                // once.
                mActiveThumb = findClosestThumb(event.getX());
                setPressed(true);
                if (mListener != null) {
                    mListener.onSeekStart(this, mActiveThumb, mThumbValues[mActiveThumb]);
                }
                moveActiveThumb(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mActiveThumb >= 0) {
                    moveActiveThumb(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mActiveThumb >= 0) {
                    // A cancelled gesture keeps the last moved value; only a real lift applies the
                    // final touch position.
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveActiveThumb(event.getX());
                    }
                    final int thumb = mActiveThumb;
                    // The thumb is cleared before the redraw so it shrinks back to the idle
                    // radius; the saved index is passed to onSeekStop.
                    mActiveThumb = -1;
                    setPressed(false);
                    invalidate();
                    if (mListener != null) {
                        mListener.onSeekStop(this, thumb, mThumbValues[thumb]);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Picks the thumb nearest to the touch. When both thumbs sit on the same spot, the touch side
     * decides, so they can always be pulled apart.
     */
    private int findClosestThumb(float x) {
        final float x0 = valueToX(mThumbValues[0]);
        final float x1 = valueToX(mThumbValues[1]);
        if (x0 == x1) {
            return x < x0 ? 0 : 1;
        }
        // When both distances are equal, thumb 0 wins the tie.
        return Math.abs(x - x0) <= Math.abs(x - x1) ? 0 : 1;
    }

    private void moveActiveThumb(float x) {
        final float value = clampThumbValue(mActiveThumb, xToValue(x));
        // Only a real change notifies onSeek. The redraw always runs, so the enlarged active thumb
        // appears on ACTION_DOWN even when the value stays the same.
        if (value != mThumbValues[mActiveThumb]) {
            mThumbValues[mActiveThumb] = value;
            if (mListener != null) {
                mListener.onSeek(this, mActiveThumb, value);
            }
        }
        invalidate();
    }
}
