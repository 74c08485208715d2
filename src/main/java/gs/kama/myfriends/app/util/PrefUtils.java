/*
 * Keeps app state in the default SharedPreferences: a generated installation id, pending
 * welcome-message data, the registration type, the last opened tab per screen, the saved login,
 * and free-form boolean flags named by the public PREF_ constants. Most writers save with
 * commit(), which blocks until the data is written. setBooleanValue saves with apply() and keeps
 * its own in-memory cache. getBooleanValue reads that cache before touching preferences, so
 * boolean flags should be written only through setBooleanValue.
 */
package gs.kama.myfriends.app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import gs.kama.myfriends.app.api.model.User;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@SuppressLint("CommitPrefEdits")
public class PrefUtils {

    /**
     * These key strings are stored on the device, so renaming any of them leaves values already
     * saved under the old key unreadable.
     */
    private static final String PREF_DATA_APPLICATION_ID = "pref_data_application_id";

    private static final String PREF_DATA_REGISTRATION_TYPE = "pref_data_registration_type";

    private static final String PREF_DATA_WELCOME_MESSAGE = "pref_data_welcome_message";

    private static final String PREF_DATA_WELCOME_NAME = "pref_data_welcome_name";

    private static final String PREF_DATA_WELCOME_STORAGE_ID = "pref_data_welcome_storage_id";

    private static final String PREF_TAB_OPENED_FEED = "pref_tab_opened_feed";

    private static final String PREF_TAB_OPENED_NOTIFICATIONS = "pref_tab_opened_notifications";

    private static final String PREF_TAB_OPENED_FRIENDS = "pref_tab_opened_friends";

    private static final String PREF_SAVED_LOGIN = "pref_sved_logn";

    public static final String PREF_WAS_AVATAR_NOTICE_SHOWN = "pref_avatar_notice_shown";

    public static final String PREF_HIDE_BANNER = "pref_hide_banner";
    public static final String PREF_NOTIFICATION_SETUP_CLOSED = "pref_notification_setup_closed";
    public static final String PREF_LOCATION_PERMISSION_CLOSED = "pref_location_permission_closed";
    public static final String PREF_TUTORIAL_PROFILE_AVATAR = "pref_tutorial_profile_avatar";
    public static final String PREF_TUTORIAL_PROFILE_SUBSCRIBE = "pref_tutorial_profile_subscribe";
    public static final String PREF_TUTORIAL_WISH_ADD = "pref_tutorial_wish_add";
    public static final String PREF_TUTORIAL_CHAT_ACTIONS = "pref_tutorial_chat_actions";
    public static final String PREF_MIGRATION_NOT_SHOW = "pref_migration_not_show";
    public static final String PREF_IN_APP_NOTIFICATIONS = "pref_in_ap_notifications";

    /**
     * Static, unsynchronized cache shared by the whole process. It fills as keys are written or
     * first read and is never cleared. Once a key is cached, a value written to it by any other
     * path is not seen.
     */
    private static Map<String, Boolean> mBooleansCache = new HashMap<>();

    /**
     * Creates a random UUID the first time, or whenever the stored value is missing or empty, and
     * commits it. Every later call then returns the same id.
     */
    public static String getApplicationId(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String id = sp.getString(PREF_DATA_APPLICATION_ID, null);

        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            final SharedPreferences.Editor editor = sp.edit();
            editor.putString(PREF_DATA_APPLICATION_ID, id);
            editor.commit();
        }

        return id;
    }

    /**
     * Stores the flag, the name and the storage id in one commit. markWelcomeMessageShowed clears
     * only the flag, so the name and id stay readable afterwards.
     */
    public static void setWelcomeMessage(final Context context, final String name, final long storageId) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(PREF_DATA_WELCOME_MESSAGE, true);
        editor.putString(PREF_DATA_WELCOME_NAME, name);
        editor.putLong(PREF_DATA_WELCOME_STORAGE_ID, storageId);
        editor.commit();
    }

    public static void markWelcomeMessageShowed(final Context context) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putBoolean(PREF_DATA_WELCOME_MESSAGE, false).commit();
    }

    public static boolean isWelcomeMessage(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(PREF_DATA_WELCOME_MESSAGE, false);
    }

    public static String getWelcomeMessageName(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_DATA_WELCOME_NAME, null);
    }

    /**
     * Returns 0 when no welcome message was ever stored.
     */
    public static long getWelcomeMessageStorageId(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(PREF_DATA_WELCOME_STORAGE_ID, 0);
    }

    public static void setUserRegistrationType(final Context context,
                                               final User.Type registrationType) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(PREF_DATA_REGISTRATION_TYPE, registrationType.name());
        editor.commit();
    }

    /**
     * Call only after setUserRegistrationType. If nothing is stored, typeString is null and
     * Enum.valueOf throws NullPointerException; an unknown name throws IllegalArgumentException.
     */
    public static User.Type getUserRegistrationType(final Context context) {
        final String typeString = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_DATA_REGISTRATION_TYPE, null);

        return User.Type.valueOf(typeString);
    }

    public static void setTabOpenedFeed(final Context context, final int tabOpened) {
        setTabOpened(context, PREF_TAB_OPENED_FEED, tabOpened);
    }

    public static int getTabOpenedFeed(final Context context) {
        return getTabOpened(context, PREF_TAB_OPENED_FEED);
    }

    public static void setTabOpenedNotifications(final Context context, final int tabOpened) {
        setTabOpened(context, PREF_TAB_OPENED_NOTIFICATIONS, tabOpened);
    }

    public static int getTabOpenedNotifications(final Context context) {
        return getTabOpened(context, PREF_TAB_OPENED_NOTIFICATIONS);
    }

    public static void setTabOpenedFriends(final Context context, final int tabOpened) {
        setTabOpened(context, PREF_TAB_OPENED_FRIENDS, tabOpened);
    }

    public static int getTabOpenedFriends(final Context context) {
        return getTabOpened(context, PREF_TAB_OPENED_FRIENDS);
    }

    /**
     * Writes 0, which is also what the getters return for a key never set, using three separate
     * commits.
     */
    public static void resetTabOpened(final Context context) {
        setTabOpenedFeed(context, 0);
        setTabOpenedNotifications(context, 0);
        setTabOpenedFriends(context, 0);
    }

    private static void setTabOpened(final Context context, final String preferenceKey,
                                     final int tabOpened) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putInt(preferenceKey, tabOpened).commit();
    }

    private static int getTabOpened(final Context context, final String preferenceKey) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(preferenceKey, 0);
    }

    public static void setSavedLogin(final Context context, final String login) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_SAVED_LOGIN, login).commit();
    }

    /**
     * Returns an empty string rather than null when no login has been saved.
     */
    public static String getSavedLogin(final Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(PREF_SAVED_LOGIN, "");
    }

    /**
     * The cache is updated even when context is null, so the value is visible in this process at
     * once. Disk storage happens only with a context, and asynchronously through apply().
     */
    public static void setBooleanValue(final Context context, final String key, final boolean value) {
        mBooleansCache.put(key, value);

        if (context != null) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            sp.edit().putBoolean(key, value).apply();
        }
    }

    /**
     * A cached key returns without reading preferences. A missing key with a null context returns
     * false but caches nothing, so a later call with a context still reads the stored value.
     */
    public static boolean getBooleanValue(final Context context, final String key) {
        Boolean result = mBooleansCache.get(key);

        if (result == null && context != null) {
            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            result = sp.getBoolean(key, false);
            mBooleansCache.put(key, result);
        }

        return result != null ? result : false;
    }
}
