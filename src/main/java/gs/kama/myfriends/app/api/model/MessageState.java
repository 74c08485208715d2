/*
 * Parses message states from JSON, given either as a name or as a numeric index.
 */
package gs.kama.myfriends.app.api.model;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

public enum MessageState {
    UNKNOWN, SENDING, SENT, NEW, DELIVERED, SEEN, ERROR;

    private static final String TAG = MessageState.class.getSimpleName();

    /**
     * Null or empty input gives UNKNOWN. Digits index into values(), so "3" gives NEW, and
     * reordering the constants changes what a number means. "9" or a number too large for an int
     * throws, which is caught, logged and gives UNKNOWN, as does an unknown name.
     */
    @JsonCreator
    public static MessageState create(String value) {
        MessageState state;
        try {

            if(TextUtils.isEmpty(value)) {
                state = MessageState.UNKNOWN;
            } else {
                String state2Value = value.toUpperCase(Locale.US).trim();
                if (TextUtils.isDigitsOnly(state2Value)) {
                    Integer state2Key = Integer.valueOf(state2Value);
                    state = MessageState.values()[state2Key];
                } else {
                    state = MessageState.valueOf(state2Value);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Cannot parse message state.", e);
            state = MessageState.UNKNOWN;
        }
        return state;
    }
}
