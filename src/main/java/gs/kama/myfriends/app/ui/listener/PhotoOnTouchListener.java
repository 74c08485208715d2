/*
 * Lets the user drag a photo view vertically to dismiss it, fading the root view's background and
 * shrinking the photo as it moves. onTouch records the down position, locks a drag direction once
 * movement passes a threshold, returns horizontal drags unconsumed while toggling paging on the
 * ExViewPager, and moves the view on vertical drags. On release it either reports a close to
 * OnPhotoActionListener or sends the view back with animate, whose colour fade reaches the root
 * view through onAnimationUpdate. Short taps call performClick, while multi-touch events and
 * zoomed photos are left to the view.
 */
package gs.kama.myfriends.app.ui.listener;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import gs.kama.myfriends.app.ui.view.image.PhotoView;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.UIUtils;

public class PhotoOnTouchListener implements View.OnTouchListener,
        ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {

    private static final int ANIMATE_DURATION = 100;
    /**
     * Compared against the down-to-up distance in dp, not pixels.
     */
    private static final int MAX_CLICK_DURATION = 500;
    private static final int MAX_CLICK_DISTANCE = 25;
    /**
     * Compared directly with raw pixel movement to decide the drag direction.
     */
    private static final int MAX_SCROLL_DISTANCE = 25;
    private static final int MAX_ALPHA = 255;

    private final View mRootView;
    private final boolean mDoubleTapEnabled;
    /**
     * RGB of the root background, kept so that only the alpha changes during a drag.
     */
    private final int mRed;
    private final int mGreen;
    private final int mBlue;
    private View mDragView;
    private OnPhotoActionListener mOnPhotoActionListener;
    private ExViewPager mExViewPager;
    private float mDownRawX;
    private float mDownRawY;
    private float mDownX;
    private float mDownY;
    /**
     * Resting position of the drag view; every snap-back returns here.
     */
    private float mInitX;
    private float mInitY;
    /**
     * Current dragged position; starts at the view's position on ACTION_DOWN and grows with each
     * move.
     */
    private float mStartX;
    private float mStartY;
    private ScrollDirection mScrollDirection;
    private long mDownTime;
    /**
     * Time of the last multi-touch event; single-pointer events within ANIMATE_DURATION ms of it
     * are ignored.
     */
    private long mMultiDownTime;
    /**
     * Set on ACTION_DOWN and cleared when animate starts without notify or when the notifying
     * return animation ends.
     */
    private boolean mIsMoved;

    public PhotoOnTouchListener(View rootView, View dragView,
                                @ColorRes int rootViewResourceId, boolean doubleTapEnabled) {
        mRootView = rootView;
        mDragView = dragView;
        mDoubleTapEnabled = doubleTapEnabled;

        if (dragView instanceof ViewPager) {
            mExViewPager = (ExViewPager) dragView;
        }

        // 0 means no colour resource was given, so a fixed fallback colour is used.
        if (rootViewResourceId == 0) {
            mRed = mGreen = mBlue = 23;
        } else {
            int color = mRootView.getResources()
                    .getColor(rootViewResourceId);
            mRed = Color.red(color);
            mGreen = Color.green(color);
            mBlue = Color.blue(color);
        }

        // Posted so getX and getY are read once the view has been laid out.
        mDragView.post(new Runnable() {
            @Override
            public void run() {
                mInitX = dragView.getX();
                mInitY = dragView.getY();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // A second finger cancels any drag: the view goes back to its resting place, the
        // background becomes opaque and the event is left to the view.
        if (event.getPointerCount() > 1) {
            mMultiDownTime = System.currentTimeMillis();
            mDragView.setX(mInitX);
            mDragView.setY(mInitY);
            mRootView.setBackgroundColor(Color.argb(MAX_ALPHA, mRed, mGreen, mBlue));
            return false;
        }

        if (System.currentTimeMillis() - mMultiDownTime < ANIMATE_DURATION) {
            return false;
        }

        if (view instanceof PhotoView) {
            PhotoView photoView = (PhotoView) view;

            // Paging is allowed only when the photo is not zoomed in; a zoomed photo keeps the
            // gesture because false is returned.
            if (mExViewPager != null)
                mExViewPager.setTouchPagingEnabled(
                        photoView.getScale() <= photoView.getMinScale());

            if (photoView.getScale() > photoView.getMinScale()) {
                return false;
            }
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = System.currentTimeMillis();
                mScrollDirection = ScrollDirection.UNKNOWN;
                mIsMoved = true;
                mDownX = event.getX();
                mDownY = event.getY();
                mDownRawX = event.getRawX();
                mDownRawY = event.getRawY();

                mStartX = mDragView.getX();
                mStartY = mDragView.getY();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // ACTION_CANCEL is treated like a release.
                long clickDuration = System.currentTimeMillis() - mDownTime;
                float distance = calcDistance(mDownRawX, mDownRawY, event.getRawX(),
                        event.getRawY());
                // E.g. a 200 ms touch that moved 10 dp counts as a click; one lasting 600 ms or
                // moving 30 dp does not.
                if (clickDuration < MAX_CLICK_DURATION && distance < MAX_CLICK_DISTANCE) {
                    mDragView.performClick();
                }

                if (mExViewPager != null) mExViewPager.setTouchPagingEnabled(true);

                // Only vertical travel decides dismissal: with a root height of 1500, more than
                // 500 px up or down closes, less animates back.
                float diffY = mDownRawY - event.getRawY();
                if (Math.abs(diffY) > mRootView.getHeight() / 3)
                    notifyPhotoCloseListener();
                else {
                    animate(mDragView, mInitX, mInitY, MAX_ALPHA, false);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(mDownRawX - event.getRawX());
                float dy = Math.abs(mDownRawY - event.getRawY());

                // The direction is chosen once per gesture, the first time either axis passes 25
                // px; equal distances count as horizontal.
                if ((Math.abs(dx) > MAX_SCROLL_DISTANCE || Math.abs(dy) > MAX_SCROLL_DISTANCE)
                        && mScrollDirection == ScrollDirection.UNKNOWN) {
                    mScrollDirection = Math.abs(dx) < Math.abs(dy) ?
                            ScrollDirection.VERTICAL :
                            ScrollDirection.HORIZONTAL;
                }

                if (mScrollDirection == ScrollDirection.UNKNOWN)
                    break;

                // Horizontal drags are returned unconsumed so the pager can page.
                if (mScrollDirection == ScrollDirection.HORIZONTAL)
                    return false;

                if (null != mExViewPager && mScrollDirection == ScrollDirection.VERTICAL) {
                    mExViewPager.setTouchPagingEnabled(false);
                }

                // Moves by the finger's offset inside the view from the down point, truncated to
                // whole pixels.
                mStartX = (int) (mStartX + event.getX() - mDownX);
                mStartY = (int) (mStartY + event.getY() - mDownY);
                mDragView.setX(mStartX);
                mDragView.setY(mStartY);

                int h = mRootView.getHeight();
                // Integer maths: h=1600 gives 1600/4/100 = 4, so temp is 1 - dy/400; dy=200 gives
                // 0.5 and alpha 127, and dy of 400 or more gives 0.
                int scrollingSpeed = h / 4 / 100;
                float temp = Math.max(1f - dy / scrollingSpeed / 100f, 0f);
                int newAlpha = Math.min((int) (MAX_ALPHA * temp), MAX_ALPHA);

                float curDistance = Math.max(dx, dy);
                // Shrinks with travel on either axis but never below 0.9; e.g. h=1600 and 80 px of
                // travel give 0.95.
                float imageScale = Math.max(1f - curDistance / h, 0.9f);
                mDragView.setScaleX(imageScale);
                mDragView.setScaleY(imageScale);

                ColorDrawable drawable = new ColorDrawable(Color.argb(newAlpha, mRed, mGreen, mBlue));
                // setBackground exists from API 16; older versions use setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.setBackground(drawable);
                } else {
                    mRootView.setBackgroundDrawable(drawable);
                }

                notifyPhotoMoveListener();

                break;
        }

        // With double tap disabled the event is always consumed; otherwise the view's own handling
        // decides the result, so it still sees the taps.
        return !mDoubleTapEnabled || view.onTouchEvent(event);
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    /**
     * animate registers this listener only when notify is true; the end of that return animation
     * reports the photo as closed.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        mIsMoved = false;
        notifyPhotoCloseListener();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    /**
     * Receives the ArgbEvaluator's interpolated colour, an Integer, on each frame of the
     * background fade.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        mRootView.setBackgroundColor((int) animation.getAnimatedValue());
    }

    /**
     * Straight-line distance in pixels, truncated to an int and then converted to dp.
     */
    private float calcDistance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        int pxDiff = (int) Math.sqrt(x * x + y * y);
        return UIUtils.convertPixelsToDp(mRootView.getContext(), pxDiff);
    }

    /**
     * Moves the view to the given position at full scale while fading the background from its
     * current colour to newAlpha, both over ANIMATE_DURATION ms.
     */
    private void animate(View view, float newX, float newY, int newAlpha, boolean notify) {
        ViewPropertyAnimator animator = view.animate().x(newX).y(newY).scaleX(1f)
                .scaleY(1f).setDuration(ANIMATE_DURATION);

        if (notify) {
            animator.setListener(this);
        } else {
            mIsMoved = false;
        }
        animator.start();

        // With no background set, the fade starts from a fully transparent version of the root
        // colour.
        ColorDrawable backgroundColorDrawable = (ColorDrawable) mRootView.getBackground();
        int fromColor = backgroundColorDrawable == null ? Color.argb(0, mRed, mGreen,
                mBlue) : ((ColorDrawable) mRootView.getBackground()).getColor();
        int toColor = Color.argb(newAlpha, mRed, mGreen, mBlue);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(),
                fromColor, toColor);
        colorAnimation.setDuration(ANIMATE_DURATION);
        colorAnimation.addUpdateListener(this);
        colorAnimation.start();
    }

    public void setOnPhotoActionListener(OnPhotoActionListener onPhotoActionListener) {
        mOnPhotoActionListener = onPhotoActionListener;
    }

    private void notifyPhotoMoveListener() {
        if (mOnPhotoActionListener != null) {
            mOnPhotoActionListener.onPhotoMove();
        }
    }

    private void notifyPhotoCloseListener() {
        if (mOnPhotoActionListener != null) {
            mOnPhotoActionListener.onPhotoClosed();
        }
    }

    public boolean isMoved() {
        return mIsMoved;
    }

    /**
     * onPhotoMove fires on each vertical drag step; onPhotoClosed fires when a release passes the
     * dismiss distance or a notifying return animation ends.
     */
    public interface OnPhotoActionListener {
        void onPhotoClosed();

        void onPhotoMove();
    }

    private enum ScrollDirection {
        UNKNOWN, VERTICAL, HORIZONTAL
    }

}
