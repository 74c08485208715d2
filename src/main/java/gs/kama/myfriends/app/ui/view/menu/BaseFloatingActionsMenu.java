/*
 * Floating action menu base that, once bound to a page fragment, tints the page containers and
 * status bar while expanded and restores them when collapsed. setupViewParams must run first: it
 * stores the fragment's activity and the item click listener, finds the two container views in the
 * fragment's view, installs the expand and collapse listener, and then calls the subclass's
 * addButtons, which builds buttons through addFAButton. A listener given to
 * setOnExternalMenuListener is told after the internal handling is done. While the menu is
 * expanded, tapping either container collapses it.
 */
package gs.kama.myfriends.app.ui.view.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.floatingactions.FloatingActionButton;
import gs.kama.myfriends.app.ui.view.floatingactions.FloatingActionsMenu;
import gs.kama.myfriends.app.util.ArgbEvaluator;

public abstract class BaseFloatingActionsMenu extends FloatingActionsMenu
{
	/**
	 * Called at the end of setupViewParams, after mActivity and the item listener are set, so
	 * subclasses can build buttons with addFAButton.
	 */
	protected abstract void addButtons();
	/**
	 * The id is looked up inside the fragment's view; if it is not found, the container stays null
	 * and setupContainers skips it.
	 */
	protected abstract int getMenuContainerViewId();

	private OnClickListener mItemOnClickListener;
	private OnFloatingActionsMenuUpdateListener mExternalMenuListener;
	private FragmentActivity mActivity;
	private View mMenuContainerView;
	private View mEmptyToolbarContainerView;
	/**
	 * 0 means the colour has not been read yet, so a status bar colour that really is 0 is read
	 * again on every call.
	 */
	private int mStatusBarColor;

	public BaseFloatingActionsMenu(Context context) {
		this(context, null);
	}

	public BaseFloatingActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseFloatingActionsMenu(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private int getEmptyToolbarContainerViewId()
	{
		return R.id.empty_toolbar_container;
	}

	public void setOnExternalMenuListener(OnFloatingActionsMenuUpdateListener menuListener)
	{
		this.mExternalMenuListener = menuListener;
	}

	/**
	 * With a null fragment nothing happens: no activity is stored, no listener is installed and no
	 * buttons are added. Expanding, collapsing and addFAButton all use mActivity, so this must run
	 * with a fragment first.
	 */
	public void setupViewParams(Fragment pageFragment, OnClickListener onClickListener)
	{
		if (pageFragment != null)
		{
			final View pageFragmentView = pageFragment.getView();

			mActivity = pageFragment.getActivity();
			mItemOnClickListener = onClickListener;

			// If the fragment has no view yet, neither container is looked up, and expanding then
			// only changes the status bar.
			if (pageFragmentView != null)
			{
				mEmptyToolbarContainerView = pageFragmentView.findViewById(getEmptyToolbarContainerViewId());
				mMenuContainerView = pageFragmentView.findViewById(getMenuContainerViewId());
			}

			setOnFloatingActionsMenuUpdateListener(new OnFloatingActionsMenuUpdateListener()
			{
				@Override
				public void onMenuExpanded()
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						Window window = mActivity.getWindow();
						window.setStatusBarColor(getStatusBarColorTransparent());
					}
					// Tinting both containers and making them clickable turns any tap outside the
					// buttons into a collapse.
					setupContainers(getResources().getColor(R.color.white_translucent), new OnClickListener() {
						@Override
						public void onClick(View v) {
							collapse();
						}
					});
					if (mExternalMenuListener != null)
						mExternalMenuListener.onMenuExpanded();
				}

				@Override
				public void onMenuCollapsed()
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						Window window = mActivity.getWindow();
						window.setStatusBarColor(getStatusBarColor());
					}

					// Colour 0 is fully transparent, and a null listener turns clickability off,
					// so touches reach the page again.
					setupContainers(0, null);
					if (mExternalMenuListener != null)
						mExternalMenuListener.onMenuCollapsed();
				}
			});
			addButtons();
		}
	}

	private void setupContainers(int backgroundColor, OnClickListener onClickListener) {
		if (mMenuContainerView != null)
		{
			mMenuContainerView.setBackgroundColor(backgroundColor);
			mMenuContainerView.setOnClickListener(onClickListener);
			mMenuContainerView.setClickable(onClickListener != null);
		}
		if (mEmptyToolbarContainerView != null)
		{
			mEmptyToolbarContainerView.setBackgroundColor(backgroundColor);
			mEmptyToolbarContainerView.setOnClickListener(onClickListener);
			mEmptyToolbarContainerView.setClickable(onClickListener != null);
		}
	}

	public String getLocalizedText(String localizationKey)
	{
		return Localization.getString(localizationKey);
	}

	protected FloatingActionButton addFAButton(int iconDrawableResId, String title, int colorRes)
	{
		FloatingActionButton action = new FloatingActionButton(mActivity);
		action.setSize(1);
		action.setIconDrawable(getResources().getDrawable(iconDrawableResId));
		action.setTitle(title);
		action.setColorNormalResId(colorRes);
		action.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps while collapsed are ignored. When expanded, the menu collapses first and
				// then passes the tapped view, whose tag the subclass set, to the item listener.
				if (isExpanded())
				{
					collapse();
					if (mItemOnClickListener != null)
						mItemOnClickListener.onClick(view);
				}
			}
		});
		addButton(action);
		return action;
	}

	protected int getStatusBarColorTransparent()
	{
		ArgbEvaluator evaluator = ArgbEvaluator.getNewInstance();
		// Asks ArgbEvaluator for the colour at fraction 0.8 between the saved status bar colour
		// and the translucent white overlay.
		Integer colorTransparent = (Integer) evaluator.evaluate(0.8f, getStatusBarColor(), getResources().getColor(R.color.white_translucent));
		return colorTransparent;
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected int getStatusBarColor()
	{
		// The first call comes from onMenuExpanded through getStatusBarColorTransparent, before
		// the colour is changed, so the original colour is cached and onMenuCollapsed can restore
		// it. Below Lollipop the value stays 0.
		if (mStatusBarColor == 0)
		{
			Window window = mActivity.getWindow();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				mStatusBarColor = window.getStatusBarColor();
			}
		}
		return mStatusBarColor;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		super.onRestoreInstanceState(state);
		// The menu is collapsed after every state restore, whatever state was saved.
		collapse();
	}
}
