/*
 * Static wrappers that log an event and pass it to the tracker held by App. Each wrapper catches
 * any exception and logs it, so a tracking failure never reaches the caller.
 */
package gs.kama.myfriends.app.analytics.mat;

import com.tune.TuneEvent;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.util.L;

public class MobileAppTracking {
    public static void measureEvent(Event pEvent) {
        try {
            L.i("MAT event " + pEvent);
            // Only the numeric id goes to the tracker, not the enum constant.
            App.getMobileAppTracker().measureEvent(pEvent.getEventId());
        } catch (Exception e) {
            L.e("Error measuring event", e);
        }
    }

    public static void measureEvent(TuneEvent pEvent) {
        try {
            // The lookup gives null for ids outside the enum, so the log line then shows "null"
            // while the event is still sent.
            L.i("MAT event " + Event.getMatEventById(pEvent.getEventId()));
            App.getMobileAppTracker().measureEvent(pEvent);
        } catch (Exception e) {
            L.e("Error measuring event", e);
        }
    }

    /**
     * Maps each named milestone to the fixed numeric id the tracker expects.
     */
    public enum Event {
        REGISTRATION_EMAIL_PHONE_CONFIRMED(933272564),
        USER_MADE_FIRST_POST(1277712547),
        USER_MADE_FIRST_FIVE_POST(1277746701),
        USER_WROTE_FIRST_MESSAGE(1277770555),
        USER_WROTE_FIRST_FIVE_MESSAGE(1277775063),
        USER_FOLLOW_FIRST_FRIEND(1277759199),
        USER_FOLLOW_FIRST_FIVE_FRIEND(1277762871),
        USER_BOUGHT_SOMETHINGS(1277789429);

        int mEventId;

        Event(int pEventId) {
            mEventId = pEventId;
        }

        public int getEventId() {
            return mEventId;
        }

        /**
         * A linear scan that returns the first constant whose id matches, or null when none does.
         */
        public static Event getMatEventById(int pEventId) {
            for (Event event : Event.values()) {
                if (event.getEventId() == pEventId) {
                    return event;
                }
            }
            return null;
        }
    }
}
