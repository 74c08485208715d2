/*
 * Sends a gift to a recipient: the constructor stores the recipient id and gift values, and
 * loadData posts them to the gift service and returns the Boolean result after get().
 */
package gs.kama.myfriends.app.api.network.request.gift;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.GiftApiService;
import gs.kama.myfriends.app.api.network.service.body.GiftBody;

public class GiftPresentRequest extends BaseRequest<Boolean, GiftApiService> {

	private final String mRecipientId;
	private final GiftBody.Values body;

	public GiftPresentRequest(String recipientId, GiftBody.Values giftValues) {
		super(Boolean.class, GiftApiService.class);

		mRecipientId = recipientId;
		body = giftValues;
	}

	@Override
	public Boolean loadData() throws Exception {
		return getService().presentGift(mRecipientId, body).get();
	}
}
