/*
 * Stand-in for the sign-in (OAuth authorization) services of Facebook, Twitter, LinkedIn and
 * Odnoklassniki, which cannot be reached here. authorize() answers at once as if the user had
 * signed in and allowed the app access: it issues a new access token (and, for OAuth 1 networks,
 * a token secret) for the app's client id. No account data leaves the device and nothing is
 * checked; the server stand-in accepts such tokens as the social login.
 */
package standin.signin;

import java.nio.charset.Charset;
import java.util.UUID;

public final class SocialSignIn {

    /**
     * What a sign-in service hands back to the app.
     */
    public static final class Grant {
        /** Access token. */
        public final String token;
        /** Token secret (OAuth 1 networks only), else null. */
        public final String secret;
        /** The signed-in user's id at the network; the same for every sign-in of one app. */
        public final String userId;

        Grant(String token, String secret, String userId) {
            this.token = token;
            this.secret = secret;
            this.userId = userId;
        }
    }

    private SocialSignIn() {
    }

    /**
     * @param network    short name of the network ("fb", "tw", "li", "ok", "ig")
     * @param clientId   the app's client id (consumer key) at that network
     * @param withSecret true for OAuth 1 networks, which also give a token secret
     * @return a grant whose token reads "stub-<network>-<user id>-<nonce>", the form the server
     * stand-in accepts (network as the server's path names it)
     */
    public static Grant authorize(String network, String clientId, boolean withSecret) {
        String userId = String.valueOf(Math.abs(
                UUID.nameUUIDFromBytes((network + "/" + clientId).getBytes(Charset.forName("UTF-8")))
                        .getMostSignificantBits() % 1_000_000_000L));
        String token = "stub-" + serverName(network) + "-" + userId + "-" + UUID.randomUUID().toString().replace("-", "");
        String secret = withSecret ? UUID.randomUUID().toString().replace("-", "") : null;
        return new Grant(token, secret, userId);
    }

    private static String serverName(String network) {
        switch (network) {
            case "fb":
                return "facebook";
            case "tw":
                return "twitter";
            case "li":
                return "linkedin";
            case "ig":
                return "instagram";
            default:
                return network;
        }
    }
}
