/*
 * Gift chat message mapped to the shared chat_message table. Its payload is Java-serialized into
 * the message_payload column and read from the "messagePayload" JSON key.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.GiftPayload;

import java.io.Serializable;

@DatabaseTable(tableName = "chat_message")
public class GiftChatMessage extends ChatMessage implements Serializable {

    /**
     * DataType.SERIALIZABLE requires GiftPayload to be Serializable.
     */
    @DatabaseField(columnName = "message_payload", dataType = DataType.SERIALIZABLE)
    @JsonProperty(value = "messagePayload")
    private GiftPayload mMessagePayload;

    public GiftPayload getMessagePayload() {
        return mMessagePayload;
    }
}
