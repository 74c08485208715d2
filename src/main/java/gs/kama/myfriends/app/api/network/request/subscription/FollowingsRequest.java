/*
 * Loads one page of the users a given user follows and caches it as FOLLOWING rows through the
 * shared friends base.
 */
package gs.kama.myfriends.app.api.network.request.subscription;

import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.service.SubscriptionApiService;

public class FollowingsRequest extends BaseFriendsRequest {

    public FollowingsRequest(String userId) {
        super(userId);
    }

    @Override
    public SubscribedProfile.Type getType() {
        return SubscribedProfile.Type.FOLLOWING;
    }

    @Override
    public SubscribedProfile.List loadData() throws Exception {
        // Uses the same arguments as the followers call, in the same order: user id, from, limit,
        // prefix.
        return getService().getFollowings(getUserId(), getFrom(), getLimit(), getPrefix()).get();
    }
}
