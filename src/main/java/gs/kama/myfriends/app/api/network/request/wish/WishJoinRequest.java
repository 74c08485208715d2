/*
 * Joins another user's wish through the join call, passing the id fixed at construction and
 * returning the Boolean reply.
 */
package gs.kama.myfriends.app.api.network.request.wish;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.WishApiService;

/**
 * Replies to (joins) another user's wish.
 */
public class WishJoinRequest extends BaseRequest<Boolean, WishApiService> {

    private final long mWishId;

    public WishJoinRequest(long wishId) {
        super(Boolean.class, WishApiService.class);
        mWishId = wishId;
    }

    @Override
    public Boolean loadData() throws Exception {
        // get() throws instead of returning when the reply carries errors.
        return getService().setWishJoin(mWishId).get();
    }
}
