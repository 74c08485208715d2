/*
 * Floating actions menu with one button for each wish type in the app metadata. Each button takes
 * its icon and colour from WishType.getResourceWishType, looked up by type id, and its title from
 * the type's localized create option. It carries the WishType itself as its tag for the click
 * listener.
 */
package gs.kama.myfriends.app.ui.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;

import java.util.List;

public class WishTypeMenuView extends BaseFloatingActionsMenu
{
	public WishTypeMenuView(Context context) {
		this(context, null);
	}

	public WishTypeMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WishTypeMenuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getMenuContainerViewId() {
		return R.id.wish_type_container;
	}

	@Override
	protected int getFabActionsSpacingRes() {
		return R.dimen.fab_actions_spacing_wishes;
	}

	@Override
	protected void addButtons()
	{
		// The buttons follow the order of the metadata list; an empty list gives a menu with no
		// buttons.
		List<WishType> wishTypes = App.getMetadata().getWishTypes();
		for (WishType wishType : wishTypes)
		{
			WishTypeResourceData wishTypeRes = WishType.getResourceWishType(wishType.getId());
			View itemMenu= addFAButton(wishTypeRes.getIconResId(), wishType.getWishTypeCreateOptionLocalized(), wishTypeRes.getColorResId());
			// The tag is the whole WishType, not its id, so the listener gets the full object.
			itemMenu.setTag(wishType);
		}
	}
}
