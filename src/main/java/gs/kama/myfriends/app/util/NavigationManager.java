/*
 * Keeps one process-wide navigator bound to the current activity and uses its fragment manager to
 * show screens in the single content frame. create binds a new instance, destroy unbinds it only
 * when the same activity asks, and getInstance hands out the stub Navigation while nothing is
 * bound. replace empties the back stack and swaps the frame's content, while addChild stacks a
 * fragment on top, optionally hiding the one below and recording a back-stack entry named after
 * the class. Both skip the work when isFragmentLoaded finds the same page already shown, and both
 * hide the keyboard and set the end-drawer lock first. Back-stack changes are observed so the
 * fragment left on top gets its hidden-state callback again.
 */
package gs.kama.myfriends.app.util;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentManager.BackStackEntry;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.activity.DrawerMainActivity;
import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedFragment;

public final class NavigationManager
        implements Navigation, FragmentManager.OnBackStackChangedListener {

    /**
     * Last created instance; it is static, so it stays set across activity changes until destroy
     * is called with that same activity.
     */
    private static NavigationManager sInstance;

    /**
     * Returned by getInstance whenever no activity is bound, so callers never receive null.
     */
    private static Navigation STUB = new StubNavigationManager();
    private static final int CONTENT_ID = R.id.contentFrame;

    private final FragmentManager mFragmentManager;
    private final Activity mActivity;

    /**
     * Returns the bound manager, or STUB when create has not run or destroy has cleared it.
     */
    public static Navigation getInstance() {
        return (sInstance == null) ? STUB : sInstance;
    }

    /**
     * Each call replaces any earlier instance; a null activity leaves the current one in place.
     */
    public static void create(FragmentActivity activity) {
        if (activity != null) {
            sInstance = new NavigationManager(activity);
        }
    }

    /**
     * The identity check stops an activity being torn down from clearing an instance that a newer
     * activity already created, e.g. when the new activity's create runs before the old one's
     * destroy.
     */
    public static void destroy(FragmentActivity activity) {
        if (sInstance != null && sInstance.mActivity == activity) {
            sInstance = null;
        }
    }

    /**
     * Throws IllegalStateException if the activity has no contentFrame view, because every
     * transaction here targets that container.
     */
    private NavigationManager(FragmentActivity activity) {
        mActivity = activity;
        mFragmentManager = activity.getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(this);
        if (activity.findViewById(R.id.contentFrame) == null) {
            throw new IllegalStateException("Navigation manager can only be used with content frame.");
        }
    }

    @Override
    public void showDialog(@NonNull BaseDialogFragment dialogFragment) {
        // Dialogs go into the content fragment's child fragment manager, so they belong to that
        // screen rather than to the activity; nothing is shown when the frame is empty.
        Fragment contentFragment = getContentFragment();
        if (contentFragment == null) {
            L.w("Cannot show dialog fragment outside content fragment.");
        } else {
            // Adding the hash code gives each dialog instance its own tag, so several dialogs can
            // be shown at once.
            dialogFragment.show(contentFragment.getChildFragmentManager(), "DialogFragment." + dialogFragment.hashCode());
            // A PageFragment is also told which dialog it is hosting.
            if (contentFragment instanceof PageFragment) {
                PageFragment pageFragment = (PageFragment) contentFragment;
                pageFragment.setDialog(dialogFragment);
            }
        }
    }

    @Override
    public void showDialogGlobal(@NonNull BaseDialogFragment dialogFragment) {
        // Unlike showDialog, this attaches to the activity's own fragment manager and works even
        // when no content fragment exists.
        if (mFragmentManager == null || dialogFragment == null) {
            L.w("Cannot show dialog fragment.");
        } else {
            dialogFragment.show(mFragmentManager, "GlobalDialogFragment." + dialogFragment.hashCode());
        }
    }

    @Override
    public void setDrawerEnabled(boolean enabled) {
        // The cast throws ClassCastException unless the activity is a DrawerMainActivity; only the
        // start-side drawer and its indicator are changed here.
        DrawerMainActivity mainActivity = (DrawerMainActivity) mActivity;
        int mode = (enabled) ? DrawerLayout.LOCK_MODE_UNLOCKED : DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        mainActivity.setDrawerLockMode(mode, Gravity.START);
        mainActivity.setDrawerIndicatorEnabled(enabled);
    }

    @Nullable
    @Override
    public Fragment getPreviousFragment() {
        Fragment parent = null;
        // Index of the top back-stack entry; it is -1 for an empty stack, which leaves the result
        // null.
        int backStackCount = mFragmentManager.getBackStackEntryCount() - 1;
        if (backStackCount >= 0) {
            FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(backStackCount);
            String tag = entry.getName();
            // The top entry's name is the tag addChild gave the fragment it added in that
            // transaction, so the lookup returns a fragment carrying that tag; an unnamed entry
            // yields null.
            if (!TextUtils.isEmpty(tag)) {
                parent = mFragmentManager.findFragmentByTag(tag);
            }
        }
        return parent;
    }

    @Override
    public void replace(Fragment fragment) {
        replace(fragment, true);
    }

    @Override
    public void replace(Fragment fragment, boolean animate) {
        if (fragment == null) {
            throw new IllegalArgumentException("Child fragment cannot be null.");
        }

        // Nothing happens when the same page is already in the frame, so asking for it again does
        // not rebuild it.
        if (!isFragmentLoaded(fragment)) {
            hideKeyboard();
            updateDrawerState(fragment);
            // The back stack is emptied first so the new fragment becomes the root and Back does
            // not return to pages stacked before it.
            clearBackStack();
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (animate) {
                // The same fade pair is used for enter/exit and for pop enter/exit.
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            }
            // The tag is the simple class name, so two instances of one class share a tag.
            transaction.replace(CONTENT_ID, fragment, getFragmentTag(fragment));
            // commit throws IllegalStateException if called after the activity has saved its
            // state.
            transaction.commit();
        }
    }

    /**
     * The shorter overloads default to animate=true, forceReload=false and hide=true.
     */
    @Override
    public void addChild(Fragment fragment) {
        addChild(fragment, true);
    }

    @Override
    public void addChild(Fragment fragment, boolean animate) {
        addChild(fragment, animate, false);
    }

    @Override
    public void addChild(Fragment fragment, boolean animate, boolean force) {
        addChild(fragment, animate, force, true);
    }

    @Override
    public void addChild(Fragment fragment, boolean animate, boolean forceReload, boolean hide) {
        if (fragment == null) {
            throw new IllegalArgumentException("Child fragment cannot be null.");
        }

        // forceReload adds the fragment even when isFragmentLoaded reports that page is already
        // showing.
        if (forceReload || !isFragmentLoaded(fragment)) {
            hideKeyboard();
            updateDrawerState(fragment);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            if (animate) {
                transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            }

            // Read before the add, so this is the fragment that will be covered.
            Fragment current = getContentFragment();
            // With hide=false the lower fragment stays visible beneath the new one.
            if (current != null && hide) {
                transaction.hide(current);
            }

            transaction.add(CONTENT_ID, fragment, getFragmentTag(fragment));
            // The first fragment put into an empty frame gets no back-stack entry, so Back cannot
            // remove it; each later child gets an entry named by its class, which
            // clearBackStackToFragment and getPreviousFragment match on.
            if (current != null) {
                transaction.addToBackStack(getFragmentTag(fragment));
            }

            // commitAllowingStateLoss lets this run after the state is saved, at the cost of the
            // change being lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void removeChild(Fragment fragment) {
        if (fragment != null) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            // Pops the top back-stack entry synchronously; when that entry is the one that added
            // this fragment, reversing it shows again the fragment it had hidden.
            mFragmentManager.popBackStackImmediate();
        }
    }

    @Override
    public boolean isFragmentLoaded(@NonNull Fragment fragment) {
        // Only two PageFragments can match: they count as the same page when their path fragments
        // are equal ignoring case, e.g. "Feed" and "feed"; any other fragment type is never
        // treated as loaded.
        boolean result = false;
        Fragment contentFragment = getContentFragment();
        if (contentFragment == null) {
            result = false;
        } else if (fragment instanceof PageFragment && contentFragment instanceof PageFragment) {
            String pageFragmentTag = ((PageFragment) fragment).getPathFragment();
            String contentFragmentTag = ((PageFragment) contentFragment).getPathFragment();
            // The requested page's path fragment must be non-null, since equalsIgnoreCase is
            // called on it.
            result = pageFragmentTag.equalsIgnoreCase(contentFragmentTag);
        }
        return result;
    }

    @Override
    public void popBackStack() {
        // Asynchronous: the pop runs when the fragment manager next executes pending transactions.
        mFragmentManager.popBackStack();
    }

    @Override
    public void clearBackStack() {
        int entityCount = mFragmentManager.getBackStackEntryCount(); // for fragment manager back stack
        if (entityCount > 0) {
            // Popping inclusively from the bottom entry's id removes every entry, leaving only the
            // fragment that was added without one.
            BackStackEntry entry = mFragmentManager.getBackStackEntryAt(0);
            mFragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    @Override
    public void clearBackStackToFragment(String tag) {
        int entityCount = mFragmentManager.getBackStackEntryCount(); // for fragment manager back stack
        // Does nothing for an empty stack or an empty tag.
        if (entityCount <= 0 || TextUtils.isEmpty(tag)) {
            return;
        }

        BackStackEntry prev = null;
        // Walks from the top down; prev is the entry just above the one being checked.
        for (int i = entityCount - 1; i >= 0; i--) {
            BackStackEntry entry = mFragmentManager.getBackStackEntryAt(i);
            // Matching ignores case; everything above the match is popped, so the match ends on
            // top. E.g. with entries A, B, C and tag "a", prev is B, and B and C are popped; if
            // the top entry matches, prev is null and nothing is popped, and if none matches,
            // nothing is popped either.
            if (entry.getName().equalsIgnoreCase(tag)) {
                if (prev != null) {
                    mFragmentManager.popBackStack(prev.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return;
            }

            prev = entry;
        }
    }

    @Override
    public void onBackStackChanged() {
        // A FeedFragment in the frame gets onHiddenChanged on every back-stack change; any other
        // PageFragment gets it only when getPreviousFragment finds nothing and the page does not
        // report isWasHiddenChanged.
        if (!checkFeed()) {
            Fragment parent = getPreviousFragment();
            if (parent == null) {
                Fragment current = getContentFragment();
                if (current != null) {
                    if (current instanceof PageFragment) {
                        PageFragment pageFragment = (PageFragment) current;
                        if (!pageFragment.isWasHiddenChanged()) {
                            current.onHiddenChanged(current.isHidden());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true after re-sending the current hidden state when the content is a FeedFragment,
     * which makes onBackStackChanged skip its other handling.
     */
    private boolean checkFeed() {
        Fragment fragment = getContentFragment();
        if (fragment != null && fragment instanceof FeedFragment) {
            fragment.onHiddenChanged(fragment.isHidden());
            return true;
        }
        return false;
    }

    @Override
    public Fragment getContentFragment() {
        // When several fragments are stacked in the frame, findFragmentById returns the most
        // recently added one, even if it is hidden.
        return mFragmentManager.findFragmentById(R.id.contentFrame);
    }

    @Nullable
    @Override
    public Fragment getFragmentByTag(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    @Nullable
    private String getFragmentTag(Fragment fragment) {
        // E.g. a FeedFragment gets the tag "FeedFragment".
        return (fragment == null) ? null : fragment.getClass().getSimpleName();
    }

    private void updateDrawerState(Fragment fragment) {
        // Only a DrawerMainActivity hosting a BaseFragment is touched; the end-side drawer is
        // unlocked for fragments that declare one, and otherwise closed and locked shut.
        if ((mActivity instanceof DrawerMainActivity) && (fragment instanceof BaseFragment)) {
            DrawerMainActivity activity = (DrawerMainActivity) mActivity;
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (baseFragment.hasRightDrawer()) {
                activity.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
            } else {
                activity.closeDrawer(Gravity.END);
                activity.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
            }
        }
    }

    private void hideKeyboard() {
        // Only a focused EditText triggers hiding; a null focus is rejected by the instanceof
        // check.
        View view = mActivity.getWindow().getCurrentFocus();
        if (view instanceof EditText) {
            KeyboardUtils.hide(view);
        }
    }
}
