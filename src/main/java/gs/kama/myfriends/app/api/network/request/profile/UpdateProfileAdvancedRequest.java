/*
 * Posts advanced profile values to the profile API service and returns its Boolean result; as an
 * update request it lists the self profile request for cache invalidation.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;
import gs.kama.myfriends.app.api.network.service.body.ProfileAdvancedBody;

import java.util.List;

public class UpdateProfileAdvancedRequest extends BaseUpdateRequest<Boolean, ProfileApiService> {

    private final ProfileAdvancedBody.Values mBody;

    public UpdateProfileAdvancedRequest(ProfileAdvancedBody.Values body) {
        super(Boolean.class, ProfileApiService.class);
        mBody = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().updateProfileAdvancedValues(mBody).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        // Only the "profiles.<current id>" key is listed; the "advanced_options" entry kept by
        // ProfileAdvancedOptionsRequest is not among them.
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
