/*
 * Stand-in for the sign-in (OAuth authorization) services of Facebook, Twitter, LinkedIn,
 * Odnoklassniki, Instagram, Foursquare, VK (for the VK app that the tests play) and (for
 * GoogleTokenService) Google, which cannot be reached here.
 * authorize() answers at once as if the user had signed in and allowed the app access: it issues a
 * new access token (and, for OAuth 1 networks, a token secret) for the app's client id, or for the
 * account the host chose with signInAs. No account data leaves the device and nothing is checked;
 * the server stand-in accepts such tokens as the social login. For Foursquare the app calls no
 * method here: its own code exchanges the sign-in page's code at Foursquare's token service, which
 * the server stand-in answers (stubs.server.FoursquareApi) with a grant from authorize().
 */
package standin.signin;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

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

    /** The account signed in at each network (by the server's name), where the host chose one. */
    private static final Map<String, String> sAccounts = new ConcurrentHashMap<>();

    private SocialSignIn() {
    }

    /**
     * Host's part: the person at the device is signed in at the network (short or server name,
     * e.g. "tw" or "twitter") as this account, so the network's grants are for it from now on.
     */
    public static void signInAs(String network, String userId) {
        sAccounts.put(serverName(network), userId);
    }

    /**
     * @param network    short name of the network ("fb", "tw", "li", "ok", "ig", "google", "vk",
     *                   "foursquare")
     * @param clientId   the app's client id (consumer key) at that network
     * @param withSecret true for OAuth 1 networks, which also give a token secret
     * @return a grant whose token reads "stub-<network>-<user id>-<nonce>", the form the server
     * stand-in accepts (network as the server's path names it)
     */
    public static Grant authorize(String network, String clientId, boolean withSecret) {
        String userId = sAccounts.get(serverName(network));
        if (userId == null) {
            userId = String.valueOf(Math.abs(
                    UUID.nameUUIDFromBytes((network + "/" + clientId).getBytes(Charset.forName("UTF-8")))
                            .getMostSignificantBits() % 1_000_000_000L));
        }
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
