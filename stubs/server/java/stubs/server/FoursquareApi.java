/*
 * Part of the stand-in of the app's server (see StubServer): stands in for Foursquare's OAuth token
 * service (POST /oauth2/access_token, at the address the app's setting "myfriends.foursquare"
 * names), which cannot be reached here. StubServer serves it over HTTPS on its own loopback port.
 * The code from Foursquare's sign-in page is exchanged for a token that
 * standin.signin.SocialSignIn issues for the app's client id, so the account the host chose with
 * SocialSignIn.signInAs is the one signed in. Errors come in OAuth's shape ({"error", ...}).
 */
package stubs.server;

import standin.signin.SocialSignIn;

final class FoursquareApi {

    FoursquareApi(Router router) {
        router.add("POST", "/oauth2/access_token", this::accessToken);
    }

    private Object accessToken(Call call) {
        String code = call.query("code");
        if (code == null || code.isEmpty()) {
            return new Call.Raw(400, "application/json; charset=UTF-8", Json.bytes(Json.map(
                    "error", "invalid_request", "error_description", "Missing code")));
        }
        return Call.Raw.json(Json.map("access_token",
                SocialSignIn.authorize("foursquare", call.query("client_id"), false).token));
    }
}
