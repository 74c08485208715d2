/*
 * When Play services reports a token refresh, fetches and stores a new token through Gcm, then
 * registers it with the server again using the application context.
 */
package gs.kama.myfriends.app.gcm;

import com.blandware.android.atleap.AppContext;
import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        Gcm.onTokenRefresh(AppContext.getContext());
    }
}
