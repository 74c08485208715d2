// Stand-in for com.github.gorbin.asne.core.SocialNetworkAsyncTask (ASNE core library, not served
// by any registry).
package com.github.gorbin.asne.core;

import android.os.AsyncTask;
import android.os.Bundle;

/**
 * Background request of a social network. It takes its parameters in a Bundle and answers with a
 * Bundle that holds {@link #RESULT_ERROR} when the request failed.
 */
public abstract class SocialNetworkAsyncTask extends AsyncTask<Bundle, Void, Bundle> {

    public static final String RESULT_ERROR = "SocialNetworkAsyncTask.RESULT_ERROR";
}
