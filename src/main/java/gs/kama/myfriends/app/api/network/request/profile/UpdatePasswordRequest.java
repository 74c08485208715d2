/*
 * Sends a password body to the profile API service and returns the Boolean result; it extends the
 * plain base request, so no cached profile is listed for invalidation.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import gs.kama.myfriends.app.api.model.Password;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;

public class UpdatePasswordRequest extends BaseRequest<Boolean, ProfileApiService> {

    private final Password mBody;

    public UpdatePasswordRequest(Password body) {
        super(Boolean.class, ProfileApiService.class);
        mBody = body;
    }

    @Override
    public Boolean loadData() throws Exception {
        return getService().updatePassword(mBody).get();
    }

}
