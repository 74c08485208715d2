/*
 * Lists the push message kinds and parses one from text: create upper-cases in Locale.US and
 * trims, so " new_gift " becomes NEW_GIFT, while null, empty or unmatched input yields null rather
 * than UNKNOWN, and the unmatched case is logged.
 */
package gs.kama.myfriends.app.gcm;

import android.text.TextUtils;

import gs.kama.myfriends.app.util.L;

import java.util.Locale;

public enum GcmMessageType {
    UNKNOWN,
    AWAY,
    UNREAD_CHATS,
    NEW_EVENTS,
    NEW_GUESTS,
    NEW_FOLLOWS,
    NEW_GIFT,
    NEW_WISH,
    AVATAR_DECLINED,
    MARKETING,
    COMEBACK_MESSAGE,
    BONUS;

    public static GcmMessageType create(String value) {
        GcmMessageType type = null;
        if (!TextUtils.isEmpty(value)) {
            String s = value.toUpperCase(Locale.US).trim();
            try {
                type = valueOf(s);
            } catch (Exception e) {
                L.w("Cannot parse gsm message type: " + s);
            }
        }
        return type;
    }
}
