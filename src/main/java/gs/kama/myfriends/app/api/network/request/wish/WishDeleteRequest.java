/*
 * Deletes a wish by id; the id is fixed at construction and passed to the delete call when the
 * request runs.
 */
package gs.kama.myfriends.app.api.network.request.wish;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.WishApiService;

/**
 * Deletes one of the current user's wishes by its id.
 */
public class WishDeleteRequest extends BaseRequest<Boolean, WishApiService> {

    private final long mWishId;

    public WishDeleteRequest(long wishId) {
        super(Boolean.class, WishApiService.class);
        mWishId = wishId;
    }

    @Override
    public Boolean loadData() throws Exception {
        // Reply errors come out of get() as an unchecked exception.
        return getService().deleteWish(mWishId).get();
    }
}
