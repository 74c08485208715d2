/*
 * Counts a user's posts, follows and sent messages in default shared preferences, and reports the
 * first and the fifth of each to both MobileAppTracking and AppsFlyerTracking; purchases go to
 * both with revenue and currency. Each counter is seeded from local data when its stored value is
 * 0. It stops changing once it passes five. resetCounters clears all three so they seed again on
 * the next call.
 */
package gs.kama.myfriends.app.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;
import com.tune.TuneEvent;

import gs.kama.myfriends.app.analytics.appsflyer.AppsFlyerTracking;
import gs.kama.myfriends.app.analytics.mat.MobileAppTracking;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;

import java.util.HashMap;
import java.util.Map;

public class TrackingHelper {

	private static final String KEY_USER_FOLLOWS_COUNT = "KEY_USER_FOLLOWS_COUNT";
	private static final String KEY_USER_POSTS_COUNT = "KEY_USER_POSTS_COUNT";
	private static final String KEY_USER_MESSAGES_COUNT = "KEY_USER_MESSAGES_COUNT";
	/**
	 * Counters are updated only while at or below this value, so a stored count of 6 makes later
	 * calls return with no work and no events.
	 */
	private static final int LIMIT_FIRST_ACTION = 5;

	/**
	 * Meant to be called once per post; for example a stored 4 becomes 5 and fires the five-post
	 * events, while a stored 5 becomes 6 and fires nothing.
	 */
	public static void measureEventUserMadePost() {
		long userPostsCount = getLongPref(KEY_USER_POSTS_COUNT);
		L.i("User posts count in SP: " + userPostsCount);
		if (userPostsCount <= LIMIT_FIRST_ACTION) {
			// A zero counter may mean nothing was stored yet, so it is replaced by the number of
			// OWN actions in the database; if the query throws, the count stays 0.
			if (userPostsCount == 0) {
				// for the consistently counter check count in DB
				try {
					DefaultDatabaseHelper helper = DefaultDatabaseHelper.getInstance(getAppContext());
					Dao<ActionWrapper, Long> actionDao = helper.getDao(ActionWrapper.class);
					userPostsCount = actionDao.queryBuilder().where().eq("type", Action.FeedType.OWN).countOf();
					L.i("User posts count in DB: " + userPostsCount);
				} catch (Exception e) {
				}
			}
			// The new post is counted after seeding: with 3 own actions in the database the
			// counter becomes 4 and no event fires.
			userPostsCount++;
			putLongPref(KEY_USER_POSTS_COUNT, userPostsCount);
			// With no earlier posts the counter is now exactly 1, which fires the first-post
			// events.
			if (userPostsCount <= 1) {
				MobileAppTracking.measureEvent(MobileAppTracking.Event.USER_MADE_FIRST_POST);
				AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.USER_MADE_FIRST_POST);
			} else if (userPostsCount == LIMIT_FIRST_ACTION) {
				MobileAppTracking.measureEvent(MobileAppTracking.Event.USER_MADE_FIRST_FIVE_POST);
				AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.USER_MADE_FIRST_FIVE_POST);
			}
		}
	}

	public static void measureEventFollowFriends() {
		long userFollowCount = getLongPref(KEY_USER_FOLLOWS_COUNT);
		L.i("User followings count in SP: " + userFollowCount);
		if (userFollowCount <= LIMIT_FIRST_ACTION) {
			// Seeds from the friends count in the current user's stored profile; with no profile
			// or no subscription info the counter stays 0.
			if (userFollowCount == 0) {
				// for the consistently counter check count in DB
				ProfileWrapper profileWrapper = DbUtils.loadFromDb(getAppContext(), AccountUtils.getCurrentUserId(), ProfileWrapper.class);
				if ((profileWrapper != null) && (profileWrapper.getSubscriptionProfileInfo() != null)) {
					userFollowCount = profileWrapper.getSubscriptionProfileInfo().getFriendsCount();
					L.i("User followings count in DB: " + userFollowCount);
				}
			}
			// Example: the profile lists 4 friends, so this follow makes 5 and the five-friend
			// events fire.
			userFollowCount++;
			putLongPref(KEY_USER_FOLLOWS_COUNT, userFollowCount);
			if (userFollowCount <= 1) {
				MobileAppTracking.measureEvent(MobileAppTracking.Event.USER_FOLLOW_FIRST_FRIEND);
				AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.USER_FOLLOW_FIRST_FRIEND);
			} else if (userFollowCount == LIMIT_FIRST_ACTION) {
				MobileAppTracking.measureEvent(MobileAppTracking.Event.USER_FOLLOW_FIRST_FIVE_FRIEND);
				AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.USER_FOLLOW_FIRST_FIVE_FRIEND);
			}
		}
	}

	/**
	 * Unlike the other two counters, the events here are chosen from the count before this message
	 * is added, and the increment comes afterwards.
	 */
	public static void measureEventWroteMessage() {
		long userMessagesCount = getLongPref(KEY_USER_MESSAGES_COUNT);
		L.i("User messages count in SP: " + userMessagesCount);
		if (userMessagesCount <= LIMIT_FIRST_ACTION) {
			if (userMessagesCount == 0) {
				// for the consistently counter check count in DB
				try {
					DefaultDatabaseHelper helper = DefaultDatabaseHelper.getInstance(getAppContext());
					Dao<ChatMessage, Long> actionDao = helper.getDao(ChatMessage.class);
					// Counts database messages sent by the current user; if the query throws, the
					// count stays 0.
					userMessagesCount = actionDao.queryBuilder().where().eq("from_user_id", AccountUtils.getCurrentUserId()).countOf();
					L.i("User messages count in DB: " + userMessagesCount);
				} catch (Exception e) {
				}
			}

			// Example: stored 0 with one message in the database gives 1, so the first-message
			// events fire and 2 is stored; a stored 5 fires the five-message events and becomes 6.
			if (userMessagesCount <= 1) {
				MobileAppTracking.measureEvent(MobileAppTracking.Event.USER_WROTE_FIRST_MESSAGE);
				AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.USER_WROTE_FIRST_MESSAGE);
			} else if (userMessagesCount == LIMIT_FIRST_ACTION) {
				MobileAppTracking.measureEvent(MobileAppTracking.Event.USER_WROTE_FIRST_FIVE_MESSAGE);
				AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.USER_WROTE_FIRST_FIVE_MESSAGE);
			}
			userMessagesCount++;
			putLongPref(KEY_USER_MESSAGES_COUNT, userMessagesCount);
		}
	}

	/**
	 * Sends one purchase to both services: a TuneEvent with revenue and currency to
	 * MobileAppTracking, and the same values under the af_revenue and af_currency keys to
	 * AppsFlyerTracking.
	 */
	public static void measureEventBoughtSomethings(Float price, String currencyCode) {
		L.i("price: " + price + " | currencyCode: " + currencyCode);
		TuneEvent event = new TuneEvent(MobileAppTracking.Event.USER_BOUGHT_SOMETHINGS.getEventId());
		event.withRevenue(price);
		event.withCurrencyCode(currencyCode);
		MobileAppTracking.measureEvent(event);

		Map<String, Object> eventValues = new HashMap<String, Object>();
		eventValues.put("af_revenue", price);
		eventValues.put("af_currency", currencyCode);
		AppsFlyerTracking.measureEvent(AppsFlyerTracking.Event.USER_BOUGHT_SOMETHINGS, eventValues);
	}

	/**
	 * Removes all three counters in one edit, so each measure method seeds from the database again
	 * on its next call.
	 */
	public static void resetCounters() {
		SharedPreferences sharedPref = getSharedPreferences();
		SharedPreferences.Editor preferenceEditor = sharedPref.edit();
		preferenceEditor.remove(KEY_USER_FOLLOWS_COUNT);
		preferenceEditor.remove(KEY_USER_POSTS_COUNT);
		preferenceEditor.remove(KEY_USER_MESSAGES_COUNT);
		preferenceEditor.apply();
		L.i("Counters dropped");
	}

	private static Context getAppContext() {
		return AppContext.getContext();
	}

	private static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(getAppContext());
	}

	/**
	 * apply updates the in-memory preferences at once and writes to disk in the background, so the
	 * next getLongPref already sees the new value.
	 */
	private static void putLongPref(String key, long value) {
		final SharedPreferences sharedPref = getSharedPreferences();
		final SharedPreferences.Editor preferenceEditor = sharedPref.edit();
		preferenceEditor.putLong(key, value);
		preferenceEditor.apply();
	}

	private static long getLongPref(String key) {
		return getLongPref(key, 0L);
	}

	/**
	 * A missing key returns defValue, which the one-argument overload sets to 0, the value that
	 * triggers database seeding.
	 */
	private static long getLongPref(String key, long defValue) {
		final SharedPreferences sharedPref = getSharedPreferences();
		return sharedPref.getLong(key, defValue);
	}

}
