/*
 * Holds a user's key account fields, filled by Jackson from JSON and exposed through getters only.
 * It is Serializable so it can travel as serialized bytes. It reads the user id from the key
 * "userId", unlike Profile, which uses "id".
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ProfileKeyFields implements Serializable {
    @JsonProperty("userId")
    private String mId;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("surname")
    private String mSurName;

    @JsonProperty("birthDate")
    private DateTime mBirthDate;

    @JsonProperty("sex")
    private Gender mGender;

    @JsonProperty("residence")
    private Residence mResidence;

    @JsonProperty("login")
    private String mLogin;

    /**
     * The login type arrives under the key "type" and is kept as a raw string, with no enum
     * parsing or fallback value.
     */
    @JsonProperty("type")
    private String mLoginType;

    /**
     * Primitive flags, so when the JSON omits "validated" or "termsAccepted" they stay false
     * rather than null.
     */
    @JsonProperty("validated")
    private boolean mValidated;

    @JsonProperty("termsAccepted")
    private boolean mTermsAccepted;

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getSurName() {
        return mSurName;
    }

    public DateTime getBirthDate() {
        return mBirthDate;
    }

    public Gender getGender() {
        return mGender;
    }

    public Residence getResidence() {
        return mResidence;
    }

    public String getLogin() {
        return mLogin;
    }

    public String getLoginType() {
        return mLoginType;
    }

    public boolean isValidated() {
        return mValidated;
    }

    public boolean isTermsAccepted() {
        return mTermsAccepted;
    }

    @Override
    public String toString() {
        return "ProfileKeyFields{" + "mId='" + mId + '\'' + ", mName='" + mName + '\'' +
               ", mSurName='" + mSurName + '\'' + ", mBirthDate=" + mBirthDate + ", mGender=" +
               mGender + ", mResidence=" + mResidence + ", mLogin='" + mLogin + '\'' +
               ", mLoginType='" + mLoginType + '\'' + ", mValidated=" + mValidated +
               ", mTermsAccepted=" + mTermsAccepted + '}';
    }
}
