/*
 * Popup actions menu for a gift entry that offers one anonymous action when a GiftUser is set.
 * Choosing the action opens a confirmation dialog. On OK, GiftAnonymousRequest goes out through
 * the SpiceManagerHelper. On success a GiftAnonymousEvent is posted on the default EventBus; on
 * failure an error dialog is shown. setGiftUser and setSpiceManagerHelper must both be called
 * before the action can be chosen, because the request reads both fields.
 */
package gs.kama.myfriends.app.ui.view.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;

import com.alertdialogpro.AlertDialogPro;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.adapter.PostActionsAdapter;
import gs.kama.myfriends.app.api.model.gift.GiftUser;
import gs.kama.myfriends.app.api.network.request.gift.GiftAnonymousRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftUserPopupActionsMenu extends PopupActionsMenu
{
	private SpiceManagerHelper mSpiceManagerHelper;
	private GiftUser mGiftUser;

	public GiftUserPopupActionsMenu(Context context) {
		super(context);
	}

	public GiftUserPopupActionsMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GiftUserPopupActionsMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(21)
	public GiftUserPopupActionsMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void setSpiceManagerHelper(SpiceManagerHelper spiceManagerHelper)
	{
		this.mSpiceManagerHelper = spiceManagerHelper;
	}

	public void setGiftUser(GiftUser giftUser)
	{
		this.mGiftUser = giftUser;
	}

	@Override
	protected List<PostActionsAdapter.PostActionItem> getActions() {
		List<PostActionsAdapter.PostActionItem> actions = new ArrayList<PostActionsAdapter.PostActionItem>();
		if (mGiftUser != null)
		{
			actions.add(PostActionsAdapter.PostActionItem.ANONYMOUS);
		}
		return actions;
	}

	@Override
	protected OnItemPopupMenuClickListener getOnItemPopupMenuClickListener() {
		return new OnItemPopupMenuClickListener() {
			@Override
			public void onItemPopupMenuClick(PostActionsAdapter.PostActionItem itemMenu) {
				// Only ANONYMOUS is handled; any other item falls through to default and is
				// ignored.
				switch (itemMenu)
				{
					case ANONYMOUS:
					{
						// The text comes from Localization keys. Cancel has a null listener, so it
						// only dismisses the dialog and sends no request.
						AlertDialogPro.Builder dialog = new AlertDialogPro.Builder(getContext());
						dialog.setMessage(Localization.getString("$giftElement.confirmAnonymous"))
								.setPositiveButton(Localization.getString("$controls.ok"), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setupAnonymousGift();
							}
						})
								.setNegativeButton(Localization.getString("$controls.cancel"), null)
								.show();
						break;
					}
					default:
						break;
				}
			}
		};
	}

	/**
	 * The request takes the gift user's id. It reads mGiftUser when OK is pressed, not when the
	 * menu was built, so a later setGiftUser call changes which gift is sent.
	 */
	private void setupAnonymousGift() {
		GiftAnonymousRequest request = new GiftAnonymousRequest(mGiftUser.getId());
		mSpiceManagerHelper.executeRequest(request, new RequestListener<Boolean>() {
			@Override
			public void onRequestSuccess(Boolean aBoolean) {

				// The event carries the same GiftUser object that was passed to setGiftUser.
				EventBus.getDefault().post(new GiftEvent.GiftAnonymousEvent(mGiftUser));
			}

			@Override
			public void onRequestFailure(SpiceException e) {
				// On failure the error is shown and no event is posted.
				DialogUtils.showError(getContext(), e);
			}
		});
	}
}
