// Stand-in for com.tune.Tune (Tune / MobileAppTracking SDK, not served by any registry).
// Analytics is a service that cannot be reached here: events are only recorded in memory and
// logged.
package com.tune;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracker: records the events it is given.
 */
public class Tune {

    private static final String TAG = "Tune";
    private static Tune sInstance;

    private final String mAdvertiserId;
    private final List<TuneEvent> mEvents = new ArrayList<>();

    private Tune(String advertiserId) {
        mAdvertiserId = advertiserId;
    }

    /**
     * Creates the tracker for the advertiser.
     */
    public static synchronized Tune init(Context context, String advertiserId, String conversionKey) {
        sInstance = new Tune(advertiserId);
        return sInstance;
    }

    /**
     * @return the tracker made by init, or null before that
     */
    public static synchronized Tune getInstance() {
        return sInstance;
    }

    public void measureEvent(int eventId) {
        measureEvent(new TuneEvent(eventId));
    }

    public synchronized void measureEvent(TuneEvent event) {
        mEvents.add(event);
        Log.i(TAG, "advertiser " + mAdvertiserId + " event " + event);
    }

    /**
     * @return the events recorded so far, oldest first
     */
    public synchronized List<TuneEvent> getMeasuredEvents() {
        return Collections.unmodifiableList(new ArrayList<>(mEvents));
    }
}
