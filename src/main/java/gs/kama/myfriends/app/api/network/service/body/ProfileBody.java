/*
 * Holds two JSON request bodies for the profile service. Values gathers basic profile fields
 * through setters and, being NON_NULL, sends only the fields that were set. Its birth date comes
 * from either a LocalDate or a raw string, and the LocalDate wins when both are present. Device
 * describes this installation with a fixed platform tag, the app-wide App.ID read when the object
 * is created, and an optional push subscription id set through a chaining setter.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.profile.Gender;

import org.joda.time.LocalDate;

public interface ProfileBody {

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    class Values {

        /**
         * Has no annotation, so Jackson names it "name" from getName; the other properties are
         * renamed on their getters.
         */
        private String mName;

        private String mSurName;

        private String mNickName;

        private Gender mGender;

        /**
         * Boxed so an untouched id stays null and is left out of the JSON; the setter takes an
         * int, so once it is set it cannot return to null.
         */
        private Integer mResidenceId;

        private LocalDate mBirthday;

        /**
         * Raw birth date text, sent only while mBirthday is null.
         */
        private String mBirthdayString;

        /**
         * Boxed for the same reason as the id: it is absent from the JSON until set, and the
         * boolean setters never store null.
         */
        private Boolean mIsValidated;

        private Boolean mIsTermsAccepted;

        private Integer mInterfaceLanguageId;

        public String getName() {
            return mName;
        }

        public void setName(String name) {
            mName = name;
        }

        @JsonProperty(value = "surname")
        public String getSurName() {
            return mSurName;
        }

        public void setSurName(String surName) {
            mSurName = surName;
        }

        @JsonProperty(value = "nickname")
        public String getNickName() {
            return mNickName;
        }

        public void setNickName(String nickName) {
            mNickName = nickName;
        }

        @JsonProperty(value = "sex")
        public Gender getGender() {
            return mGender;
        }

        public void setGender(Gender gender) {
            mGender = gender;
        }

        @JsonProperty(value = "residenceId")
        public Integer getResidenceId() {
            return mResidenceId;
        }

        public void setResidenceId(int residenceId) {
            mResidenceId = residenceId;
        }

        /**
         * Serialized as birthDate. A set LocalDate is written through its ISO year-month-day
         * toString; otherwise the raw string from setBirthdayString is used. With neither set the
         * value is null and NON_NULL drops it.
         */
        @JsonProperty(value = "birthDate")
        public String getBirthdayString() {
            return mBirthday == null ? mBirthdayString : mBirthday.toString();
        }

        /**
         * Ignored so the LocalDate is not written as a second birthday property beside birthDate.
         */
        @JsonIgnore
        public LocalDate getBirthday() {
            return mBirthday;
        }

        public void setBirthday(LocalDate birthday) {
            mBirthday = birthday;
        }

        public void setBirthdayString(String birthdayString) {
            mBirthdayString = birthdayString;
        }

        @JsonProperty(value = "validated")
        public Boolean isValidated() {
            return mIsValidated;
        }

        public void setValidated(boolean isValidated) {
            mIsValidated = isValidated;
        }

        @JsonProperty(value = "termsAccepted")
        public Boolean isTermsAccepted() {
            return mIsTermsAccepted;
        }

        public void setTermsAccepted(boolean isTermsAccepted) {
            mIsTermsAccepted = isTermsAccepted;
        }

        @JsonProperty(value = "interfaceLanguageId")
        public Integer getInterfaceLanguageId() {
            return mInterfaceLanguageId;
        }

        public void setInterfaceLanguageId(int interfaceLanguageId) {
            mInterfaceLanguageId = interfaceLanguageId;
        }

    }

    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    class Device {
        /**
         * Sent unchanged as deviceType in every Device body.
         */
        private static final String DEVICE_TYPE = "ANDROID";
        /**
         * Instance field read from App.ID as each Device is constructed, so each object keeps the
         * value App.ID had at that moment.
         */
        private final String DEVICE_ID = App.ID;
        private String mSubscriptionId;

        @JsonProperty(value = "deviceType")
        public String getDeviceType() {
            return DEVICE_TYPE;
        }

        @JsonProperty(value = "deviceId")
        public String getDeviceId() {
            return DEVICE_ID;
        }

        /**
         * Left out of the JSON until set, through the class NON_NULL rule.
         */
        @JsonProperty(value = "pushSubscriptionId")
        public String getSubscriptionId() {
            return mSubscriptionId;
        }

        /**
         * Returns this so creation and setting can be chained, as in new
         * Device().setSubscriptionId(id).
         */
        public Device setSubscriptionId(String subscriptionId) {
            mSubscriptionId = subscriptionId;
            return this;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Device{");
            sb.append("deviceType='").append(DEVICE_TYPE).append('\'');
            sb.append(", deviceId='").append(DEVICE_ID).append('\'');
            sb.append(", pushSubscriptionId='").append(mSubscriptionId).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

}
