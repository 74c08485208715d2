package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.PhotoState;

/**
 * Avatar has been declined.
 */
@SuppressWarnings("unused")
public class AvatarDeclinedNotificationMessage {
    /**
     * Stays 0 when the key is absent, since a long field cannot be null.
     */
    @JsonProperty("storageId") private long mStorageId;
    @JsonProperty("userComment") private String mUserComment;
    /**
     * Mapped from "photoState"; it is the photo state after the decline was reported.
     */
    @JsonProperty("photoState") private PhotoState mPhotoState;

    /**
     * Get storage id of the declined photo.
     *
     * @return declined photo storage id.
     */
    public long getStorageId() {
        return mStorageId;
    }

    /**
     * Get reason comment text.
     *
     * @return reason comment.
     */
    public String getUserComment() {
        return mUserComment;
    }

    /**
     * Get current state of the photo.
     *
     * @return photo state.
     */
    public PhotoState getPhotoState() {
        return mPhotoState;
    }

    @Override
    public String toString() {
        return "AvatarDeclinedNotificationMessage{" +
                "mStorageId='" + mStorageId + '\'' +
                ", mUserComment='" + mUserComment + '\'' +
                ", mPhotoState=" + mPhotoState +
                '}';
    }
}
