/*
 * Sets a new password for a login by sending a code and two password entries to the auth service,
 * and returns its Boolean answer.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

public class AuthPasswordChangeRequest extends BaseRequest<Boolean, AuthApiService> {
    private final String mLogin;
    /**
     * The login is passed as a separate argument outside this body. Nothing here checks that the
     * new and confirm passwords match.
     */
    private final AuthBody.NewPassword mBody;

    public AuthPasswordChangeRequest(String login, String code, String newPassword, String confirmPassword) {
        super(Boolean.class, AuthApiService.class);
        this.mLogin = login;
        mBody = new AuthBody.NewPassword(code, newPassword, confirmPassword);
    }

    @Override
    public Boolean loadData() throws Exception {
        AuthApiService service = getService();
        return service.passwordChange(mLogin, mBody).get();
    }
}
