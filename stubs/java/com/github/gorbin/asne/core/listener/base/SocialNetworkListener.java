// Stand-in for com.github.gorbin.asne.core.listener.base.SocialNetworkListener (ASNE core
// library, not served by any registry).
package com.github.gorbin.asne.core.listener.base;

/**
 * Base of every social network request listener.
 */
public interface SocialNetworkListener {

    /**
     * @param socialNetworkID id of the network that answered
     * @param requestID       the request, one of the SocialNetwork.REQUEST_* constants
     * @param errorMessage    what went wrong
     * @param data            extra data; Boolean.TRUE marks a login the user cancelled
     */
    void onError(int socialNetworkID, String requestID, String errorMessage, Object data);
}
