// Stand-in for com.github.gorbin.asne.core.SocialNetworkException (ASNE core library, not served
// by any registry).
package com.github.gorbin.asne.core;

/**
 * Thrown when a social network request is not allowed or cannot be made.
 */
public class SocialNetworkException extends RuntimeException {

    public SocialNetworkException(String message) {
        super(message);
    }
}
