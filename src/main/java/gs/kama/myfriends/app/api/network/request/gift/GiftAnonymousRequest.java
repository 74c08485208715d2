/*
 * Calls the gift service's giftAnonymous endpoint with a gift id and returns its Boolean result,
 * blocking on get() in loadData.
 */
package gs.kama.myfriends.app.api.network.request.gift;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.GiftApiService;

public class GiftAnonymousRequest extends BaseRequest<Boolean, GiftApiService> {

	private long mGiftId;

	public GiftAnonymousRequest(long giftId) {
		super(Boolean.class, GiftApiService.class);

		mGiftId = giftId;
	}

	@Override
	public Boolean loadData() throws Exception {
		return getService().giftAnonymous(mGiftId).get();
	}
}
