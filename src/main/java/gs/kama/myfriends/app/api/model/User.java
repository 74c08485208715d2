/*
 * Holds one user's account and profile data, filled from JSON by Jackson and passed between
 * Android components as a Parcelable. Jackson builds it through the userId constructor and sets
 * the annotated fields directly. On the Parcelable side, writeToParcel writes fields in a fixed
 * order and CREATOR reads them back in exactly that order. Nullable enums travel as their ordinal
 * or -1, the birth date as milliseconds or 0, and the residence behind a 1/0 presence flag.
 */
package gs.kama.myfriends.app.api.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.Residence;

import java.io.Serializable;
import java.util.Locale;

import org.joda.time.DateTime;

public class User implements Parcelable, Serializable {

    private static final long serialVersionUID = -9156299502192885698L;

    /**
     * Rebuilds a User by reading values in the same order writeToParcel wrote them; adding,
     * removing or reordering a field on one side without the other shifts every later read.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {

        @Override
        public User createFromParcel(Parcel parcel) {
            final User user = new User(parcel.readString());
            user.mAuthCookie = parcel.readString();
            user.mLogin = parcel.readString();
            user.mPassword = parcel.readString();

            // -1 is the marker writeToParcel uses for null; any other value is an index into the
            // enum's current constant order.
            int socialNetworkType = parcel.readInt();
            if (socialNetworkType != -1) {
                user.mSocialNetworkType = SocialNetworkType.values()[socialNetworkType];
            }

            int type = parcel.readInt();
            if (type != -1) {
                user.mType = Type.values()[type];
            }

            user.mName = parcel.readString();
            user.mSurName = parcel.readString();

            // Only a positive value is turned into a DateTime, since 0 is what a null birth date
            // is written as.
            final long birthDateLong = parcel.readLong();
            if (birthDateLong > 0) {
                user.mBirthDate = new DateTime(birthDateLong);
            }

            final int gender = parcel.readInt();
            if (gender != -1) {
                user.mGender = Gender.values()[gender];
            }

            user.mIsValidated = parcel.readInt() != 0;
            user.mIsTermsAccepted = parcel.readInt() != 0;

            // There is no -1 marker here: the user state is always written as an ordinal, so it is
            // always restored.
            user.mUserState = Profile.UserState.values()[parcel.readInt()];

            // The presence flag is read first; the Residence object follows in the parcel only
            // when the flag was 1.
            final int residenceExists = parcel.readInt();
            if (residenceExists > 0) {
                user.mResidence = parcel.readParcelable(Residence.class.getClassLoader());
            }

            return user;
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private static final String TAG = User.class.getSimpleName();

    /**
     * Final and set only by the constructor, so the id stays fixed for the object's life,
     * including across a parcel round trip.
     */
    private final String mId;
    private String mAuthCookie;
    @JsonProperty("login")
    private String mLogin;
    private String mPassword;
    private SocialNetworkType mSocialNetworkType;
    /**
     * Not written to the parcel, so a parcelled copy comes back with no social secret.
     */
    private String mSocialSecret;
    @JsonProperty("type")
    private Type mType;

    /**
     * Neither written to the parcel nor annotated for JSON, so it is lost when the user is
     * parcelled.
     */
    private Uri mTempAvatarUri;

    @JsonProperty("name")
    private String mName;

    @JsonProperty("surname")
    private String mSurName;

    @JsonProperty("nickname")
    private String mNickName;

    @JsonProperty("birthDate")
    private DateTime mBirthDate;

    @JsonProperty("sex")
    private Gender mGender;

    @JsonProperty("residence")
    private Residence mResidence;

    @JsonProperty("validated")
    private boolean mIsValidated;

    @JsonProperty("termsAccepted")
    private boolean mIsTermsAccepted;

    @JsonProperty("userState")
    private Profile.UserState mUserState;

    /**
     * Jackson calls this with the JSON userId value, then assigns the other annotated properties
     * to their fields.
     */
    @JsonCreator
    public User(@JsonProperty("userId") String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    public String getAuthCookie() {
        return mAuthCookie;
    }

    public void setAuthCookie(String authCookie) {
        mAuthCookie = authCookie;
    }

    public String getLogin() {
        return mLogin;
    }

    public void setLogin(String login) {
        mLogin = login;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public void setSocialNetworkType(SocialNetworkType socialNetworkType) {
        mSocialNetworkType = socialNetworkType;
    }

    @JsonIgnore
    @Nullable
    public SocialNetworkType getSocialNetworkType() {
        return mSocialNetworkType;
    }

    @JsonIgnore
    @Nullable
    public String getSocialNetworkTypeName() {
        return mSocialNetworkType != null ? mSocialNetworkType.name() : null;
    }

    public void setSocialSecret(String socialSecret) {
        mSocialSecret = socialSecret;
    }

    @JsonIgnore
    public String getSocialSecret() {
        return mSocialSecret;
    }

    public Type getType() {
        return mType;
    }

    @Nullable
    public Uri getTempAvatarUri() {
        return mTempAvatarUri;
    }

    public void setTempAvatarUri(Uri tempAvatarUri) {
        mTempAvatarUri = tempAvatarUri;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getSurName() {
        return mSurName;
    }

    public void setSurName(String surName) {
        mSurName = surName;
    }

    public String getNickName() {
        return mNickName;
    }

    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    public DateTime getBirthDate() {
        return mBirthDate;
    }

    public void setBirthDate(DateTime birthDate) {
        mBirthDate = birthDate;
    }

    public Gender getGender() {
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    public Residence getResidence() {
        return mResidence;
    }

    public void setResidence(Residence residence) {
        mResidence = residence;
    }

    public boolean isValidated() {
        return mIsValidated;
    }

    public boolean isTermsAccepted() {
        return mIsTermsAccepted;
    }

    public Profile.UserState getUserState() {
        return mUserState;
    }

    public void setUserState(Profile.UserState userState) {
        mUserState = userState;
    }

    /**
     * Field order here defines the layout CREATOR reads back; the nickname is not among the
     * written fields.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mId);
        parcel.writeString(mAuthCookie);
        parcel.writeString(mLogin);
        parcel.writeString(mPassword);

        // Null enums are written as -1 and others as their ordinal, so reordering constants in
        // these enums changes what a parcel decodes to.
        parcel.writeInt(mSocialNetworkType != null ? mSocialNetworkType.ordinal() : -1);
        parcel.writeInt(mType != null ? mType.ordinal() : -1);

        parcel.writeString(mName);
        parcel.writeString(mSurName);
        // A null birth date goes out as 0, which CREATOR reads back as null.
        parcel.writeLong(mBirthDate != null ? mBirthDate.getMillis() : 0);
        parcel.writeInt(mGender != null ? mGender.ordinal() : -1);
        parcel.writeInt(mIsValidated ? 1 : 0);
        parcel.writeInt(mIsTermsAccepted ? 1 : 0);
        parcel.writeInt(mUserState.ordinal());

        // Writes 1 followed by the Residence when one is present, otherwise only 0, matching the
        // flag check in CREATOR.
        parcel.writeInt(mResidence == null ? 0 : 1);
        if (mResidence != null) {
            parcel.writeParcelable(mResidence, 0);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + mId + '\'' +
                ", cookie='" + mAuthCookie + '\'' +
                ", login='" + mLogin + '\'' +
                ", social='" + mSocialNetworkType + '\'' +
                ", secret='" + mSocialSecret + '\'' +
                ", type=" + mType +
                ", name='" + mName + '\'' +
                ", surName='" + mSurName + '\'' +
                ", birthDate=" + mBirthDate +
                ", gender=" + mGender +
                ", residence=" + mResidence +
                ", isValidated=" + mIsValidated +
                ", isTermsAccepted=" + mIsTermsAccepted +
                ", userState=" + mUserState +
                '}';
    }

    /**
     * Maps user type text onto one of three login kinds, falling back to EMAIL rather than null.
     */
    public enum Type {

        EMAIL,
        PHONE,
        SOCIAL;

        /**
         * The text is upper-cased with a US locale and trimmed, so "phone " gives PHONE; null or
         * an unknown name is logged and becomes EMAIL. The log shows the upper-cased text when
         * valueOf failed, or the original text when the upper-casing itself threw.
         */
        @JsonCreator
        public static Type create(String userType) {
            Type type;
            try {
                userType = userType.toUpperCase(Locale.US).trim();
                type = valueOf(userType);
            } catch (Exception ex) {
                Log.w(TAG, "Cannot parse user type: " + userType + ". Use EMAIL as default");
                type = EMAIL;
            }
            return type;
        }
    }
}
