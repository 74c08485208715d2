/*
 * Opens a target URL in the external browser by way of the backend's login endpoint. An auth-token
 * request runs through the given spice manager helper. On success, the login URL is built from the
 * API base, the token result and the encoded target. On failure, an error dialog is shown. Nothing
 * happens when the helper is null or the URL is empty.
 */
package gs.kama.myfriends.app.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.api.model.AuthToken;
import gs.kama.myfriends.app.api.network.request.auth.AuthTokenRequest;
import gs.kama.myfriends.app.api.network.robospice.SpiceManagerHelper;

public class ExternalLinkHandler {

    public static void openExternalLink(
            final Context context,
            SpiceManagerHelper spiceManagerHelper,
            final String url)
    {
        if (spiceManagerHelper != null && !TextUtils.isEmpty(url)) {
            // Requests an auth token so the external page opens with the user logged in
            spiceManagerHelper.executeRequest(
                    new AuthTokenRequest(),
                    new RequestListener<AuthToken>() {

                        @Override
                        public void onRequestSuccess(AuthToken authToken) {
                            StringBuilder urlSb = new StringBuilder();
                            urlSb.append(Config.Api.BASE_URL);
                            urlSb.append("/auth/login?");
                            urlSb.append(authToken.getResult());
                            urlSb.append("&redirectLink=");
                            // The token result is appended as it is; the redirect url is URL
                            // encoded so characters like & in url do not split the query.
                            urlSb.append(Uri.encode(url));
                            L.i("Auth link redirect: " + url);
                            AndroidUtils.openUrlInExternalBrowser(
                                    context,
                                    urlSb.toString()
                            );
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {
                            // DialogUtils.showError shows nothing for a RequestCancelledException,
                            // and it only logs when the context is null.
                            DialogUtils.showError(context, spiceException);
                        }
                    },
                    true
            );
        }
    }
}
