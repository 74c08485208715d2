// Stand-in for com.github.gorbin.asne.core.AccessToken (ASNE core library, not served by any
// registry): a social network's OAuth token and secret.
package com.github.gorbin.asne.core;

/**
 * Token and secret of a social network session; either may be null.
 */
public class AccessToken {

    public final String token;
    public final String secret;

    public AccessToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    @Override
    public String toString() {
        return "AccessToken{token='" + token + "', secret='" + secret + "'}";
    }
}
