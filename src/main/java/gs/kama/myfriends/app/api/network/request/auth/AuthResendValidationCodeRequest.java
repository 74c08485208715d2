/*
 * Asks the auth service to resend a validation code for a user id and login, optionally by voice,
 * and returns its Boolean answer.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

public class AuthResendValidationCodeRequest extends BaseRequest<Boolean, AuthApiService> {

    private final AuthBody.ValidationLogin body;

    public AuthResendValidationCodeRequest(String userId, String login) {
        this(userId, login, false);
    }

    public AuthResendValidationCodeRequest(String userId, String login, boolean byVoice) {
        super(Boolean.class, AuthApiService.class);
        this.body = new AuthBody.ValidationLogin(userId, login);

        // setByVoice is only called for true, so the two-argument constructor leaves the body's
        // voice setting as AuthBody sets it.
        if (byVoice) {
            this.body.setByVoice(true);
        }
    }

    @Override
    public Boolean loadData() throws Exception {
        AuthApiService service = getService();
        return service.resendValidationCode(body).get();
    }
}
