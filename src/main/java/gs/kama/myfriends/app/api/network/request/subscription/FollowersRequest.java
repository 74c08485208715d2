/*
 * Loads one page of a user's followers and caches it as FOLLOWER rows through the shared friends
 * base.
 */
package gs.kama.myfriends.app.api.network.request.subscription;

import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.service.SubscriptionApiService;

public class FollowersRequest extends BaseFriendsRequest {

    public FollowersRequest(String userId) {
        super(userId);
    }

    @Override
    public SubscribedProfile.Type getType() {
        return SubscribedProfile.Type.FOLLOWER;
    }

    @Override
    public SubscribedProfile.List loadData() throws Exception {
        // Paging comes from the inherited from and limit values (limit defaults to 50). The prefix
        // is sent as the fourth argument.
        return getService().getFollowers(getUserId(), getFrom(), getLimit(), getPrefix()).get();
    }
}
