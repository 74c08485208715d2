/*
 * Lets one child, the view named by the top-view attribute, be dragged sideways and tints it by
 * how far it has moved. Touches on that child go through onTouch, which tells a tap, a vertical
 * scroll and a horizontal drag apart; during a drag it moves the child within the left and right
 * offsets, recolors its background and reports progress. On release the child snaps open or closed
 * through the animated or immediate open and close methods, which set the opened flag and call the
 * listener. The child is resolved in onFinishInflate, so touch handling and those methods need
 * inflation to have finished first.
 */
package gs.kama.myfriends.app.ui.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.util.ArgbEvaluator;
import gs.kama.myfriends.app.util.UIUtils;

public class SlidingPaneLayout extends FrameLayout implements View.OnTouchListener {

    /**
     * Used in pixels when choosing a drag direction and in dp when deciding whether a release
     * counts as a click.
     */
    private static final int MAX_CLICK_DISTANCE = 15;
    private static final int MAX_CLICK_DURATION = 500;
    private static final long ANIMATE_DURATION = 200L;
    /**
     * Farthest X the top view may reach when pulled right; mRightOffset is how far it may go left
     * of zero.
     */
    private float mLeftOffset;
    private float mRightOffset;

    private View mTopView;
    /**
     * mInitialBackground keeps the top view's original color as the closed-state reference, while
     * mBackground is the drawable actually shown and recolored.
     */
    private ColorDrawable mInitialBackground;
    private ColorDrawable mBackground;
    private int mOpenedBackgroundColor;

    private float mDownX;
    private float mDownY;
    /**
     * Raw screen X at the down event, used on release to measure the whole swipe regardless of
     * where the view has moved.
     */
    private float mDownRawX;
    /**
     * The top view's X at the down event, refreshed after each move.
     */
    private float mStartX;
    private long mStartClickTime;
    /**
     * Null until the first down event; notifyMoveListener and updateBackground then treat it as
     * not LEFT.
     */
    private ScrollDirection mScrollDirection;

    private int mTopViewResId;
    private boolean mOpened = false;
    private boolean mSwipeEnabled = true;
    private boolean mSwipeLeftEnabled = true;
    private boolean mSwipeRightEnabled = true;

    private ViewPager mViewPager;
    private OnSlidingPanelLayoutListener mListener;

    /**
     * UNKNOWN until movement passes MAX_CLICK_DISTANCE; LEFT and RIGHT are later re-chosen by
     * which side of zero the view sits on.
     */
    private enum ScrollDirection {
        UNKNOWN, VERTICAL, LEFT, RIGHT;
    }

    public SlidingPaneLayout(Context context) {
        this(context, null);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.SlidingPaneLayout);
        // Styleable indices: 0 - top view id, 1 - left offset, 2 - right offset
        mTopViewResId = a.getResourceId(0, 0);
        // A missing top view attribute yields id 0, which fails here at construction.
        if (mTopViewResId == 0) {
            throw new IllegalArgumentException("Top view not found.");
        }

        mLeftOffset = a.getDimension(1, 0);
        mRightOffset = a.getDimension(2, 0);
        a.recycle();

        mOpenedBackgroundColor = Color.parseColor("#fcfcfc");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mTopView = findViewById(mTopViewResId);
        if (mTopView == null) {
            throw new IllegalArgumentException("Top view not found.");
        }
        mTopView.setOnTouchListener(this);
        // The top view's background must be a ColorDrawable; its color becomes the closed color,
        // and a new ColorDrawable replaces it so recoloring never changes the original.
        mInitialBackground = (ColorDrawable) mTopView.getBackground();
        mBackground = new ColorDrawable(mInitialBackground.getColor());
        mTopView.setBackgroundDrawable(mBackground);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // With swipe disabled the event is not consumed, so no drag or click handling happens
        // here.
        if (!mSwipeEnabled) {
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture restarts direction detection and remembers where the finger and the
                // view began.
                mScrollDirection = ScrollDirection.UNKNOWN;
                mStartClickTime = System.currentTimeMillis();
                mDownX = event.getX();
                mDownY = event.getY();
                mDownRawX = event.getRawX();
                mStartX = mTopView.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                if (mScrollDirection == ScrollDirection.VERTICAL) {
                    return false;
                }

                float diffX = mDownX - event.getX();
                float diffY = mDownY - event.getY();

                // Direction is chosen once, on the first move beyond 15 px on either axis, with
                // ties going horizontal; moving 20 px right and 5 px down gives diffX -20, so
                // RIGHT.
                if ((Math.abs(diffX) > MAX_CLICK_DISTANCE || Math.abs(diffY) > MAX_CLICK_DISTANCE)
                        && mScrollDirection == ScrollDirection.UNKNOWN) {

                    if (Math.abs(diffX) < Math.abs(diffY)) {
                        mScrollDirection = ScrollDirection.VERTICAL;
                    } else {
                        mScrollDirection = diffX < 0 ? ScrollDirection.RIGHT : ScrollDirection.LEFT;
                    }

                }

                if (mScrollDirection == ScrollDirection.UNKNOWN) {
                    return false;
                }

                // A vertical gesture closes an open pane and is handed back so the parent can
                // scroll.
                if (mScrollDirection == ScrollDirection.VERTICAL) {
                    if (mOpened) {
                        closeWithAnimation();
                    }
                    return false;
                }

                // Once horizontal, the pager and parent are told not to take the rest of the
                // gesture; this is undone on up or cancel.
                if (mViewPager != null) {
                    mViewPager.requestDisallowInterceptTouchEvent(true);
                }
                getParent().requestDisallowInterceptTouchEvent(true);

                // getX is relative to the view, which moves with the drag, so mStartX + diff
                // always equals the view's X at down plus the finger's raw travel: view at 0, down
                // at raw 100, finger at raw 160 gives x 60.
                float diff = event.getX() - mDownX;
                int x = (int) (mStartX + diff);

                // The side follows where the view sits, not finger motion: dragging an open-left
                // pane (negative X) to the right stays LEFT until X passes zero, so the matching
                // offset clamps it.
                if (x > 0 && mScrollDirection == ScrollDirection.LEFT) {
                    mScrollDirection = ScrollDirection.RIGHT;
                } else if (x < 0 && mScrollDirection == ScrollDirection.RIGHT) {
                    mScrollDirection = ScrollDirection.LEFT;
                }

                // Clamps X to the range from -mRightOffset to mLeftOffset; a disabled side pins
                // the view at zero instead.
                if (mScrollDirection == ScrollDirection.LEFT) {
                    if (x < 0 && !mSwipeLeftEnabled) {
                        x = 0;
                    }
                    if (x <= -mRightOffset) {
                        x = (int) -mRightOffset;
                    }
                } else if (mScrollDirection == ScrollDirection.RIGHT) {
                    if (x > 0 && !mSwipeRightEnabled) {
                        x = 0;
                    }
                    if (x >= mLeftOffset) {
                        x = (int) mLeftOffset;
                    }
                }
                mTopView.setX(x);

                updateBackground();

                notifyMoveListener();

                // Keeping mStartX at the current X is what lets the next move's view-relative getX
                // still yield the total displacement.
                mStartX = mTopView.getX();

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:

                // A release within 500 ms and within 15 dp of the down point is a click, but it is
                // forwarded only when the pane is closed, no direction was chosen and the event is
                // a real up.
                if (System.currentTimeMillis() - mStartClickTime < MAX_CLICK_DURATION
                        && distance(mDownX, mDownY, event.getX(), event.getY()) <= MAX_CLICK_DISTANCE) {
                    if (!mOpened && mScrollDirection == ScrollDirection.UNKNOWN
                            && event.getAction() == MotionEvent.ACTION_UP) {
                        mTopView.performClick();
                    }
                }

                if (mViewPager != null) {
                    mViewPager.requestDisallowInterceptTouchEvent(false);
                }
                getParent().requestDisallowInterceptTouchEvent(false);
                // A cancel before any direction was chosen leaves the view where it is; every
                // other release ends in one of the branches below.
                if (event.getAction() == MotionEvent.ACTION_CANCEL && mScrollDirection == ScrollDirection.UNKNOWN) {
                    break;
                }

                // Same position formula as during the move; if the release lands on a disabled
                // side, the pane closes at once without animation and the event is not consumed.
                float swipeDiff = event.getX() - mDownX;
                int finalX = (int) (mStartX + swipeDiff);
                if (mScrollDirection == ScrollDirection.LEFT && !mSwipeLeftEnabled && finalX < 0) {
                    if (mOpened) {
                        close();
                    }
                    return false;
                }
                if (mScrollDirection == ScrollDirection.RIGHT && !mSwipeRightEnabled && finalX > 0) {
                    if (mOpened) {
                        close();
                    }
                    return false;
                }

                // Raw travel decides the snap: with mLeftOffset 200, a right swipe of more than
                // 100 px opens a closed pane to the left offset or closes an open one, and
                // anything shorter animates closed.
                float sizeDiff = mDownRawX - event.getRawX();
                if (mScrollDirection == ScrollDirection.RIGHT && Math.abs(sizeDiff) > mLeftOffset / 2) {
                    if (mOpened) {
                        closeWithAnimation();
                    } else {
                        openWithAnimation(true);
                    }
                } else if (mScrollDirection == ScrollDirection.LEFT && Math.abs(sizeDiff) > mRightOffset / 2) {
                    if (mOpened) {
                        closeWithAnimation();
                    } else {
                        openWithAnimation(false);
                    }
                } else {
                    // Taps and vertical gestures also end here, so they animate closed and fire
                    // onClosed even on a pane that was already closed.
                    closeWithAnimation();
                }

                break;
        }

        return true;
    }

    /**
     * Reports |X| as a fraction of the current side's offset, e.g. X -150 with mRightOffset 300
     * gives 0.5; a zero offset reports 0.
     */
    private void notifyMoveListener() {
        if (mListener != null) {
            int x = (int) mTopView.getX();
            float maxOffset = mScrollDirection == ScrollDirection.LEFT ? mRightOffset : mLeftOffset;
            float percent = maxOffset == 0 ? 0 : Math.abs(x) / maxOffset;
            mListener.onMoved(percent);
        }
    }

    public void updateBackground() {
        int x = (int) mTopView.getX();

        float maxOffset = mScrollDirection == ScrollDirection.LEFT ? mRightOffset : mLeftOffset;
        // A zero offset is replaced by 1 to avoid dividing by zero.
        if (maxOffset == 0) {
            maxOffset = 1;
        }
        float percent = Math.abs(x) / maxOffset;

        // Each channel moves linearly from the initial color toward the opened color, so red 200
        // to 100 at percent 0.5 gives 150; Color.rgb makes the result fully opaque.
        int initialRed = Color.red(mInitialBackground.getColor());
        int initialGreen = Color.green(mInitialBackground.getColor());
        int initialBlue = Color.blue(mInitialBackground.getColor());

        int finalRed = (int) (initialRed - (initialRed - Color.red(mOpenedBackgroundColor)) * percent);
        int finalGreen = (int) (initialGreen - (initialGreen - Color.green(mOpenedBackgroundColor)) * percent);
        int finalBlue = (int) (initialBlue - (initialBlue - Color.blue(mOpenedBackgroundColor)) * percent);

        setTopViewBackgroundColor(Color.rgb(finalRed, finalGreen, finalBlue));
    }

    private void setTopViewBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void openWithAnimation(boolean isLeft) {
        // The flag is set before the animation runs, and onOpened fires right after start rather
        // than when it ends.
        mOpened = true;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopView, X,
                (float) (isLeft ? mLeftOffset : -mRightOffset));

        Integer colorFrom = mBackground.getColor();
        Integer colorTo = mOpenedBackgroundColor;
        // Animates from the color currently shown, so the blend continues from wherever a drag
        // left it; each frame also reports the moved fraction from the view's current X.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setTopViewBackgroundColor((Integer)animator.getAnimatedValue());
                notifyMoveListener();
            }

        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIMATE_DURATION);
        animatorSet.playTogether(objectAnimator, colorAnimation);
        animatorSet.start();

        if (mListener != null) {
            mListener.onOpened();
        }
    }

    /**
     * Jumps straight to the opened position and color; the move report and onOpened are sent only
     * when a listener is set.
     */
    public void open(boolean isLeft) {
        mOpened = true;

        mTopView.setX(isLeft ? mLeftOffset : -mRightOffset);
        setTopViewBackgroundColor(mOpenedBackgroundColor);

        if (mListener != null) {
            notifyMoveListener();
            mListener.onOpened();
        }
    }

    /**
     * Immediate counterpart of closeWithAnimation, returning X to zero and the original color.
     */
    public void close() {
        mOpened = false;

        mTopView.setX(0);
        setTopViewBackgroundColor(mInitialBackground.getColor());

        if (mListener != null) {
            notifyMoveListener();
            mListener.onClosed();
        }
    }

    /**
     * Mirrors openWithAnimation: the flag clears and onClosed fires at once while X and color
     * animate back to zero and the initial color over 200 ms.
     */
    public void closeWithAnimation() {
        mOpened = false;

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mTopView, X, 0f);

        Integer colorFrom = mBackground.getColor();
        Integer colorTo = mInitialBackground.getColor();
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                setTopViewBackgroundColor((Integer)animator.getAnimatedValue());
                notifyMoveListener();
            }

        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(ANIMATE_DURATION);
        animatorSet.playTogether(objectAnimator, colorAnimation);
        animatorSet.start();

        if (mListener != null) {
            mListener.onClosed();
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    /**
     * ViewPager whose touch interception is turned off during a horizontal drag.
     */
    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
    }

    public void setSwipeEnabled(boolean enabled) {
        mSwipeEnabled = enabled;
    }

    public void setLeftOffset(int leftOffset) {
        mLeftOffset = leftOffset;
    }

    public void setRightOffset(float rightOffset) {
        mRightOffset = rightOffset;
    }

    public void setSwipeLeftEnabled(boolean swipeLeftEnabled) {
        mSwipeLeftEnabled = swipeLeftEnabled;
    }

    public void setSwipeRightEnabled(boolean swipeRightEnabled) {
        mSwipeRightEnabled = swipeRightEnabled;
    }

    public void setOpenedBackgroundColor(int color) {
        mOpenedBackgroundColor = color;
    }

    /**
     * The pixel distance is truncated to an int and then converted to dp, so the click test in
     * onTouch works in dp.
     */
    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        int distanceInPx = (int) Math.sqrt(dx * dx + dy * dy);
        return UIUtils.convertPixelsToDp(mTopView.getContext(), distanceInPx);
    }

    public void setListener(OnSlidingPanelLayoutListener listener) {
        mListener = listener;
    }

    /**
     * Receives drag progress as a fraction of the active offset and is told when the pane opens or
     * closes.
     */
    public interface OnSlidingPanelLayoutListener {
        void onMoved(double percent);
        void onOpened();
        void onClosed();
    }

}
