// Stand-in for com.github.gorbin.asne.core.listener.OnRequestAddFriendCompleteListener (ASNE core library, not served by any
// registry). The app's networks do not serve this request, so only the listener type is needed.
package com.github.gorbin.asne.core.listener;

import com.github.gorbin.asne.core.listener.base.SocialNetworkListener;

public interface OnRequestAddFriendCompleteListener extends SocialNetworkListener {
}
