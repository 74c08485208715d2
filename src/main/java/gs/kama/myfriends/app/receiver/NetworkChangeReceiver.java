/*
 * Turns each connectivity broadcast into a NetworkChangeEvent on the default EventBus, carrying
 * whether a network is available at that moment.
 */
package gs.kama.myfriends.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.event.common.NetworkEvent;
import gs.kama.myfriends.app.util.NetworkUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
	
	@Override
    public void onReceive(Context context, Intent intent) {
		 // With a null context the check is skipped, and a disconnected event (false) is still
		 // posted.
		 boolean isConnected = false;
		 if (context != null) { 			 
			 isConnected = NetworkUtils.isNetworkAvailable(context);
		 }
         EventBus.getDefault().post(new NetworkEvent.NetworkChangeEvent(isConnected));
   }
}
