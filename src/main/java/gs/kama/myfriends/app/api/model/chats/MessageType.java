/*
 * Kinds of chat message, with a lenient factory Jackson uses when parsing the type string.
 */
package gs.kama.myfriends.app.api.model.chats;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

@SuppressWarnings("unused")
public enum MessageType {

    COMMON,
    WISH,
    GIFT,
    PHOTO,
    GIPHY,
    UNKNOWN;

    private static final String TAG = MessageType.class.getSimpleName();

    @JsonCreator
    public static MessageType create(String str) {
        // Uppercases with Locale.US and then trims, so " gift " becomes GIFT. Null input or an
        // unmatched name throws, is logged, and yields UNKNOWN.
        try {
            return MessageType.valueOf(str.toUpperCase(Locale.US).trim());
        } catch (Exception e) {
            Log.w(TAG, "Cannot parse message type.");
            return UNKNOWN;
        }
    }
}
