/*
 * Jackson-filled model of an upload-URL response. It holds the URL to send photo data to, the
 * photo ids reserved for the upload, and an expiry given both as a string and as milliseconds.
 */
package gs.kama.myfriends.app.util.asne.odnoklassniki;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class OkUploadUrlResult implements Serializable {

    @JsonProperty("expires")
    private String mExpires;

    /**
     * Because this is a primitive long, it reads 0 rather than null when the JSON lacks
     * expires_ms.
     */
    @JsonProperty("expires_ms")
    private long mExpiresMs;

    @JsonProperty("photo_ids")
    private List<String> mPhotoIds;

    @JsonProperty("upload_url")
    private String mUploadUrl;

    public String getExpires() {
        return mExpires;
    }

    public long getExpiresMs() {
        return mExpiresMs;
    }

    public List<String> getPhotoIds() {
        return mPhotoIds;
    }

    public String getUploadUrl() {
        return mUploadUrl;
    }

}
