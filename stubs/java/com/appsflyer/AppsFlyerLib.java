// Stand-in for com.appsflyer.AppsFlyerLib (AppsFlyer analytics SDK, not served by any registry).
// Analytics is a service that cannot be reached here: events are only recorded in memory and
// logged.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records the in-app events it is given.
 */
public class AppsFlyerLib {

    private static final String TAG = "AppsFlyerLib";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<TrackedEvent> mEvents = new ArrayList<>();
    private String mDevKey;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Starts tracking for the app under its developer key; events are recorded with or without
     * this call.
     */
    public synchronized void startTracking(Application application, String devKey) {
        mDevKey = devKey;
        Log.i(TAG, "tracking started for " + application.getPackageName());
    }

    /**
     * @param eventValues may be null
     */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        TrackedEvent event = new TrackedEvent(eventName, eventValues);
        mEvents.add(event);
        Log.i(TAG, "event " + eventName + " " + event.values + (mDevKey == null ? " (tracking not started)" : ""));
    }

    /**
     * @return the events recorded so far, oldest first
     */
    public synchronized List<TrackedEvent> getTrackedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mEvents));
    }

    public static class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new HashMap<>(values));
        }
    }
}
