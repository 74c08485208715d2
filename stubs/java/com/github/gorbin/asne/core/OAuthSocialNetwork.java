// Stand-in for com.github.gorbin.asne.core.OAuthSocialNetwork (ASNE core library, not served by
// any registry): a social network whose requests run as SocialNetworkAsyncTasks.
package com.github.gorbin.asne.core;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the running background requests by request id so they can be cancelled, and turns a
 * request's result Bundle into a listener error when it holds
 * {@link SocialNetworkAsyncTask#RESULT_ERROR}.
 */
public abstract class OAuthSocialNetwork extends SocialNetwork {

    protected Map<String, SocialNetworkAsyncTask> mRequests = new HashMap<>();

    protected OAuthSocialNetwork(Fragment fragment) {
        super(fragment);
    }

    @Override
    public void cancelLoginRequest() {
        super.cancelLoginRequest();
        cancelRequest(REQUEST_LOGIN);
        cancelRequest(REQUEST_LOGIN2);
    }

    @Override
    public void cancelAll() {
        for (SocialNetworkAsyncTask request : mRequests.values()) {
            request.cancel(true);
        }
        mRequests.clear();
        super.cancelAll();
    }

    private void cancelRequest(String requestID) {
        SocialNetworkAsyncTask request = mRequests.remove(requestID);
        if (request != null) {
            request.cancel(true);
        }
    }

    /**
     * Ends the request: reports an error held in the result to the request's listener (and drops
     * the listener).
     *
     * @return true when the request succeeded and its listener is still registered
     */
    protected boolean handleRequestResult(Bundle result, String requestID) {
        mRequests.remove(requestID);
        SocialNetworkListener listener = mLocalListeners.get(requestID);
        if (listener == null) {
            return false;
        }
        String error = result.getString(SocialNetworkAsyncTask.RESULT_ERROR);
        if (error != null) {
            listener.onError(getID(), requestID, error, null);
            mLocalListeners.remove(requestID);
            return false;
        }
        return true;
    }
}
