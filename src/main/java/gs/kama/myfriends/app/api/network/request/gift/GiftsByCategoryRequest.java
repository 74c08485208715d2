/*
 * Loads one page of gifts in a category, passing the category id with the limit and start point
 * supplied by the query base class, and waits on get() for the list.
 */
package gs.kama.myfriends.app.api.network.request.gift;

import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.api.network.request.BaseQueryRequest;
import gs.kama.myfriends.app.api.network.service.GiftApiService;

public class GiftsByCategoryRequest extends BaseQueryRequest<Gift.List, GiftApiService> {

	private final int mCategoryId;

	public GiftsByCategoryRequest(int categoryId) {
		super(Gift.List.class, GiftApiService.class);

		mCategoryId = categoryId;
	}

	@Override
	public Gift.List loadData() throws Exception {
		return getService().getGiftsByCategory(mCategoryId, getLimit(), getFrom()).get();
	}
}
