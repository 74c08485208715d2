/*
 * Sends a set of profile values to the profile API service's set-values call and returns its
 * Boolean result, listing the self profile request for cache invalidation.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;

import java.util.List;

public class ProfilesRequest extends BaseUpdateRequest<Boolean, ProfileApiService> {

    /**
     * Same ProfileBody.Values type as UpdateProfileRequest, but this class posts it to
     * setProfileValues rather than updateProfileValues.
     */
    private final ProfileBody.Values body;

    public ProfilesRequest(ProfileBody.Values body) {
        super(Boolean.class, ProfileApiService.class);
        this.body = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().setProfileValues(body).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
