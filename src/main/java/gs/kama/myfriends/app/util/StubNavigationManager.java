/*
 * No-op Navigation. Every query returns null or false and every action does nothing, so it can
 * stand in wherever a Navigation is required but nothing should navigate.
 */
package gs.kama.myfriends.app.util;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;

public final class StubNavigationManager implements Navigation {

    @Override
    public Fragment getContentFragment() {
        return null;
    }

    @Nullable
    @Override
    public Fragment getFragmentByTag(String tag) {
        return null;
    }

    @Override
    public void showDialog(BaseDialogFragment dialog) {

    }

    @Override
    public void showDialogGlobal(BaseDialogFragment dialog) {

    }

    @Override
    public void setDrawerEnabled(final boolean enabled) {

    }

    @Override
    public Fragment getPreviousFragment() {
        return null;
    }

    @Override
    public void replace(Fragment toFragment) {

    }

    @Override
    public void replace(Fragment toFragment, boolean addToBackStack) {

    }

    @Override
    public void addChild(Fragment fragment) {

    }

    @Override
    public void addChild(Fragment fragment, boolean addToBackStack) {

    }

    @Override
    public void addChild(final Fragment fragment, final boolean addToBackStack, final boolean force) {

    }

    @Override
    public void addChild(final Fragment fragment, final boolean addToBackStack, final boolean hideAllTags,
                         final boolean hideTag) {

    }

    @Override
    public void removeChild(Fragment fragment) {

    }

    /**
     * Always false, so callers treat every fragment as not loaded.
     */
    @Override
    public boolean isFragmentLoaded(Fragment fragment) {
        return false;
    }

    @Override
    public void popBackStack() {

    }

    @Override
    public void clearBackStack() {

    }

    @Override
    public void clearBackStackToFragment(String tag) {

    }
}
