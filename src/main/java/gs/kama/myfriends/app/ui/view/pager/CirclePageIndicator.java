/*
 * Draws one outlined circle per page of a ViewPager's adapter and a filled circle over the current
 * page, sliding it by the scroll offset while pages are dragged. setViewPager registers this view
 * as the pager's page listener and as an observer of its adapter. The page callbacks update
 * mCurrentPage and mPageOffset, which onDraw uses to place the fill, and pass each event on to the
 * listener from setOnPageChangeListener. Adapter changes re-measure, since the width depends on
 * the page count.
 */
package gs.kama.myfriends.app.ui.view.pager;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Row of small circles, one per page of a ViewPager, with the current page's circle filled. The
 * fill slides between circles while the pages are dragged.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private static final float DEFAULT_RADIUS_DP = 3f;
    private static final float DEFAULT_STROKE_WIDTH_DP = 1f;
    private static final int DEFAULT_FILL_COLOR = 0xffffffff;
    /**
     * Fully transparent, so by default onDraw skips the per-page fill and only outlines show.
     */
    private static final int DEFAULT_PAGE_COLOR = 0x00000000;
    private static final int DEFAULT_STROKE_COLOR = 0xffdddddd;

    private final Paint mPaintPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Outer radius in pixels; outlines are drawn half a stroke inside it, the fill at its full
     * size.
     */
    private final float mRadius;

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Page left of the viewport and the fraction toward the next one; together they place the
     * fill.
     */
    private int mCurrentPage;
    private float mPageOffset;

    /**
     * The page count sets the measured width, so a change needs a new layout as well as a redraw.
     */
    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRadius = dpToPx(DEFAULT_RADIUS_DP);
        mPaintPageFill.setStyle(Paint.Style.FILL);
        mPaintPageFill.setColor(DEFAULT_PAGE_COLOR);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setColor(DEFAULT_STROKE_COLOR);
        mPaintStroke.setStrokeWidth(dpToPx(DEFAULT_STROKE_WIDTH_DP));
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(DEFAULT_FILL_COLOR);
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setPageColor(int pageColor) {
        mPaintPageFill.setColor(pageColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        mPaintStroke.setColor(strokeColor);
        invalidate();
    }

    /**
     * Follows the pager's pages from now on; the pager must already have its adapter.
     */
    public void setViewPager(ViewPager viewPager) {
        // Setting the same pager again does nothing; otherwise the old page listener and adapter
        // observer are removed before new ones are added.
        if (mViewPager == viewPager) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
            mAdapter = null;
        }
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mAdapter = viewPager.getAdapter();
        mAdapter.registerDataSetObserver(mDataSetObserver);
        // Starts at the pager's current page with no offset, so the fill is placed before any
        // scroll callback.
        mCurrentPage = viewPager.getCurrentItem();
        mPageOffset = 0f;
        requestLayout();
        invalidate();
    }

    /**
     * Listener that gets the pager's page changes passed on by this indicator.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    private int getPageCount() {
        return mAdapter != null ? mAdapter.getCount() : 0;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // E.g. position 2 with offset 0.25 puts the fill a quarter step past the third circle.
        mCurrentPage = position;
        mPageOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled selection moves the fill here; while an offset is pending, onPageScrolled
        // keeps placing it so it doesn't jump ahead mid-swipe.
        if (mViewPager != null && mViewPager.getCurrentItem() == position && mPageOffset == 0f) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When scrolling stops the fill snaps to the pager's current page and the leftover offset
        // is cleared.
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
            mPageOffset = 0f;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no adapter the count is 0 and the width is padding plus stroke. E.g. r = 3 px,
        // stroke 1 px, 3 pages: 18 + 12 + 1 = 31 px wide and 7 px high before padding; resolveSize
        // lets the parent's spec cap or override it.
        final int count = getPageCount();
        final float strokeWidth = mPaintStroke.getStrokeWidth();
        // Circles are one diameter apart: 2r each plus r gaps, with room for the stroke.
        final int desiredWidth = (int) Math.ceil(getPaddingLeft() + getPaddingRight()
                + count * 2 * mRadius + Math.max(0, count - 1) * mRadius * 2 + strokeWidth);
        final int desiredHeight = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * mRadius + strokeWidth);
        setMeasuredDimension(resolveSize(desiredWidth, widthMeasureSpec), resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int count = getPageCount();
        if (count == 0) {
            return;
        }
        // Centres are 4r apart. E.g. r = 3 px, 3 pages, 100 px of content: step 12, row 30,
        // centres 38, 50 and 62 px past the left padding; page 1 at offset 0.5 puts the fill at
        // 56.
        final float step = mRadius * 4;
        final float rowWidth = (count - 1) * step + 2 * mRadius;
        final float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        // The row is centred in the view.
        final float firstCenterX = getPaddingLeft() + (contentWidth - rowWidth) / 2 + mRadius;
        final float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        final float strokeWidth = mPaintStroke.getStrokeWidth();
        // The outline is inset by half the stroke so its outer edge stays at r; with no stroke,
        // circles keep the full radius and no outline is drawn.
        final float pageRadius = strokeWidth > 0 ? mRadius - strokeWidth / 2 : mRadius;

        for (int i = 0; i < count; i++) {
            final float cx = firstCenterX + i * step;
            if (mPaintPageFill.getAlpha() > 0) {
                canvas.drawCircle(cx, centerY, pageRadius, mPaintPageFill);
            }
            if (strokeWidth > 0 && pageRadius != mRadius) {
                canvas.drawCircle(cx, centerY, pageRadius, mPaintStroke);
            }
        }

        // Drawn last at the full radius, so it covers the outline of the circle it rests on.
        final float fillCenterX = firstCenterX + (mCurrentPage + mPageOffset) * step;
        canvas.drawCircle(fillCenterX, centerY, mRadius, mPaintFill);
    }

    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
