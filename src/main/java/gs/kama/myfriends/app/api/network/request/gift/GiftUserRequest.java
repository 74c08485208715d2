/*
 * Loads one page of a user's gifts; the limit and start point come from the query base class
 * through getLimit and getFrom, so paging must be set there before loadData runs.
 */
package gs.kama.myfriends.app.api.network.request.gift;

import gs.kama.myfriends.app.api.model.gift.GiftUser;
import gs.kama.myfriends.app.api.network.request.BaseQueryRequest;
import gs.kama.myfriends.app.api.network.service.GiftApiService;

public class GiftUserRequest extends BaseQueryRequest<GiftUser.List, GiftApiService> {

	private final String mUserId;

	public GiftUserRequest(String userId) {
		super(GiftUser.List.class, GiftApiService.class);

		mUserId = userId;
	}

	@Override
	public GiftUser.List loadData() throws Exception {
		return getService().getGiftUser(mUserId, getLimit(), getFrom()).get();
	}
}
