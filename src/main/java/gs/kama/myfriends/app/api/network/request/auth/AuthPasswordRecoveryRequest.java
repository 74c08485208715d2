/*
 * Starts password recovery for a login by sending it in a body to the auth service, and returns
 * the server's Boolean answer.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

public class AuthPasswordRecoveryRequest extends BaseRequest<Boolean, AuthApiService> {
    private final AuthBody.Login mBody;

    public AuthPasswordRecoveryRequest(String login) {
        super(Boolean.class, AuthApiService.class);
        this.mBody = new AuthBody.Login(login);
    }

    @Override
    public Boolean loadData() throws Exception {
        AuthApiService service = getService();
        return service.passwordRecovery(mBody).get();
    }
}
