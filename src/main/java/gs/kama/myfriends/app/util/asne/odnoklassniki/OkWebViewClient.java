/*
 * WebViewClient that hides the WebView when a page load hits a network or SSL error, shows it
 * otherwise, and turns WebView error codes into localized strings. The showPage flag is shared
 * state between the callbacks. Navigation sets it true, either error callback sets it false, and
 * onPageFinished reads it to set visibility. Every SSL error is cancelled. The two getErrorMessage
 * overloads map a load error code or an SslError to a string resource, and fall back to a generic
 * unknown-error string.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import gs.kama.myfriends.app.R;

class OkWebViewClient extends WebViewClient {

    /**
     * Starts true, so a page that finishes with no error callback is made visible.
     */
    protected boolean showPage = true;
    private final Context mContext;

    public OkWebViewClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A new navigation clears any earlier error so the next page can show; the superclass
        // result decides whether the WebView loads the URL itself.
        showPage = true;
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Example: onReceivedError fires during a load and sets showPage to false, so the finished
        // error page stays INVISIBLE, which still keeps its layout space.
        if (showPage)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The flag is set before the superclass call so that the following onPageFinished hides
        // the view.
        showPage = false;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        showPage = false;
        // Cancelling stops the load over the failing certificate.
        handler.cancel();
    }

    /**
     * @see android.webkit.WebViewClient#onReceivedError(WebView, int, String, String)
     */
    public String getErrorMessage(int errorCode) {
        String message = null;
        // Below this SDK level the switch is skipped and the unknown-error text is returned.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) { // Build.VERSION_CODES.ECLAIR == 5
            switch (errorCode) {
                case android.webkit.WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    message = getString(R.string.error_failed_ssl_handshake);
                    break;
                case android.webkit.WebViewClient.ERROR_CONNECT:
                    message = getString(R.string.error_connect);
                    break;
                case android.webkit.WebViewClient.ERROR_HOST_LOOKUP:
                    message = getString(R.string.error_host_lookup);
                    break;
                case android.webkit.WebViewClient.ERROR_TIMEOUT:
                    message = getString(R.string.error_timeout);
                    break;
            }
        }
        // Any code not matched above also yields the unknown-error string.
        return (message == null) ? getString(R.string.error_unknown) : message;
    }

    /**
     * @see android.webkit.WebViewClient#onReceivedSslError(WebView, SslErrorHandler, SslError)
     */
    public String getErrorMessage(SslError error) {
        String message = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) { // Build.VERSION_CODES.FROYO == 8
            // Only the primary error is mapped; any other errors on the certificate are ignored.
            int errorCode = error.getPrimaryError();
            switch (errorCode) {
                case android.net.http.SslError.SSL_NOTYETVALID:
                    message = getString(R.string.error_ssl_not_yet_valid);
                    break;
                case android.net.http.SslError.SSL_EXPIRED:
                    message = getString(R.string.error_ssl_expired);
                    break;
                case android.net.http.SslError.SSL_IDMISMATCH:
                    message = getString(R.string.error_ssl_id_mismatch);
                    break;
                case android.net.http.SslError.SSL_UNTRUSTED:
                    message = getString(R.string.error_ssl_untrusted);
                    break;
            }
            // Error code 4 (date invalid) is only known from API level 14 on
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && errorCode == 4)
                message = getString(R.string.error_ssl_date_invalid);
        }
        // A null message means either an unmatched code or an SDK level below FROYO.
        return (message == null) ? getString(R.string.error_unknown) : message;

    }

    /**
     * Resolves through the context given to the constructor, so strings follow that context's
     * locale.
     */
    private String getString(int resId) {
        return mContext.getString(resId);
    }

}
