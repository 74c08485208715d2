/*
 * Builds the outgoing body of a photo message. The storage id is set after construction and is
 * sent as 0 if it is never set.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ChatOutgoingPhotoMessagePayload extends ChatOutgoingMessagePayload {
    @JsonProperty("storageId")
    private long mStorageId;

    public ChatOutgoingPhotoMessagePayload(String correlationId) {
        super(correlationId);
    }

    /**
     * Call this before the body is serialized, so that "storageId" points at the stored photo.
     */
    public void setStorageId(long id) {
        mStorageId = id;
    }
}
