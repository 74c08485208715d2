/*
 * Sends a user id and check code to the auth service for validation and returns its Boolean
 * answer. As an update request it also supplies cache requests to invalidate.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

import java.util.List;

public class AuthValidateRequest extends BaseUpdateRequest<Boolean, AuthApiService> {

    private final AuthBody.ValidationCode body;

    public AuthValidateRequest(String userId, String checkCode) {
        super(Boolean.class, AuthApiService.class);
        this.body = new AuthBody.ValidationCode(userId, checkCode);
    }

    @Override
    public Boolean loadData() throws Exception {
        AuthApiService service = getService();
        return service.validate(body).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        // Returns ProfileRequest's invalidation list, the same one AuthChangeLoginRequest returns,
        // so both updates mark the same cached requests.
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
