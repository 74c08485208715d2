/*
 * Asks the subscription service to follow the user with the given id and returns the Boolean
 * result it reports.
 */
package gs.kama.myfriends.app.api.network.request.subscription;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.SubscriptionApiService;

public class FollowRequest extends BaseRequest<Boolean, SubscriptionApiService> {

    private final String mUserId;

    public FollowRequest(String userId) {
        super(Boolean.class, SubscriptionApiService.class);
        mUserId = userId;
    }

    @Override
    public Boolean loadData() throws Exception {
        // The user id is forwarded unchanged, and a null id is passed as null.
        return getService().follow(mUserId).get();
    }
}
