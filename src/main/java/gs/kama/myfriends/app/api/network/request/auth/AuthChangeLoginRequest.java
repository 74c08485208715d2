/*
 * Sends a login change for a user id to the auth service and returns the server's Boolean answer.
 * As an update request it also supplies the cache requests to invalidate, which are the profile
 * ones.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.request.BaseUpdateRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

import java.util.List;

public class AuthChangeLoginRequest extends BaseUpdateRequest<Boolean, AuthApiService> {

    private final AuthBody.ValidationLogin body;
    /**
     * Passed as the first argument of changeLogin; the two-argument constructor sets it to false.
     */
    private final Boolean mNeedAuth;

    public AuthChangeLoginRequest(String userId, String login) {
        super(Boolean.class, AuthApiService.class);
        this.body = new AuthBody.ValidationLogin(userId, login);
        this.mNeedAuth = false;
    }

    public AuthChangeLoginRequest(String userId, String login, boolean needAuth) {
        super(Boolean.class, AuthApiService.class);
        this.body = new AuthBody.ValidationLogin(userId, login);
        this.mNeedAuth = needAuth;
    }

    @Override
    public Boolean loadData() throws Exception {
        AuthApiService service = getService();
        return service.changeLogin(mNeedAuth, body).get();
    }

    @Override
    protected List<BaseCachedRequest> getInvalidateCacheRequests() {
        return ProfileRequest.getInvalidateCacheRequest();
    }
}
