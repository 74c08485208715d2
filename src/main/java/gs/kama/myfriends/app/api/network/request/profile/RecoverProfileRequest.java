/*
 * Calls the profile API service's parameterless recover call and returns the Profile it gives
 * back; like the other profile updates, it lists the self profile request for cache invalidation.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;

import java.util.List;

public class RecoverProfileRequest extends BaseUpdateRequest<Profile, ProfileApiService> {

    public RecoverProfileRequest() {
        super(Profile.class, ProfileApiService.class);
    }

    @Override
    public Profile loadData() throws Exception {
        // No body is sent, so every instance makes the same call.
        return getService().recoverProfile().get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
