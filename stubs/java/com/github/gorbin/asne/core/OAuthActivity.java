// Stand-in for com.github.gorbin.asne.core.OAuthActivity (ASNE core library, not served by any
// registry): shows an OAuth authorization page and returns the redirect it ends on.
package com.github.gorbin.asne.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads {@link #PARAM_URL_TO_LOAD} in a WebView. When the page redirects to a URL starting with
 * {@link #PARAM_CALLBACK}, the activity finishes with RESULT_OK and that URL as the result's
 * data; leaving it any other way gives RESULT_CANCELED. Must be declared in the manifest.
 */
public class OAuthActivity extends Activity {

    public static final String PARAM_CALLBACK = "OAuthActivity.PARAM_CALLBACK";
    public static final String PARAM_URL_TO_LOAD = "OAuthActivity.PARAM_URL_TO_LOAD";

    private String mCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = getIntent().getStringExtra(PARAM_CALLBACK);
        String urlToLoad = getIntent().getStringExtra(PARAM_URL_TO_LOAD);
        if (mCallback == null || urlToLoad == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(mCallback)) {
                    setResult(RESULT_OK, new Intent().setData(Uri.parse(url)));
                    finish();
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        setResult(RESULT_CANCELED);
        webView.loadUrl(urlToLoad);
    }
}
