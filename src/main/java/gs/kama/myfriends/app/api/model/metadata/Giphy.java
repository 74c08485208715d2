/*
 * Holds the API key and base URL from the giphy metadata entry, and is Serializable so Metadata
 * can store it as a blob.
 */
package gs.kama.myfriends.app.api.model.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class Giphy implements Serializable {
    @JsonProperty("key")
    private String mApiKey;

    @JsonProperty("url")
    private String mUrl;

    public String getApiKey() {
        return mApiKey;
    }

    public String getUrl() {
        return mUrl;
    }
}
