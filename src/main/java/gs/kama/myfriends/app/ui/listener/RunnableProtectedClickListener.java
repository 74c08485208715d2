/*
 * Runs a Runnable at most once per click delay, and only while the fragment given to the
 * constructor and each of its parent fragments is visible; without a fragment only the delay
 * applies. performClickWithResult reports whether the runnable actually ran, and performClick
 * discards that result.
 */
package gs.kama.myfriends.app.ui.listener;

import android.os.SystemClock;
import android.support.v4.app.Fragment;

import java.util.LinkedList;
import java.util.List;

/**
 * Restricted frequent clicks per unit of time.
 */
public class RunnableProtectedClickListener {

    private static final int DEFAULT_CLICK_DELAY = 1000;
    private long mLastButtonClickTime = 0;
    private int mClickDelay;
    private Fragment mFragment;

    public RunnableProtectedClickListener() {
        this(DEFAULT_CLICK_DELAY);
    }

    public RunnableProtectedClickListener(int clickDelay) {
        mClickDelay = clickDelay;
    }

    /**
     * The fragment constructor always uses the default delay of 1000 ms.
     */
    public RunnableProtectedClickListener(Fragment fragment) {
        this();
        mFragment = fragment;
    }

    public void performClick(Runnable runnable) {
        performClickWithResult(runnable);
    }

    public boolean performClickWithResult(Runnable runnable) {
        boolean isClicked = false;
        if (SystemClock.elapsedRealtime() - mLastButtonClickTime > getClickDelay()) {
            // The time is recorded before the visibility and null checks, so a refused attempt
            // still starts a new delay window.
            mLastButtonClickTime = SystemClock.elapsedRealtime();

            if (isActive() && runnable != null) {
                runnable.run();
                isClicked = true;
            }
        }

        return isClicked;
    }

    /**
     * A null fragment gives an empty chain and so counts as active.
     */
    private boolean isActive() {
        boolean isActive = true;
        //Fragments visibility
        List<Fragment> allParentFragments = getAllParentFragments(mFragment);
        for (Fragment eachFragment : allParentFragments) {
            if (!eachFragment.isVisible()) {
                isActive = false;
                break;
            }
        }

        return isActive;
    }

    /**
     * Returns the fragment followed by each ancestor up the getParentFragment chain; empty for
     * null.
     */
    private List<Fragment> getAllParentFragments(Fragment fragment) {
        List<Fragment> fragments = new LinkedList<>();

        if (fragment != null)
            fragments.add(fragment);

        Fragment parentFragment = fragment;

        while (parentFragment != null && parentFragment.getParentFragment() != null) {
            parentFragment = parentFragment.getParentFragment();
            fragments.add(parentFragment);
        }

        return fragments;
    }

    protected int getClickDelay() {
        return mClickDelay;
    }
}
