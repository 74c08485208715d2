/*
 * Fetches the list of gift categories from the gift service, taking no parameters and blocking on
 * get() in loadData for the result.
 */
package gs.kama.myfriends.app.api.network.request.gift;

import gs.kama.myfriends.app.api.model.gift.GiftCategory;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.GiftApiService;

public class GiftCategoryRequest extends BaseRequest<GiftCategory.List, GiftApiService> {

	public GiftCategoryRequest() {
		super(GiftCategory.List.class, GiftApiService.class);
	}

	@Override
	public GiftCategory.List loadData() throws Exception {
		return getService().getGiftCategories().get();
	}
}
