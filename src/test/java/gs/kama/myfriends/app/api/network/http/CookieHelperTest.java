package gs.kama.myfriends.app.api.network.http;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.junit.Test;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.StandInTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Every HTTP client of the app acts in one session: the server's session cookie goes back with
 * each call and its CSRF token in the header that changing calls need.
 */
public class CookieHelperTest extends StandInTest {

    @Test
    public void sessionCookieAndCsrfTokenGoWithEveryClient() throws Exception {
        server.getState().addUser("cid.cookie@example.com", "secret1", "Cid", "MALE");
        OkHttpClient api = DefaultHttpClient.newInstance();
        // Closing the body releases the connection, since only the cookie from this call is
        // needed.
        api.newCall(new Request.Builder().url(Config.Api.BASE_URL + "/metadata").build()).execute().body().close();
        String guestSession = CookieHelper.getAuthCookie();
        assertNotNull(guestSession);

        Response login = api.newCall(new Request.Builder().url(Config.Api.BASE_URL + "/auth/login")
                .post(RequestBody.create(MediaType.parse("application/json"),
                        "{\"login\":\"cid.cookie@example.com\",\"password\":\"secret1\"}")).build()).execute();
        // The server's reply is the assertion message, so a failed login shows why.
        assertEquals(login.body().string(), 200, login.code());
        assertNotEquals(guestSession, CookieHelper.getAuthCookie());

        // A new client instance is used here, not the signed-in one, so a 200 with the user's name
        // proves the session is not tied to one client.
        Response profile = DefaultHttpClient.newInstance().newCall(
                new Request.Builder().url(Config.Api.BASE_URL + "/profiles/base").build()).execute();
        String body = profile.body().string();
        assertEquals(body, 200, profile.code());
        assertTrue(body, body.contains("\"Cid\""));
    }
}
