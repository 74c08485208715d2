/*
 * Read-only model of a photo-commit response, filled by Jackson from the keys photos, status,
 * photo_id and assigned_photo_id. Neither class declares a constructor or setters, so Jackson uses
 * the implicit default constructor and writes the annotated private fields directly.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class OkPhotoCommitResult implements Serializable {



    public static class OkPhoto implements Serializable {

        @JsonProperty("status")
        private String mStatus;

        @JsonProperty("photo_id")
        private String mPhotoId;

        @JsonProperty("assigned_photo_id")
        private String mAssignedPhotoId;

        public String getStatus() {
            return mStatus;
        }

        public String getPhotoId() {
            return mPhotoId;
        }

        public String getAssignedPhotoId() {
            return mAssignedPhotoId;
        }
    }

    @JsonProperty("photos")
    private List<OkPhoto> mPhotos;

    /**
     * Returns the held list itself; it is null if the JSON had no photos key.
     */
    public List<OkPhoto> getPhotos() {
        return mPhotos;
    }

}
