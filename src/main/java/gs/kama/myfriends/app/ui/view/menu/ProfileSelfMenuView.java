/*
 * Floating actions menu for the user's own profile with photo, wish and gift buttons. Each button
 * is tagged with a ProfileMenuItem, so the click listener given to setupViewParams can tell the
 * buttons apart through view.getTag().
 */
package gs.kama.myfriends.app.ui.view.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import gs.kama.myfriends.app.R;

public class ProfileSelfMenuView extends BaseFloatingActionsMenu
{
	/**
	 * These values are used only as button tags. The order of the values does not set the order of
	 * the buttons.
	 */
	public enum ProfileMenuItem
	{
		GIFT, WISH, PHOTO
	}

	public ProfileSelfMenuView(Context context) {
		this(context, null);
	}

	public ProfileSelfMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProfileSelfMenuView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected int getFabActionsSpacingRes() {
		// Spacing resource for this menu, separate from the one WishTypeMenuView uses.
		return R.dimen.fab_actions_spacing_profile;
	}

	@Override
	protected int getMenuContainerViewId() {
		return R.id.profile_self_menu_container;
	}

	@Override
	protected void addButtons()
	{
		// The buttons are added in the order photo, wish, gift, each with its own localized title
		// and colour.
		View itemPhoto = addFAButton(R.drawable.ic_photo_white, getLocalizedText("$profile.makePhoto"), R.color.fab_blue_normal);
		itemPhoto.setTag(ProfileMenuItem.PHOTO);
		View itemWish = addFAButton(R.drawable.ic_message, getLocalizedText("$wish.buttonCreate"), R.color.fab_wish_normal);
		itemWish.setTag(ProfileMenuItem.WISH);
		View itemGift = addFAButton(R.drawable.ic_gift, getLocalizedText("$profileHeader.buttonGiveTheGift"), R.color.fab_pink_normal_action);
		itemGift.setTag(ProfileMenuItem.GIFT);
	}
}
