package gs.kama.myfriends.app.api.model.comet;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.Locale;

/**
 * Possible event message types.
 */
@SuppressWarnings("unused")
public enum EventMessageType {
    /**
     * Event message notification.
     */
    NOTIFICATION,

    /**
     * Profile online status has been changed.
     */
    ONLINE_CHANGED,

    /**
     * Counters have been changed.
     */
    COUNTER_CHANGED,

    /**
     * Subscription has been changed.
     */
    SUBSCRIPTION_CHANGED,

    /**
     * New activity action has been added.
     */
    ACTIVITY_ADD,
    /**
     * Existing activity action has been deleted.
     */
    ACTIVITY_DELETE,

    /**
     * New wish has been added or existing has been modified.
     */
    WISH_UPDATE,
    /**
     * Existing wish has been deleted.
     */
    WISH_DELETE,

    /**
     * New chat message has been received.
     */
    CHAT_MESSAGE,
    /**
     * Contact is writing a message.
     */
    CHAT_MESSAGE_WRITING,
    /**
     * Message has been delivered event.
     */
    CHAT_MESSAGE_DELIVERED,
    /**
     * Message has been seen event.
     */
    CHAT_MESSAGE_SEEN,
    /**
     * User has requested for chat history.
     */
    GET_MESSAGE_HISTORY,
    /**
     * User has requested for chat history by date.
     */
    GET_MESSAGE_HISTORY_BY_DATE;

    private static final String TAG = EventMessageType.class.getSimpleName();

    /**
     * Safe converter from string to message type.
     * @param value string value.
     * @return enum value, or null if the string cannot be parsed.
     */
    @JsonCreator
    public static EventMessageType create(String value) {
        // Stays null when parsing fails, which is why EventHeader.getMessageType is marked
        // nullable.
        EventMessageType smt = null;
        try {
            // The value is upper-cased with Locale.US so that a lowercase type still matches a
            // constant regardless of the device locale; trimming removes surrounding spaces before
            // the match.
            smt = valueOf(value.toUpperCase(Locale.US).trim());
        } catch (Exception e) {
            Log.w(TAG, "Cannot parse event message type.");
        }
        return smt;
    }
}
