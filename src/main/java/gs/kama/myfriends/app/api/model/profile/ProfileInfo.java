/*
 * Holds account details parsed from JSON. Jackson fills the private fields by key, mapping
 * "firstName" and "lastName" to name and surname and "birthday" to a Joda DateTime. The class has
 * only getters and no setters, so the values come from deserialization.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.joda.time.DateTime;

public class ProfileInfo {
    @JsonProperty("email")
    private String mEmail;

    @JsonProperty("firstName")
    private String mName;

    @JsonProperty("lastName")
    private String mSurname;

    @JsonProperty("birthday")
    private DateTime mBirthDate;

    @JsonProperty("sex")
    private Gender mGender;

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getSurname() {
        return mSurname;
    }

    public DateTime getBirthDate() {
        return mBirthDate;
    }

    public Gender getGender() {
        return mGender;
    }

    @Override
    public String toString() {
        return "ProfileInfo{" + "mEmail='" + mEmail + '\'' + ", mName='" + mName + '\'' +
               ", mSurname='" + mSurname + '\'' + ", mBirthDate=" + mBirthDate + ", mGender=" +
               mGender + '}';
    }
}
