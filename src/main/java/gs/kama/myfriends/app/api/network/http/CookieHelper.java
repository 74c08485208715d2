package gs.kama.myfriends.app.api.network.http;

import gs.kama.myfriends.app.Config;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;

/**
 * The one cookie store every HTTP client of the app shares. The server keeps the login in the
 * session cookie and sends the CSRF token as a cookie too; DefaultHttpClient echoes that token in
 * a request header, so a new token set on any reply (also on a "CSRF expired" error) is used by
 * the next request.
 */
public final class CookieHelper {

    /**
     * Session cookie set by the server on login.
     */
    private static final String AUTH_COOKIE = "sid";

    /**
     * CSRF token cookie set by the server.
     */
    private static final String CSRF_COOKIE = "csrf";

    /**
     * Header that carries the CSRF token back to the server.
     */
    static final String CSRF_HEADER = "X-CSRF-Token";

    private static final CookieManager sCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    private CookieHelper() {
    }

    static CookieManager getCookieManager() {
        return sCookieManager;
    }

    /**
     * Value of the session cookie for the API server, or null before login.
     */
    public static String getAuthCookie() {
        return getCookie(URI.create(Config.Api.BASE_URL), AUTH_COOKIE);
    }

    /**
     * CSRF token the server set for the given address, or null if none.
     */
    static String getCsrfToken(URI uri) {
        return getCookie(uri, CSRF_COOKIE);
    }

    private static String getCookie(URI uri, String name) {
        String value = null;
        for (HttpCookie cookie : sCookieManager.getCookieStore().get(uri)) {
            if (name.equals(cookie.getName()) && !cookie.hasExpired()) {
                value = cookie.getValue();
            }
        }
        return value;
    }
}
