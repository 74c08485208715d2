/*
 * Fetches an auth token from the auth service. The request has no body and no fields, so every
 * instance makes the same call.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.model.AuthToken;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;

public class AuthTokenRequest extends BaseRequest<AuthToken, AuthApiService> {

    public AuthTokenRequest() {
        super(AuthToken.class, AuthApiService.class);
    }

    @Override
    public AuthToken loadData() throws Exception {
        AuthApiService service = getService();
        return service.getAuthToken().get();
    }
}
