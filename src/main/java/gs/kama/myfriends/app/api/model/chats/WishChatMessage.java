/*
 * Wish chat message sharing the chat_message table. Its Wish payload is read from the
 * "messagePayload" JSON key and Java-serialized into the message_payload column.
 */
package gs.kama.myfriends.app.api.model.chats;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.wish.Wish;

import java.io.Serializable;

@DatabaseTable(tableName = "chat_message")
public class WishChatMessage extends ChatMessage implements Serializable {

    /**
     * Java serialization of this column requires Wish to be Serializable.
     */
    @DatabaseField(columnName = "message_payload", dataType = DataType.SERIALIZABLE)
    @JsonProperty(value = "messagePayload")
    private Wish mMessagePayload;

    public Wish getMessagePayload() {
        return mMessagePayload;
    }
}
