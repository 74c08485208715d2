/*
 * A contract for whatever hosts the app's fragments. It covers replacing the main content and
 * adding child fragments, with flags for animation, forced reload and hiding the previous
 * fragment. It also covers popping or clearing the back stack down to a tagged fragment, looking
 * fragments up, toggling the drawer and showing dialogs. What each flag does is decided by the
 * implementing class.
 */
package gs.kama.myfriends.app.util;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import gs.kama.myfriends.app.ui.dialog.BaseDialogFragment;

/**
 * Методы для навигации между фрагментами в приложении
 */
public interface Navigation
{
	void replace(Fragment fragment, boolean animate);

	void replace(Fragment fragment);

	void addChild(Fragment fragment);

	void addChild(Fragment fragment, boolean animate);

	void addChild(Fragment child, boolean animate, boolean forceReload);

	void addChild(Fragment child, boolean animate, boolean forceReload, boolean hidePrevious);

	void popBackStack();

	void clearBackStack();

	void clearBackStackToFragment(String tag);

	void removeChild(Fragment fragment);

	boolean isFragmentLoaded(Fragment fragment);

	/**
	 * This lookup and the two below are annotated as nullable, so callers must check the result
	 * before using it.
	 */
	@Nullable
	Fragment getContentFragment();

	@Nullable
	Fragment getFragmentByTag(String tag);

	@Nullable
	Fragment getPreviousFragment();

	void setDrawerEnabled(boolean enabled);

	void showDialog(BaseDialogFragment dialog);

	void showDialogGlobal(BaseDialogFragment dialog);

}
