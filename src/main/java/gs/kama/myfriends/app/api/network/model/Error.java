package gs.kama.myfriends.app.api.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.locale.Localization;

import java.util.Map;

/**
 * One error from the "errors" list of a server reply: a numeric code, a message id such as
 * "authError" and optional details (field name to error id, e.g. "login" to "invalid").
 */
public class Error {

    @JsonProperty("code")
    private int mCode;

    @JsonProperty("message")
    private String mMessage;

    @JsonProperty("details")
    private Map<String, String> mDetails;

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public Map<String, String> getDetails() {
        return mDetails;
    }

    /**
     * Localized text of the error. The key is "$message" or, with details, "$message.field.id" of
     * the first detail, e.g. "$authError.login.invalid"; an error without a message reads as the
     * generic "service unavailable" text.
     */
    public String getLocalizedMessage() {
        String key;
        if (mMessage == null || mMessage.isEmpty()) {
            key = "$serviceError.serviceUnavailable";
        } else if (mDetails != null && !mDetails.isEmpty()) {
            Map.Entry<String, String> detail = mDetails.entrySet().iterator().next();
            key = "$" + mMessage + "." + detail.getKey() + "." + detail.getValue();
        } else {
            key = "$" + mMessage;
        }
        return Localization.getString(key);
    }

    @Override
    public String toString() {
        return "Error{" +
                "code=" + mCode +
                ", message='" + mMessage + '\'' +
                ", details=" + mDetails +
                '}';
    }
}
