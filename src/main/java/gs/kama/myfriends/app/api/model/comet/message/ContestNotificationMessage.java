/*
 * Contest notification carrying a user id, points, a result type, a task type id and an optional
 * payload. getFormattedMessage builds the display text by picking a localized template by task
 * type, then filling in points, tag and wish verb. The wish type is looked up in the app's
 * metadata.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.contest.ContestPayload;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.locale.Localization;

import java.io.Serializable;

/**
 * Comet message with contest notification information.
 */
@SuppressWarnings("unused")
public class ContestNotificationMessage implements Serializable {
    @JsonProperty("userId") private String mUserId;
    @JsonProperty("points") private int mPoints;
    @JsonProperty("type") private MessageType mType;
    @JsonProperty("taskTypeId") private int mTaskTypeId;
    @JsonProperty("payload") private ContestPayload mPayload;

    public String getUserId() {
        return mUserId;
    }

    public int getPoints() {
        return mPoints;
    }

    public MessageType getType() {
        return mType;
    }

    public int getTaskTypeId() {
        return mTaskTypeId;
    }

    public ContestPayload getPayload() {
        return mPayload;
    }

    public String getFormattedMessage() {
        // For example, task type 3 gives the key "$contest.bannerText.task.type.3"; in the
        // template fetched for it, each "{points}" is then replaced, so 50 points becomes "50".
        String localizedMessageKey = String.format("%s%d", "$contest.bannerText.task.type.", mTaskTypeId);
        String message = Localization.getString(localizedMessageKey).replace("{points}", String.valueOf(mPoints));

        // Without a payload only "{points}" is replaced; any "{tag}" or "{wish}" placeholders stay
        // in the text as they are.
        if (mPayload != null) {
            if (mPayload.getTag() != null) {
                message = message.replace("{tag}", mPayload.getTag());
            }

            if (mPayload.getWish() != null) {
                WishType wishType = getWishType(mPayload.getWish().getWishType());
                String wishTypeVerb;
                // An unknown wish type id still removes the "{wish}" placeholder, replacing it
                // with an empty string.
                if (wishType == null) {
                    wishTypeVerb = "";
                } else {
                    wishTypeVerb = Localization.getString(wishType.getWishTypeVerbLocalized());
                }

                message = message.replace("{wish}", wishTypeVerb);
            }
        }

        return message;
    }

    @Nullable
    private WishType getWishType(int wishType) {
        WishType result = null;
        for (WishType type : App.getMetadata().getWishTypes()) {
            if (type.getId() == wishType) {
                result = type;
                break;
            }
        }

        return result;
    }

    @Override
    public String toString() {
        return "ContestNotificationMessage{" +
                "mUserId='" + mUserId + '\'' +
                ", mPoints=" + mPoints +
                ", mType='" + mType + '\'' +
                ", mTaskTypeId=" + mTaskTypeId +
                ", mPayload=" + mPayload +
                '}';
    }

    /**
     * Values Jackson maps from the "type" key, naming the three result kinds this notification can
     * report.
     */
    public enum MessageType {
        ACCEPTED_FOR_REVIEW,
        TASK_COMPLETED,
        POINTS_PENALTY
    }
}
