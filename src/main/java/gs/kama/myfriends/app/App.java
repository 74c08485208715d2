package gs.kama.myfriends.app;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.blandware.android.atleap.AppContext;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.tune.Tune;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.cache.PhotoCache;
import gs.kama.myfriends.app.event.common.AppStateChangeEvent;
import gs.kama.myfriends.app.gcm.AlarmNotification;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.receiver.LocaleChangedReceiver;
import gs.kama.myfriends.app.receiver.NetworkChangeReceiver;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.PrefUtils;

/**
 * The application. Holds what the whole app shares: the server metadata and localization, the
 * image loader, the analytics trackers and the install and advertising ids. It also tells the
 * app when it moves between foreground and background.
 */
public class App extends Application {

    private static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-1";
    private static final String TUNE_ADVERTISER_ID = "0";
    private static final String TUNE_CONVERSION_KEY = "0";
    private static final String APPS_FLYER_DEV_KEY = "0";

    /**
     * Id of this install, kept in the preferences.
     */
    public static String ID;

    /**
     * Google advertising id; null until it is read in the background, or if it cannot be read.
     */
    public static String ADVERTISING_ID;

    private static Picasso sPicasso;
    private static Tracker sTrackerGoogleAnalytics;
    private static Tune sMobileAppTracker;

    /**
     * The launch-finished statistics event goes once per process.
     */
    private static boolean sGrafanaLaunchSent;

    private Metadata mMetadata;
    private Localization mLocalization;

    /**
     * Started and not yet stopped activities; more than zero means the app is in the foreground.
     */
    private volatile int mStartedActivities;

    @Override
    public void onCreate() {
        super.onCreate();
        AppContext.setApplication(this);
        AppContext.setContext(getApplicationContext());

        ID = PrefUtils.getApplicationId(this);
        L.i("Application id: " + ID);

        sPicasso = PicassoUtils.createPicasso(this);
        PhotoCache.newInstance(this);
        // Grafana's handler takes the looper of the thread that first asks for it: the main one.
        Grafana.getInstance();
        // DefaultContract fills NOTIFICATION_MAP in its static initializer; it is initialized
        // here, on the main thread, before any request.
        DefaultContract.NOTIFICATION_MAP.size();

        initTrackers();
        AndroidUtils.getAdvertisingId(this, new AndroidUtils.AdvertisingIdListener() {
            @Override
            public void onResult(String advertisingId) {
                ADVERTISING_ID = advertisingId;
            }
        });

        registerActivityLifecycleCallbacks(new ForegroundCallbacks());
        registerSystemReceiver(new NetworkChangeReceiver(), ConnectivityManager.CONNECTIVITY_ACTION);
        registerSystemReceiver(new LocaleChangedReceiver(), Intent.ACTION_LOCALE_CHANGED);

        ApplicationEventService.start(this);
    }

    /**
     * Analytics failures must not stop the app, so each tracker that cannot start stays null.
     */
    private void initTrackers() {
        try {
            sTrackerGoogleAnalytics = GoogleAnalytics.getInstance(this).newTracker(GOOGLE_ANALYTICS_TRACKING_ID);
        } catch (Exception e) {
            L.e("Cannot start Google Analytics tracker", e);
        }
        try {
            sMobileAppTracker = Tune.init(this, TUNE_ADVERTISER_ID, TUNE_CONVERSION_KEY);
        } catch (Exception e) {
            L.e("Cannot start Tune tracker", e);
        }
        try {
            AppsFlyerLib.getInstance().startTracking(this, APPS_FLYER_DEV_KEY);
        } catch (Exception e) {
            L.e("Cannot start AppsFlyer tracking", e);
        }
    }

    private void registerSystemReceiver(BroadcastReceiver receiver, String action) {
        IntentFilter filter = new IntentFilter(action);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public static Context getAppContext() {
        return AppContext.getContext();
    }

    public static Picasso getPicasso() {
        if (sPicasso == null) {
            sPicasso = PicassoUtils.createPicasso(getAppContext());
        }
        return sPicasso;
    }

    /**
     * @return the Google Analytics tracker, or null if it could not start
     */
    public static Tracker getTrackerGoogleAnalytics() {
        return sTrackerGoogleAnalytics;
    }

    public static Tune getMobileAppTracker() {
        return sMobileAppTracker;
    }

    public static boolean isGrafanaLaunchSent() {
        return sGrafanaLaunchSent;
    }

    public static void setGrafanaLaunchSent(boolean grafanaLaunchSent) {
        sGrafanaLaunchSent = grafanaLaunchSent;
    }

    /**
     * The metadata last loaded from the server. Before that it is the copy saved in the database
     * by the last run, and with none saved an empty offline one, so this never returns null.
     */
    public static Metadata getMetadata() {
        App app = (App) AppContext.getApplication();
        Metadata metadata = app == null ? null : app.mMetadata;
        if (metadata == null) {
            Context context = getAppContext();
            metadata = context == null ? null : DbUtils.loadFromDb(context, 1, Metadata.class);
            if (metadata == null) {
                metadata = new Metadata(true);
            }
            if (app != null) {
                app.mMetadata = metadata;
            }
        }
        return metadata;
    }

    public void setMetadata(Metadata metadata) {
        mMetadata = metadata;
    }

    public Localization getLocalization() {
        return mLocalization;
    }

    public void setLocalization(Localization localization) {
        mLocalization = localization;
    }

    public boolean isApplicationForeground() {
        return mStartedActivities > 0;
    }

    /**
     * Counts started activities. When the first one starts the app comes to the foreground and the
     * "away" reminder is cancelled; when the last one stops it goes to the background and the
     * reminder is set again. Both changes are posted as {@link AppStateChangeEvent}.
     */
    private class ForegroundCallbacks implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityStarted(Activity activity) {
            mStartedActivities++;
            if (mStartedActivities == 1) {
                AlarmNotification.unregister(App.this);
                EventBus.getDefault().post(new AppStateChangeEvent(true));
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (mStartedActivities > 0) {
                mStartedActivities--;
                if (mStartedActivities == 0) {
                    AlarmNotification.register(App.this);
                    EventBus.getDefault().post(new AppStateChangeEvent(false));
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
