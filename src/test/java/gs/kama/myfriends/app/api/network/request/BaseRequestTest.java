package gs.kama.myfriends.app.api.network.request;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.exception.ServiceNoAuthorizedException;
import gs.kama.myfriends.app.api.network.http.CookieHelper;
import gs.kama.myfriends.app.api.network.request.common.MetadataRequest;
import gs.kama.myfriends.app.api.network.request.user.UserBanRequest;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.api.network.service.CommonApiService;
import gs.kama.myfriends.app.api.network.service.UserApiService;
import gs.kama.myfriends.app.util.ExceptionFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * What every request does when the server refuses it: a new CSRF token, a reopened session, or
 * the server's errors passed on.
 */
public class BaseRequestTest extends StandInTest {

    private NetworkService mService;

    @Before
    public void setUpService() {
        // setupService creates the service and runs its onCreate, so its Retrofit services can be
        // asked for.
        mService = Robolectric.setupService(NetworkService.class);
    }

    /**
     * Wires the request by hand to both the spice service and the Retrofit service and runs it on
     * the test thread. Results and exceptions therefore come back directly rather than through a
     * listener, and the method returns what the ban call returns.
     */
    private boolean ban(String userId) throws Exception {
        UserBanRequest request = new UserBanRequest(userId, true);
        request.setSpiceService(mService);
        request.setService(mService.getRetrofitService(UserApiService.class));
        return request.loadDataFromNetwork();
    }

    @Test
    public void expiredCsrfTokenIsRenewedAndTheCallRetried() throws Exception {
        String other = server.getState().addUser("ola.csrf@example.com", "secret1", "Ola", "FEMALE");
        server.getState().addUser("bo.csrf@example.com", "secret1", "Bo", "MALE");
        signIn("bo.csrf@example.com", "secret1");
        // The auth cookie is kept so the test can prove afterwards that the retry reused this
        // session instead of signing in again.
        String session = CookieHelper.getAuthCookie();
        server.getState().expireCsrfTokens();
        assertTrue(ban(other));
        assertEquals("The session was reopened instead", session, CookieHelper.getAuthCookie());
    }

    @Test
    public void endedSessionIsReopenedWithTheStoredAccount() throws Exception {
        String other = server.getState().addUser("ola.session@example.com", "secret1", "Ola", "FEMALE");
        server.getState().addUser("bo.session@example.com", "secret1", "Bo", "MALE");
        signIn("bo.session@example.com", "secret1");
        // Only sessions end here, not the stored account, so the ban can succeed only if the
        // request opens a new session with that account.
        server.getState().expireSessions();
        assertTrue(ban(other));
    }

    @Test
    public void withoutAnAccountTheRefusalEndsAsNotAuthorized() throws Exception {
        // A request that needs no account talks to the server before anyone signs in. The sessions
        // are then ended, so the ban is refused and there is no stored account to reopen a session
        // with.
        MetadataRequest metadata = new MetadataRequest();
        metadata.setService(mService.getRetrofitService(CommonApiService.class));
        metadata.loadDataFromNetwork();
        server.getState().expireSessions();
        try {
            ban("1");
            fail("A refused call passed without an account");
        } catch (ServiceNoAuthorizedException expected) {
            // the app signs the user out on this
        }
    }

    @Test
    public void serverErrorsReachTheCallerWithTheirMessageIds() throws Exception {
        server.getState().addUser("bo.errors@example.com", "secret1", "Bo", "MALE");
        signIn("bo.errors@example.com", "secret1");
        try {
            // An unknown id makes the server answer with an error, and getError hands back its
            // message id rather than a localized text.
            ban("no-such-user");
            fail("A ban of an unknown user passed");
        } catch (Exception e) {
            assertEquals("userUnavailableError", ExceptionFinder.getError(e).getMessage());
        }
    }
}
