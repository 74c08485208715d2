package gs.kama.myfriends.app.api.network.request.wish;

import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.request.BaseQueryRequest;
import gs.kama.myfriends.app.api.network.service.WishApiService;

/**
 * Pages through the wishes of one expiration type, from the id of the last loaded wish; a from
 * of 0 (or none) asks for the first page.
 */
public class WishRequest extends BaseQueryRequest<WishWrapper.List, WishApiService> {

    private final int mExpirationType;

    public WishRequest(int expirationType) {
        super(WishWrapper.List.class, WishApiService.class);
        mExpirationType = expirationType;
    }

    @Override
    public WishWrapper.List loadData() throws Exception {
        Long from = getFrom();
        if (from != null && from == 0L) {
            from = null;
        }
        return getService().getWishes(from, getLimit(), mExpirationType).get();
    }
}
