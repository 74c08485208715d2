/*
 * Wraps a Profile.Properties object in a properties body and sends it to the profile API service's
 * update-properties call, returning a Boolean. Like the other profile updates, it lists the self
 * profile request for cache invalidation.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;
import gs.kama.myfriends.app.api.network.service.body.ProfilePropertiesBody;

import java.util.List;

public class UpdatePropertiesRequest extends BaseUpdateRequest<Boolean, ProfileApiService> {

    private final ProfilePropertiesBody.Values mBody;

    public UpdatePropertiesRequest(Profile.Properties properties) {
        super(Boolean.class, ProfileApiService.class);
        // Wrapping happens once in the constructor, so loadData only sends the prepared body.
        mBody = new ProfilePropertiesBody.Values(properties);
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().updateProperties(mBody).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
