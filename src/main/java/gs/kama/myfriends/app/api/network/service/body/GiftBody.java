/*
 * Mutable Serializable request body with a gift type id, a message and an anonymous flag, written
 * through its annotated getters.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public interface GiftBody {

    class Values implements Serializable {

        /**
         * When their setters are not called, the primitive fields keep false and 0, and those
         * values are still written, since primitives cannot be null.
         */
        private boolean mAnonymous;
        private long    mGiftId;
        private String  mMessage;

        @JsonProperty("giftTypeId")
        public long getGiftId() {
            return mGiftId;
        }

        public void setGiftId(long giftId) {
            mGiftId = giftId;
        }

        @JsonProperty("message")
        public String getMessage() {
            return mMessage;
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        @JsonProperty("anonymous")
        public boolean isAnonymous() {
            return mAnonymous;
        }

        public void setAnonymous(boolean anonymous) {
            mAnonymous = anonymous;
        }

    }

}
