/*
 * Sends the entered wish values to the create call and returns the server's Boolean reply.
 */
package gs.kama.myfriends.app.api.network.request.wish;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.WishApiService;
import gs.kama.myfriends.app.api.network.service.body.WishBody;

/**
 * Creates a wish from the values the user entered.
 */
public class WishAddRequest extends BaseRequest<Boolean, WishApiService> {

    private final WishBody.Values mBody;

    public WishAddRequest(WishBody.Values body) {
        super(Boolean.class, WishApiService.class);
        // Only the reference is kept, so edits to the same Values object before loadData runs
        // reach the request.
        mBody = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().createWish(mBody).get();
    }
}
