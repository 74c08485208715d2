// Stand-in for com.tune.TuneEvent (Tune / MobileAppTracking SDK, not served by any registry).
package com.tune;

/**
 * One in-app event with its optional revenue and currency.
 */
public class TuneEvent {

    private final int mEventId;
    private double mRevenue;
    private String mCurrencyCode;

    public TuneEvent(int eventId) {
        mEventId = eventId;
    }

    public int getEventId() {
        return mEventId;
    }

    public TuneEvent withRevenue(double revenue) {
        mRevenue = revenue;
        return this;
    }

    public TuneEvent withCurrencyCode(String currencyCode) {
        mCurrencyCode = currencyCode;
        return this;
    }

    public double getRevenue() {
        return mRevenue;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    @Override
    public String toString() {
        return "TuneEvent{id=" + mEventId + ", revenue=" + mRevenue + ", currency=" + mCurrencyCode + "}";
    }
}
