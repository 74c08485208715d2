/*
 * Extends Profile with account data: birth date, email, phone, interface language, settings
 * properties and deletion timestamps. It maps these to the ORMLite table "profile" and to JSON.
 * Jackson or ORMLite fill the fields through reflection, and only email and phone have setters.
 * Language and Properties are stored as serialized values, so their classes must stay Serializable
 * and compatible with stored rows.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.joda.time.DateTime;

/**
 * Fields inherited from Profile, such as mId and mName, are stored in this same table alongside
 * the ones declared here.
 */
@DatabaseTable(tableName = "profile")
public class FullProfile extends Profile implements Serializable {

    @DatabaseField(columnName = "birthDate")
    @JsonProperty("birthDate")
    private DateTime mBirthDate;
    @DatabaseField(columnName = "email")
    @JsonProperty("email")
    private String mEmail;
    @DatabaseField(columnName = "phone")
    @JsonProperty("phone")
    private String mPhone;
    @DatabaseField(columnName = "interfaceLanguage", dataType = DataType.SERIALIZABLE)
    @JsonProperty("interfaceLanguage")
    private Language mInterfaceLanguage;
    /**
     * Primitive boolean, so it reads as false when the JSON key or the column value is absent.
     */
    @DatabaseField(columnName = "baseFieldsModified")
    @JsonProperty("baseFieldsModified")
    private boolean mBaseFieldsModified;
    /**
     * Stored as a single serialized value rather than as separate columns.
     */
    @DatabaseField(columnName = "properties", dataType = DataType.SERIALIZABLE)
    @JsonProperty("properties")
    private Properties mProperties;
    /**
     * Both deletion times are kept as raw strings from the server and are never parsed here.
     */
    @DatabaseField(columnName = "deletedAt")
    @JsonProperty("deletedAt")
    private String mDeletedAt;
    @DatabaseField(columnName = "willCompletelyDeletedAt")
    @JsonProperty("willCompletelyDeletedAt")
    private String mWillCompletelyDeletedAt;

    /**
     * Jackson and ORMLite both create instances through this no-argument constructor before
     * filling the fields.
     */
    public FullProfile() {

    }

    /**
     * The getter annotations repeat the field keys, so Jackson treats field and getter as one
     * property instead of two.
     */
    @JsonProperty("birthDate")
    public DateTime getBirthDate() {
        return mBirthDate;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    @JsonProperty("phone")
    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    @JsonProperty("interfaceLanguage")
    public Language getInterfaceLanguage() {
        return mInterfaceLanguage;
    }

    @JsonProperty("baseFieldsModified")
    public boolean isBaseFieldsModified() {
        return mBaseFieldsModified;
    }

    @JsonProperty("properties")
    public Properties getProperties() {
        return mProperties;
    }

    @JsonProperty("deletedAt")
    public String getDeletedAt() {
        return mDeletedAt;
    }

    @JsonProperty("willCompletelyDeletedAt")
    public String getWillCompletelyDeletedAt() {
        return mWillCompletelyDeletedAt;
    }

    @Override
    public String toString() {
        // Labelled "Profile{" and includes the inherited Profile fields as well as this class's
        // own fields.
        return "Profile{" +
                "mId='" + mId + '\'' +
                ", mName='" + mName + '\'' +
                ", mSurName='" + mSurName + '\'' +
                ", mBirthDate=" + mBirthDate +
                ", mGender=" + mGender +
                ", mResidence=" + mResidence +
                ", mAvatarStorageId=" + mAvatarStorageId +
                ", mAvatarCandidateStorageId=" + mAvatarCandidateStorageId +
                ", mUserState=" + mUserState +
                ", mAge=" + mAge +
                ", mEmail='" + mEmail + '\'' +
                ", mPhone='" + mPhone + '\'' +
                ", mInterfaceLanguage=" + mInterfaceLanguage +
                ", mBaseFieldsModified=" + mBaseFieldsModified +
                ", mOnlineState=" + mOnlineState +
                ", mConnectionType=" + mConnectionType +
                ", mProperties=" + mProperties +
                ", mDeletedAt='" + mDeletedAt + '\'' +
                ", mWillCompletelyDeletedAt='" + mWillCompletelyDeletedAt + '\'' +
                '}';
    }
}
