package gs.kama.myfriends.app.api.model;

import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents a Giphy item sent in chat: its id, its URL and a map of image renditions keyed by
 * name. Equality and hashing use the id only. getKey turns the id into a cached 64-bit number.
 */
public class GiphyPayload extends MessagePayload implements Serializable {

    public final static String DOWNSIZED = "downsized";

    @JsonProperty("id")
    protected String mId;

    @JsonProperty("url")
    private String mUrl;

    @JsonProperty("images")
    private Map<String, GiphyImage> mImages;

    /**
     * Ignored by Jackson but not transient, so Java serialization keeps the cached key.
     */
    @JsonIgnore
    private long mKey;

    public String getId() {
        return mId;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, GiphyImage> getImages() {
        return mImages;
    }

    // 64-bit string hash of the id, computed once and cached
    public long getKey() {
        if (mKey == 0) {
            final long h = 31L;
            long result = 1125899906842597L;
            final int len = mId.length();
            for (int i = 0; i < len; i++) {
                result = h * result + mId.charAt(i);
            }
            mKey = result;
        }
        return mKey;
    }

    /**
     * One rendition of the item: its URLs, its size in pixels and in bytes, and an optional MP4
     * version.
     */
    public static class GiphyImage implements Serializable {

        @JsonProperty("url")
        private String mUrl;

        @JsonProperty("width")
        private int mWidth;

        @JsonProperty("height")
        private int mHeight;

        @JsonProperty("size")
        private long mSize;

        @JsonProperty("mp4")
        private String mMp4;

        @JsonProperty("mp4_size")
        private long mMp4Size;

        @JsonProperty("preview_url")
        private String mPreviewUrl;

        public String getUrl() {
            return mUrl;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        public long getSize() {
            return mSize;
        }

        public String getPreviewUrl() {
            return mPreviewUrl;
        }

        /**
         * Null when the rendition has no MP4.
         */
        @Nullable
        public String getMp4() {
            return mMp4;
        }

        public long getMp4Size() {
            return mMp4Size;
        }

    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;

        // getClass equality means an instance of a subclass never equals a GiphyPayload.
        if (o == null || getClass() != o.getClass())
            return false;


        GiphyPayload that = (GiphyPayload) o;

        // Only ids are compared, and two null ids count as equal. hashCode follows the same rule,
        // so equal payloads share a hash.
        if (mId != null)
            return mId.equals(that.mId);

        return that.mId == null;
    }

    @Override
    public int hashCode() {
        return mId != null ? mId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "GiphyPayload{" +
                "mId='" + mId + '\'' +
                '}';
    }

}
