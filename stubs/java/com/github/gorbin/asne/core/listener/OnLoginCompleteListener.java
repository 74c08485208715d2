// Stand-in for com.github.gorbin.asne.core.listener.OnLoginCompleteListener (ASNE core library,
// not served by any registry).
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

public interface OnLoginCompleteListener extends SocialNetworkListener {

    void onLoginSuccess(int socialNetworkID);
}
