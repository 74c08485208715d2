/*
 * Describes a photo sent in chat by its storage id and pixel width and height. Jackson fills the
 * fields, and missing numbers stay 0.
 */
package gs.kama.myfriends.app.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class ChatPhotoPayload extends MessagePayload implements Serializable {

    @JsonProperty("storageId")
    protected long mStorageId;

    @JsonProperty("width")
    private int mWidth;

    @JsonProperty("height")
    private int mHeight;

    public long getStorageId() {
        return mStorageId;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }
}
