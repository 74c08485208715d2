/*
 * Maps counter names from JSON to constants without regard to case.
 */
package gs.kama.myfriends.app.api.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

public enum CounterType {
    GUESTS, ACTIVITY_COMMENTS, LIKES, FOLLOWINGS, CHATS, CHAT_MESSAGES, CHAT_FOLDERS, SYSTEM;

    private static final String TAG = CounterType.class.getSimpleName();

    /**
     * Upper-cases with Locale.US and trims before lookup, so "chat_messages" gives CHAT_MESSAGES.
     * Null or unknown input is logged and returns null, not a constant.
     */
    @JsonCreator
    public static CounterType create(String value) {
        CounterType type;
        try {
            type =  CounterType.valueOf(value.toUpperCase(Locale.US).trim());
        } catch (Exception e) {
            Log.w(TAG, "Cannot parse counter type.");
            type = null;
        }
        return type;
    }
}
