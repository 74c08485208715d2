/*
 * Marketing push with text, subject, a redirect link and a photo link, each read by Jackson from
 * the key of the same name and returned unchanged by its getter. All fields are Strings, so
 * default Java serialization covers the whole object.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Marketing notification message.
 */
@SuppressWarnings("unused")
public class MarketingNotificationMessage implements Serializable {
    @JsonProperty("text") private String mText;
    @JsonProperty("subject") private String mSubject;
    @JsonProperty("redirectLink") private String mRedirectLink;
    @JsonProperty("photoLink") private String mPhotoLink;

    public String getText() {
        return mText;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getRedirectLink() {
        return mRedirectLink;
    }

    public String getPhotoLink() {
        return mPhotoLink;
    }

    @Override
    public String toString() {
        return "MarketingNotificationMessage{" +
                "mText='" + mText + '\'' +
                ", mSubject='" + mSubject + '\'' +
                ", mRedirectLink='" + mRedirectLink + '\'' +
                ", mPhotoLink='" + mPhotoLink + '\'' +
                '}';
    }
}
