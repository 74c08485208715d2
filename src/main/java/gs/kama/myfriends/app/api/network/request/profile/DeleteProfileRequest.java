/*
 * Sends a profile-deletion body through the profile API service and returns the Profile it gives
 * back. As an update request it also returns the signed-in user's profile request, so that cache
 * entry is listed for invalidation.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.model.profile.DeleteProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;

import java.util.List;

public class DeleteProfileRequest extends BaseUpdateRequest<Profile, ProfileApiService> {

    private final DeleteProfile mBody;

    public DeleteProfileRequest(DeleteProfile body) {
        super(Profile.class, ProfileApiService.class);
        mBody = body;
    }

    @Override
    public Profile loadData() throws Exception {
        return getService().deleteProfile(mBody).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        // Reuses ProfileRequest's shared list, so deleting invalidates the same "profiles.<current
        // id>" key as every other profile update here.
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
