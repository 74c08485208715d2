// Stand-in for com.google.android.gms.analytics.GoogleAnalytics (play-services-analytics, whose
// pre-AndroidX versions are not served here): makes the app's Tracker.
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Entry point that creates trackers.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /**
     * @param trackingId the property id ("UA-...") the hits are recorded for
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
