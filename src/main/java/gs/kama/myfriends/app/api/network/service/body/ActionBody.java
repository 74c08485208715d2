/*
 * Jackson request body holding an optional storage id, user comment and personal-photo flag, each
 * written only once it has been set.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

public interface ActionBody {

    /**
     * NON_NULL drops any property still null, so a field never set is left out of the JSON instead
     * of being sent as null.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    class Action {

        private Boolean mPersonalPhoto;
        private Long mStorageId;
        private String mUserComment;

        @JsonProperty("storageId")
        public Long getStorageId() {
            return mStorageId;
        }

        /**
         * The setters take primitives, so once a value is set it cannot be reset to null through
         * them and will always be sent.
         */
        public void setStorageId(long storageId) {
            mStorageId = storageId;
        }

        @JsonProperty("userComment")
        public String getUserComment() {
            return mUserComment;
        }

        public void setUserComment(String userComment) {
            mUserComment = userComment;
        }

        @JsonProperty("personalPhoto")
        public Boolean getPersonalPhoto() {
            return mPersonalPhoto;
        }

        public void setPersonalPhoto(boolean personalPhoto) {
            mPersonalPhoto = personalPhoto;
        }

    }

}
