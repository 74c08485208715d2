package gs.kama.myfriends.app.api.network.robospice;

import android.content.Context;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;

/**
 * SpiceManager that binds its service through the application context, so it can also be started
 * from a broadcast receiver, whose own context may not bind services.
 */
public class DefaultSpiceManager extends SpiceManager {

    public DefaultSpiceManager(Class<? extends SpiceService> spiceServiceClass) {
        super(spiceServiceClass);
    }

    @Override
    public synchronized void start(Context context) {
        super.start(context.getApplicationContext());
    }
}
