/*
 * Hides and shows one or more floating buttons while a RecyclerView scrolls, by animating their
 * alpha and scale between 0 and 1. onScrolled keeps a running offset in the current scroll
 * direction and, once that offset passes the threshold, calls updateFab to hide them on positive
 * dy or show them on negative dy. onScrollStateChanged shows them again shortly after scrolling
 * stops at or above the starting position. All animation goes through the static updateFab, which
 * marks each button with a view tag while it animates so that overlapping requests skip it.
 */
package gs.kama.myfriends.app.ui.listener;

import android.animation.Animator;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.menu.ProfileSelfMenuView;
import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Shows fab animated.
 */
public class FabOnScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Used both as the animation length and as the delay before the buttons are shown again after
     * scrolling stops.
     */
    private static final int ANIMATION_DURATION = 300;
    /**
     * Pixels of scroll in one direction needed before a hide or show; e.g. three events of dy=6
     * add up to 18, which exceeds 15 and hides.
     */
    private static final int SCROLL_THRESHOLD = 15;

    private final Handler mHandler = new Handler();
    private final List<View> mFabButtons;
    private ScrollDirection mLastScrolledDirection = ScrollDirection.UNDEFINED;
    /**
     * Scroll accumulated since the last direction change or idle state; compared with
     * SCROLL_THRESHOLD.
     */
    private int mScrollOffsetY;
    /**
     * Sum of every dy this listener has received and never reset, so a value at or below 0 means
     * the list is at or above where it started.
     */
    private int mScrollDistanceY;

    /**
     * @param fabButton
     *         - view that will be hidden using animation.
     */
    public FabOnScrollListener(@NotNull View fabButton) {
        mFabButtons = new ArrayList<>();
        mFabButtons.add(fabButton);
    }

    /**
     * @param fabButtons
     *         - views that will be hidden using animation.
     */
    public FabOnScrollListener(@NotNull List<View> fabButtons) {
        mFabButtons = fabButtons;
    }


    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            mScrollOffsetY = 0;
            // The show is posted through the handler to run ANIMATION_DURATION ms later instead of
            // running at once.
            if (mScrollDistanceY <= 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateFab(false);
                    }
                }, ANIMATION_DURATION);
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        mScrollDistanceY += dy;

        // A dy of 0 gives UNDEFINED, which differs from both real directions and so also restarts
        // the offset count.
        ScrollDirection scrollDirection = ScrollDirection.UNDEFINED;
        if (dy > 0) {
            scrollDirection = ScrollDirection.UP;
        } else if (dy < 0) {
            scrollDirection = ScrollDirection.DOWN;
        }

        // Reversing direction restarts the count, so small back-and-forth scrolls never reach the
        // threshold.
        if (mLastScrolledDirection != scrollDirection) {
            mScrollOffsetY = 0;
        }
        mLastScrolledDirection = scrollDirection;

        mScrollOffsetY += dy;
        if (mScrollOffsetY < -SCROLL_THRESHOLD) {
            updateFab(false);
        } else if (mScrollOffsetY > SCROLL_THRESHOLD) {
            updateFab(true);
        }
    }

    public void updateFab(boolean hide) {
        updateFab(mFabButtons, hide);
    }

    /**
     * hide=true animates alpha and scale to 0 and then sets GONE; hide=false makes the view
     * visible first and animates to 1.
     */
    public static void updateFab(List<View> fabButtons, boolean hide) {
        int scaleX = hide ? 0 : 1;
        for (final View button : fabButtons) {
            // Null entries in the list are skipped.
            if (button == null) continue;

            Object isAnimating = button.getTag(R.id.TAG_IS_ANIMATING);
            // A button that is still animating ends the whole loop, so the buttons after it are
            // left unchanged by this call.
            if (isAnimating instanceof Boolean && (boolean) isAnimating) break;

            final ViewParent parent = button.getParent();
            // Showing must make the view and its menu parent visible before the animation,
            // otherwise the fade-in would not be seen.
            if (!hide) {
                button.setVisibility(View.VISIBLE);
                if (parent instanceof ProfileSelfMenuView) {
                    ((ProfileSelfMenuView) parent).setVisibility(View.VISIBLE);
                }
            }

            // Cleared again by the animation listener on end or cancel.
            button.setTag(R.id.TAG_IS_ANIMATING, true);
            button.animate().alpha(scaleX).scaleX(scaleX).scaleY(scaleX).setDuration(
                    ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).setListener(
                    new SimpleAnimationListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            updateFab();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            updateFab();
                        }

                        // Runs on both end and cancel so the busy tag is always cleared; GONE is
                        // applied only after hiding, so the fade-out is seen first.
                        private void updateFab() {
                            button.setTag(R.id.TAG_IS_ANIMATING, false);
                            if (hide) {
                                button.setVisibility(View.GONE);

                                if (parent instanceof ProfileSelfMenuView) {
                                    ((ProfileSelfMenuView) parent)
                                            .setVisibility(View.GONE);
                                }
                            }
                        }
                    }).start();
        }
    }

    private enum ScrollDirection {
        UNDEFINED, UP, DOWN
    }
}
