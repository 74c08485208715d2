/*
 * Loads one page of a user's friends and caches it as FRIEND rows through the shared friends base.
 */
package gs.kama.myfriends.app.api.network.request.subscription;

import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.service.SubscriptionApiService;

public class FriendsRequest extends BaseFriendsRequest {

    public FriendsRequest(String userId) {
        super(userId);
    }

    @Override
    public SubscribedProfile.Type getType() {
        return SubscribedProfile.Type.FRIEND;
    }

    @Override
    public SubscribedProfile.List loadData() throws Exception {
        // Uses the inherited paging and prefix values, so setPrefix must be called before loading
        // to get a filtered page.
        return getService().getFriends(getUserId(), getFrom(), getLimit(), getPrefix()).get();
    }
}
