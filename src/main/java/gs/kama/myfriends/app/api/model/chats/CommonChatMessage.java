/*
 * Text chat message built on ChatMessage, whose inherited fields the constructor fills directly.
 * The Builder collects the same seven values through chained setters, and build passes them to
 * that constructor, so any value left unset arrives as 0 or null.
 */
package gs.kama.myfriends.app.api.model.chats;

import gs.kama.myfriends.app.api.model.MessageState;

import java.io.Serializable;

import org.joda.time.DateTime;

public class CommonChatMessage extends ChatMessage implements Serializable {

    /**
     * Empty constructor for frameworks that create the object first and fill its fields
     * afterwards.
     */
    public CommonChatMessage() {
    }

    public CommonChatMessage(long chatId, String fromUserId, String toUserId, String message, DateTime creationDate, MessageState messageState, String correlationId) {
        mChatId = chatId;
        mFromUserId = fromUserId;
        mToUserId = toUserId;
        mMessage = message;
        mCreationDate = creationDate;
        mMessageState = messageState;
        mCorrelationId = correlationId;
    }

    /**
     * Each setter returns the builder itself, which allows one chained expression; build can be
     * called repeatedly and returns a new message each time.
     */
    public static class Builder {

        private long mChatId;
        private String mFromUserId;
        private String mToUserId;
        private String mMessage;
        private DateTime mCreationDate;
        private MessageState mMessageState;
        private String mCorrelationId;

        public Builder setChatId(long chatId) {
            mChatId = chatId;
            return this;
        }

        public Builder setFromUserId(String fromUserId) {
            mFromUserId = fromUserId;
            return this;
        }

        public Builder setToUserId(String toUserId) {
            mToUserId = toUserId;
            return this;
        }

        public Builder setMessage(String message) {
            mMessage = message;
            return this;
        }

        /**
         * Feeds the creation date, despite the setter's name.
         */
        public Builder setDateTime(DateTime dateTime) {
            mCreationDate = dateTime;
            return this;
        }

        public Builder setMessageState(MessageState messageState) {
            mMessageState = messageState;
            return this;
        }

        public Builder setCorrelationId(String correlationId) {
            mCorrelationId = correlationId;
            return this;
        }

        /**
         * Argument order must match the constructor: chat id, sender, recipient, text, date,
         * state, correlation id.
         */
        public CommonChatMessage build() {
            return new CommonChatMessage(mChatId, mFromUserId, mToUserId, mMessage, mCreationDate, mMessageState, mCorrelationId);
        }
    }
}
