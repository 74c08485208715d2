/*
 * Asks the subscription service to unfollow the user with the given id and returns the Boolean
 * result it reports.
 */
package gs.kama.myfriends.app.api.network.request.subscription;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.SubscriptionApiService;

public class UnfollowRequest extends BaseRequest<Boolean, SubscriptionApiService> {

    private final String mUserId;

    public UnfollowRequest(String userId) {
        super(Boolean.class, SubscriptionApiService.class);
        mUserId = userId;
    }

    @Override
    public Boolean loadData() throws Exception {
        // This mirrors FollowRequest and differs only in the service method it calls.
        return getService().unfollow(mUserId).get();
    }
}
