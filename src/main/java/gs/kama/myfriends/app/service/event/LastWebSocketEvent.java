/*
 * Holds the id and creation time of a websocket event and stores them in the app's default shared
 * preferences so they can be read back later. save writes both values under fixed keys. readLast
 * rebuilds an instance only when a non-empty id is stored, and returns null otherwise or when
 * reading or parsing fails. Both methods reach the preferences through getSharedPreferences, which
 * uses the application context from AppContext.
 */
package gs.kama.myfriends.app.service.event;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.api.model.comet.EventHeader;
import gs.kama.myfriends.app.util.L;

import org.joda.time.DateTime;

public class LastWebSocketEvent {

	/**
	 * These keys locate the saved values in default shared preferences, so renaming them leaves
	 * earlier saved values unreadable.
	 */
	private final static String KEY_LAST_MESSAGE_ID = "LastWebSocketEvent.KEY_LAST_MESSAGE_ID";
	private final static String KEY_LAST_MESSAGE_CREATED = "LastWebSocketEvent.KEY_LAST_MESSAGE_CREATED";

	private final String mId;
	private final DateTime mCreated;

	public LastWebSocketEvent(String id, DateTime created) {
		mId = id;
		mCreated = created;
	}

	public LastWebSocketEvent(EventHeader header) {
		this(header.getMessageId(), header.getCreated());
	}

	public String getId() {
		return mId;
	}

	public DateTime getCreated() {
		return mCreated;
	}

	public void save() {
		try {
			SharedPreferences sharedPref = getSharedPreferences();
			final SharedPreferences.Editor preferenceEditor = sharedPref.edit();
			preferenceEditor.putString(KEY_LAST_MESSAGE_ID, mId);
			preferenceEditor.apply();
			// The id is applied on its own first, so if writing the time throws, for example on a
			// null mCreated, the new id stays stored beside the previous time.
			preferenceEditor.putString(KEY_LAST_MESSAGE_CREATED, mCreated.toString());
			preferenceEditor.apply();
			L.i("Update last event in preferences");
		} catch (Exception ex) {
			L.e("Context error.", ex);
		}
	}

	@Nullable
	public static LastWebSocketEvent readLast() {
		LastWebSocketEvent lastWebSocketEvent = null;
		try {
			SharedPreferences sharedPref = getSharedPreferences();
			// The empty default doubles as "nothing saved", and a stored empty id is treated the
			// same way.
			String id = sharedPref.getString(KEY_LAST_MESSAGE_ID, "");
			final boolean anyEvent = !TextUtils.isEmpty(id);
			if (anyEvent) {
				// save writes the time with DateTime.toString, whose ISO text DateTime.parse reads
				// back. If the time is missing, parsing "" throws, the catch logs it, and null is
				// returned.
				DateTime created = DateTime.parse(sharedPref.getString(KEY_LAST_MESSAGE_CREATED, ""));
				lastWebSocketEvent = new LastWebSocketEvent(id, created);
				L.i(lastWebSocketEvent.toString());
			}
		} catch (Exception ex) {
			L.e("Context error", ex);
		}
		return lastWebSocketEvent;
	}

	private static SharedPreferences getSharedPreferences() {
		Context context = AppContext.getContext();
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public String toString() {
		return "LastWebSocketEvent{" +
				"mId='" + mId + '\'' +
				", mCreated=" + mCreated +
				'}';
	}
}
