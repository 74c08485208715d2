/*
 * Posts profile values to the profile API service's update call and returns a Boolean, listing the
 * self profile request as the cache entry to invalidate.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;

import java.util.List;

public class UpdateProfileRequest extends BaseUpdateRequest<Boolean, ProfileApiService> {

    private final ProfileBody.Values mBody;

    public UpdateProfileRequest(ProfileBody.Values body) {
        super(Boolean.class, ProfileApiService.class);
        mBody = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        // Same body type as ProfilesRequest, but this goes through updateProfileValues rather than
        // setProfileValues.
        return getService().updateProfileValues(mBody).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
