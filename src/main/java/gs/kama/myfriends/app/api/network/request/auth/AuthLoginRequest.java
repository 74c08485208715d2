/*
 * Logs in with a login and password through the auth service and returns the user, with the
 * current auth cookie and the sent password attached. On success that user's id becomes the
 * current account id. On any failure the current id is cleared and the exception is rethrown.
 * Subclasses change only the server call, by overriding getUserFromApi.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.network.http.CookieHelper;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;
import gs.kama.myfriends.app.util.AccountUtils;

public class AuthLoginRequest extends BaseRequest<User, AuthApiService> {

    private final AuthBody.LoginPassword requestBody;

    public AuthLoginRequest(String login, String password) {
        super(User.class, AuthApiService.class);
        requestBody = new AuthBody.LoginPassword(login, password);
    }

    @Override
    public User loadData() throws Exception {
        try {
            User user = getUserFromApi();
            // The cookie comes from the shared cookie helper after the server call, not from the
            // returned user object.
            user.setAuthCookie(CookieHelper.getAuthCookie());
            user.setPassword(getRequestBody().getPassword());
            AccountUtils.setCurrentUserId(user.getId());

            return user;
        } catch (Exception e) {
            // Clearing the id here means a failed login never leaves an earlier user marked as
            // current.
            AccountUtils.setCurrentUserId(null);
            throw e;
        }

    }

    protected AuthBody.LoginPassword getRequestBody() {
        return requestBody;
    }

    /**
     * This is the overridable step; AuthRegisterRequest replaces it and keeps the body, cookie and
     * current-id handling.
     */
    protected User getUserFromApi() {
        AuthApiService service = getService();
        return service.login(getRequestBody()).get();
    }
}
