/*
 * Maps app milestones to AppsFlyer event names and sends them through AppsFlyerLib with the
 * application context, optionally with a map of event values.
 */
package gs.kama.myfriends.app.analytics.appsflyer;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.appsflyer.AppsFlyerLib;
import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.util.L;

import java.util.Map;

public class AppsFlyerTracking {

	/**
	 * Each constant holds the event name string that is passed to trackEvent.
	 */
	public enum Event {
		REGISTRATION_EMAIL_PHONE_CONFIRMED("registration_complete_email_phone"),
		USER_MADE_FIRST_POST("user_created_first_post"),
		USER_MADE_FIRST_FIVE_POST("user_created_five_posts"),
		USER_WROTE_FIRST_MESSAGE("user_wrote_first_message"),
		USER_WROTE_FIRST_FIVE_MESSAGE("user_wrote_five_messages"),
		USER_FOLLOW_FIRST_FRIEND("user_followed_first_friend"),
		USER_FOLLOW_FIRST_FIVE_FRIEND("user_followed_five_friends"),
		USER_BOUGHT_SOMETHINGS("user_purchased");

		Event(String eventId) {
			mEventId = eventId;
		}

		String mEventId;

		public String getEventId() {
			return mEventId;
		}
	}

	public static void measureEvent(@NonNull Event event) {
		// Sends the event with a null values map.
		measureEvent(event, null);
	}

	/**
	 * Exceptions thrown by AppsFlyerLib are logged and not rethrown, so a tracking failure does
	 * not interrupt the caller.
	 */
	public static void measureEvent(@NonNull Event event, @Nullable Map<String, Object> eventValue) {
		try {
			L.i("AppsFlyer event " + event);
			AppsFlyerLib.getInstance().trackEvent(AppContext.getContext(), event.getEventId(), eventValue);
		} catch (Exception e) {
			L.e("Error measuring event", e);
		}
	}

}
