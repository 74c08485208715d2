/*
 * Registers an account rather than logging in by swapping only the server call. The cookie,
 * password and current-user handling of AuthLoginRequest.loadData still apply.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.network.service.AuthApiService;

public class AuthRegisterRequest extends AuthLoginRequest {

    public AuthRegisterRequest(String login, String password) {
        super(login, password);
    }

    @Override
    protected User getUserFromApi() {
        AuthApiService service = getService();
        return service.register(getRequestBody()).get();
    }
}
