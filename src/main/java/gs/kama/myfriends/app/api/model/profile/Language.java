/*
 * Interface language as received in JSON, with a numeric id, a code and a locale. It is
 * Serializable so that FullProfile can store it as one serialized column.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * Interface user language
 */
public class Language implements Serializable {

    private static final long serialVersionUID = 4663455199423997772L;

    @JsonProperty("id")
    private int mId;
    @JsonProperty("code")
    private String mCode;
    @JsonProperty("locale")
    private String mLocale;

    public Language() {

    }

    public int getId() {
        return mId;
    }

    public String getCode() {
        return mCode;
    }

    public String getLocale() {
        return mLocale;
    }


    /**
     * Equality rests on the id alone, so two objects with the same id but a different code or
     * locale count as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain Language.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Language other = (Language) obj;
        return (mId == other.mId);
    }

    @Override
    public int hashCode() {
        // Returning the id keeps hashCode consistent with equals, which compares only the id.
        return mId;
    }

    @Override
    public String toString() {
        return "Language{" +
                "id=" + mId +
                ", code='" + mCode + '\'' +
                ", locale='" + mLocale + '\'' +
                '}';
    }
}
