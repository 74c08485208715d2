/*
 * Serializable entry describing one uploaded photo to commit, pairing a photo id with its token
 * and an optional comment. These are written under the JSON keys photo_id, token and comment.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class OkUploadPhoto implements Serializable {



    /**
     * Named non-generic ArrayList subtype for a list of these photos.
     */
    public static class List extends ArrayList<OkUploadPhoto> {}

    @JsonProperty("photo_id")
    private String mPhotoId;

    @JsonProperty("token")
    private String mToken;

    @JsonProperty("comment")
    private String mComment;

    public OkUploadPhoto(String photoId, String token) {
        mPhotoId = photoId;
        mToken = token;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

}
