/*
 * Checks a code for a login with the auth service and returns its Boolean answer. As in the
 * password change request, the login goes as a separate argument and only the code goes in the
 * body.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

public class AuthPasswordValidationRequest extends BaseRequest<Boolean, AuthApiService> {

    private final String mLogin;
    private final AuthBody.Code mBody;

    public AuthPasswordValidationRequest(String login, String code) {
        super(Boolean.class, AuthApiService.class);
        this.mLogin = login;
        this.mBody = new AuthBody.Code(code);
    }

    @Override
    public Boolean loadData() throws Exception {
        AuthApiService service = getService();
        return service.passwordValidate(mLogin, mBody).get();
    }
}
