// Stand-in for com.google.android.gms.iid.InstanceIDListenerService (play-services-iid, not
// served here): the service told when the instance's tokens must be fetched again.
package com.google.android.gms.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Subclasses override {@link #onTokenRefresh()}. Tokens made by the InstanceID stand-in never
 * expire, so nothing here asks for a refresh by itself.
 */
public class InstanceIDListenerService extends Service {

    /**
     * Called when the tokens should be requested again.
     */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
