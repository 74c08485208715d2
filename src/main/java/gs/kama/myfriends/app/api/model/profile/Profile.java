/*
 * Profile is a user record mapped both to JSON through Jackson annotations and to the local
 * "profile" table through ORMLite annotations, with each field carrying a column name and a JSON
 * key. Callers read it through getters, several of which replace a null field with a default and
 * store that default back, so a read can change the object. Derived methods turn gender, online
 * state and user state into drawable ids, flags and a "gender_age" tag. Nested enums parse server
 * strings leniently into fixed fallbacks, and the nested Properties class holds per-user
 * notification, presence and measurement settings for JSON only.
 */
package gs.kama.myfriends.app.api.model.profile;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.network.service.body.SearchBody;
import gs.kama.myfriends.app.util.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

@DatabaseTable(tableName = "profile")
public class Profile implements Serializable {
    /**
     * Fixed version id for Java serialization; changing it makes bytes written under the old value
     * fail to deserialize into this class.
     */
    private static final long serialVersionUID = 4235530525427091918L;

    /**
     * Primary key of the profile table in column "_id", so ORMLite treats two profiles with the
     * same id as the same row.
     */
    @DatabaseField(id = true,
            columnName = "_id")
    @JsonProperty("id")
    protected String mId;

    @DatabaseField(columnName = "name")
    @JsonProperty("name")
    protected String mName;

    @DatabaseField(columnName = "surname")
    @JsonProperty("surname")
    protected String mSurName;

    @DatabaseField(columnName = "nickname")
    @JsonProperty("nickname")
    private String mNickname;

    /**
     * Stored under the JSON key "sex"; it may be null after parsing, which getGender later
     * replaces with MALE.
     */
    @DatabaseField(columnName = "sex")
    @JsonProperty("sex")
    protected Gender mGender;

    /**
     * Both Residence fields use DataType.SERIALIZABLE, so ORMLite writes each one as a serialized
     * byte blob in a single column, and Residence has to stay Serializable for that to work.
     */
    @DatabaseField(columnName = "residence",
            dataType = DataType.SERIALIZABLE)
    @JsonProperty("residence")
    protected Residence mResidence;

    @DatabaseField(columnName = "currentCity",
            dataType = DataType.SERIALIZABLE)
    @JsonProperty("currentCity")
    protected Residence mCurrentCity;

    /**
     * Two avatar ids are kept. getAvatarStorageId chooses between them, so code reading this field
     * directly can see a different id than callers of the getter.
     */
    @DatabaseField(columnName = "avatarStorageId")
    @JsonProperty("avatarStorageId")
    protected long mAvatarStorageId;

    @DatabaseField(columnName = "avatarCandidateStorageId")
    @JsonProperty("avatarCandidateStorageId")
    protected long mAvatarCandidateStorageId;

    @DatabaseField(columnName = "accountType")
    @JsonProperty("accountType")
    private AccountType mAccountType;

    @DatabaseField(columnName = "userState")
    @JsonProperty("userState")
    protected UserState mUserState;

    @DatabaseField(columnName = "age")
    @JsonProperty("age")
    protected int mAge;

    @JsonProperty("onlineState")
    @DatabaseField(columnName = "onlineState")
    protected OnlineState mOnlineState;

    @JsonProperty("connectionType")
    @DatabaseField(columnName = "connectionType")
    protected ConnectionType mConnectionType;

    /**
     * Boxed Double, so an absent distance stays null instead of becoming 0.0.
     */
    @JsonProperty("distance")
    @DatabaseField(columnName = "distance")
    private Double mDistance;

    /**
     * Both ORMLite and Jackson need a no-argument constructor to create an instance before filling
     * the annotated fields, most of which have no setters.
     */
    public Profile() {
    }

    @JsonProperty("id")
    public String getId() {
        return mId;
    }

    @JsonProperty("name")
    public String getName() {
        return mName;
    }

    @JsonProperty("surname")
    public String getSurName() {
        return mSurName;
    }

    @JsonProperty("nickname")
    public String getNickname() {
        return mNickname;
    }

    /**
     * Returns MALE when the gender is unknown and writes MALE into the field, so after the first
     * call toString also shows MALE instead of null.
     */
    @JsonProperty("sex")
    public Gender getGender() {
        if (mGender == null) {
            mGender = Gender.MALE;
        }
        return mGender;
    }

    public void setGender(Gender gender) {
        mGender = gender;
    }

    @JsonProperty("residence")
    public Residence getResidence() {
        return mResidence;
    }

    public void setResidence(Residence residence) {
        mResidence = residence;
    }

    @JsonProperty("currentCity")
    public Residence getCurrentCity() {
        return mCurrentCity;
    }

    public void setCurrentCity(Residence currentCity) {
        mCurrentCity = currentCity;
    }

    /**
     * Prefers the candidate avatar whenever its id is positive: with candidate 0 and stored 17 it
     * returns 17, and with candidate 42 it returns 42. Because this getter is also the JSON
     * accessor for "avatarStorageId", serializing a Profile writes the chosen id under that key
     * rather than the raw field.
     */
    @JsonProperty("avatarStorageId")
    @Deprecated
    public long getAvatarStorageId() {
        return mAvatarCandidateStorageId > 0 ? mAvatarCandidateStorageId : mAvatarStorageId;
    }

    @JsonProperty("avatarCandidateStorageId")
    @Deprecated
    public long getAvatarCandidateStorageId() {
        return mAvatarCandidateStorageId;
    }

    @JsonProperty("userState")
    public UserState getUserState() {
        return mUserState;
    }

    @JsonProperty("age")
    public int getAge() {
        return mAge;
    }

    @JsonProperty("accountType")
    public AccountType getAccountType() {
        return mAccountType;
    }

    /**
     * Treats a missing state as INVISIBLE and stores it. setOnlineState never stores INVISIBLE, so
     * an INVISIBLE value here comes from this default or from parsing or loading, not from the
     * setter.
     */
    @JsonProperty("onlineState")
    public OnlineState getOnlineState() {
        if (mOnlineState == null) {
            mOnlineState = OnlineState.INVISIBLE;
        }
        return mOnlineState;
    }

    /**
     * Maps INVISIBLE to OFFLINE before storing. Null passes through unchanged, because null is not
     * INVISIBLE, and getOnlineState later turns it into INVISIBLE.
     */
    public void setOnlineState(OnlineState onlineState) {
        mOnlineState = onlineState != OnlineState.INVISIBLE ? onlineState : OnlineState.OFFLINE;
    }

    /**
     * Defaults a missing connection type to WEB and stores it, which is the same fallback
     * ConnectionType.create uses for empty input.
     */
    @JsonProperty("connectionType")
    public ConnectionType getConnectionType() {
        if (mConnectionType == null) {
            mConnectionType = ConnectionType.WEB;
        }
        return mConnectionType;
    }

    @JsonProperty("distance")
    public Double getDistance() {
        return mDistance;
    }

    /**
     * Picks the drawable through getGender, so a profile with no gender gets the male placeholder.
     */
    @JsonIgnore
    public int getPlaceholderIcon() {
        return getPlaceholderIcon(getGender());
    }

    /**
     * Any gender other than MALE, including null, yields R.drawable.female.
     */
    @JsonIgnore
    public static int getPlaceholderIcon(Gender gender) {
        return gender == Gender.MALE ? R.drawable.male : R.drawable.female;
    }

    @JsonIgnore
    public boolean isBlocked() {
        return mUserState == UserState.BLOCKED;
    }

    @JsonIgnore
    public void setBlocked() {
        mUserState = UserState.BLOCKED;
    }

    /**
     * True for DELETED, DELETING, RECOVERING and ANNIHILATED. NEW, ACTIVE, BLOCKED, RECOVERED and
     * a null state all give false.
     */
    @JsonIgnore
    public boolean isDeletedOrDeleting() {
        return mUserState == UserState.DELETED ||
                mUserState == UserState.DELETING ||
                mUserState == UserState.RECOVERING ||
                mUserState == UserState.ANNIHILATED;
    }

    /**
     * Judged by the name alone, not by mUserState. A null or empty name counts as deleted even
     * when the state is ACTIVE, and a named profile in state DELETED returns false here.
     */
    @JsonIgnore
    public boolean isDeleted() {
        return TextUtils.isEmpty(mName);
    }

    /**
     * Switches on the enum, so a null argument throws NullPointerException. INVISIBLE has no case,
     * so it returns 0 and no drawable is chosen.
     */
    public static int getBackgroundOnlineState(OnlineState onlineState) {
        int res = 0;
        switch (onlineState) {
            case OFFLINE:
                res = R.drawable.shape_friends_online_indicator_red;
                break;
            case ONLINE:
                res = R.drawable.shape_friends_online_indicator_green;
                break;
            case IDLE:
                res = R.drawable.shape_friends_online_indicator_orange;
                break;
        }
        return res;
    }

    /**
     * Goes through getOnlineState, so a null state becomes INVISIBLE and yields 0 instead of an
     * exception.
     */
    public int getBackgroundOnlineState() {
        return getBackgroundOnlineState(getOnlineState());
    }

    /**
     * Builds the tag from the raw field without the MALE default. FEMALE with age 30 gives
     * "female_30", and a null gender with age 25 gives "_25". The SuppressLint covers calling
     * String.format without an explicit Locale.
     */
    @JsonIgnore
    @SuppressLint("DefaultLocale")
    public String getGenderAndAge() {
        return String.format("%s_%d", mGender == null ? "" : mGender.name().toLowerCase(), mAge);
    }

    @Override
    public String toString() {
        return "Profile{" + "mId='" + mId + '\'' + ", mName='" + mName + '\''
               + ", mSurName='" + mSurName + '\'' + ", mNickname='" + mNickname + '\''
               + ", mGender=" + mGender + ", mResidence=" + mResidence + ", mCurrentCity="
               + mCurrentCity + ", mAvatarStorageId=" + mAvatarStorageId
               + ", mAvatarCandidateStorageId=" + mAvatarCandidateStorageId + ", mAccountType="
               + mAccountType + ", mUserState=" + mUserState + ", mAge=" + mAge + ", mOnlineState="
               + mOnlineState + ", mConnectionType=" + mConnectionType + ", mDistance=" + mDistance
               + '}';
    }

    public enum UserState {
        NEW,
        ACTIVE,
        BLOCKED,
        DELETING,
        DELETED,
        RECOVERED,
        RECOVERING,
        ANNIHILATED;

        @JsonCreator
        public static UserState create(String value) {
            UserState type = ACTIVE;
            try {
                value = value.toUpperCase(Locale.US).trim();
                type = valueOf(value);
            } catch (Exception e) {
                L.w("Cannot parse enum type: " + value);
            }
            return type;
        }
    }

    /**
     * Each constant carries a lookup key string, which getLocaleKey returns unchanged.
     */
    public enum WeightMeasurement {
        POUND("$profileFields.weight.pound"),
        KILO("$profileFields.weight.kilogram");

        private String mLocaleKey;

        WeightMeasurement(String localeKey) {
            mLocaleKey = localeKey;
        }

        public String getLocaleKey() {
            return mLocaleKey;
        }
    }

    public enum AccountType {
        ORDINAL,
        VIP;

        /**
         * Uses the same lenient parse as UserState.create, falling back to ORDINAL for null or
         * unknown input.
         */
        @JsonCreator
        public static AccountType create(String value) {
            AccountType type = ORDINAL;
            try {
                value = value.toUpperCase(Locale.US).trim();
                type = valueOf(value);
            } catch (Exception e) {
                L.w("Cannot parse enum type: " + value);
            }
            return type;
        }
    }

    public enum OnlineState {
        OFFLINE,
        ONLINE,
        IDLE,
        INVISIBLE;

        /**
         * Checks for null or empty text first and returns INVISIBLE without entering the try.
         * Other unknown names also end as INVISIBLE.
         */
        @JsonCreator
        public static OnlineState create(String value) {
            OnlineState type = INVISIBLE;
            if (!TextUtils.isEmpty(value)) {
                try {
                    value = value.toUpperCase(Locale.US).trim();
                    type = valueOf(value);
                } catch (Exception e) {
                    L.w("Cannot parse enum type: " + value);
                }
            }
            return type;
        }
    }

    public enum ConnectionType {
        ANDROID,
        IOS,
        WEB,
        MOBILE_WEB,
        ANDROID_HD,
        IOS_HD;

        /**
         * Same pattern with WEB as the fallback: "ios_hd" becomes IOS_HD, while "" or an unknown
         * name becomes WEB.
         */
        @JsonCreator
        public static ConnectionType create(String value) {
            ConnectionType type = WEB;
            if (!TextUtils.isEmpty(value)) {
                try {
                    value = value.toUpperCase(Locale.US).trim();
                    type = valueOf(value);
                } catch (Exception e) {
                    L.w("Cannot parse enum type: " + value);
                }
            }
            return type;
        }
    }

    public enum HeightMeasurement {
        INCHES("$profileFields.height.inch"),
        CENTIMETERS("$profileFields.height.santimetr");

        private String mLocaleKey;

        HeightMeasurement(String localeKey) {
            mLocaleKey = localeKey;
        }

        public String getLocaleKey() {
            return mLocaleKey;
        }
    }

    /**
     * Because it names Profile as the type argument of its superclass, Profile.List.class carries
     * the element type at runtime, which a bare ArrayList.class does not.
     */
    public static class List extends ArrayList<Profile> {
    }

    public static class Properties implements Serializable {
        private static final long serialVersionUID = -2059825572380546602L;

        /**
         * Its constants spell the same uppercase names as the JSON keys of the boolean fields
         * below.
         */
        public static enum PushNotifications {
            PUSH_EMAIL_CHAT_NOTIFICATION,
            PUSH_DEVICE_CHAT_NOTIFICATION,
            PUSH_EMAIL_GUEST_NOTIFICATION,
            PUSH_DEVICE_GUEST_NOTIFICATION,
            PUSH_EMAIL_OTHER_NOTIFICATION,
            PUSH_DEVICE_OTHER_NOTIFICATION,
            PUSH_DEVICE_CHAT_MESSAGE_TEXT,
            PUSH_DEVICE_SEND_AT_DAY_ONLY,
            HIDE_GUESTS_PRESENCE,
            HIDE_SITE_PRESENCE,
            IN_APP_NOTIFICATIONS
        }

        @JsonProperty("PUSH_EMAIL_CHAT_NOTIFICATION")
        private boolean mPushEmailChatNotifications;

        @JsonProperty("PUSH_DEVICE_CHAT_NOTIFICATION")
        private boolean mPushDeviceChatNotifications;

        @JsonProperty("PUSH_EMAIL_GUEST_NOTIFICATION")
        private boolean mPushEmailGuestNotifications;

        @JsonProperty("PUSH_DEVICE_GUEST_NOTIFICATION")
        private boolean mPushDeviceGuestNotifications;

        @JsonProperty("PUSH_EMAIL_OTHER_NOTIFICATION")
        private boolean mPushEmailOtherNotifications;

        @JsonProperty("PUSH_DEVICE_OTHER_NOTIFICATION")
        private boolean mPushDeviceOtherNotifications;

        @JsonProperty("PUSH_DEVICE_CHAT_MESSAGE_TEXT")
        private boolean mPushDeviceChatMessageText;

        @JsonProperty("PUSH_DEVICE_SEND_AT_DAY_ONLY")
        private boolean mPushDeviceSendAtDayOnly;

        @JsonProperty("HIDE_GUESTS_PRESENCE")
        private boolean mHideGuestsPresence;

        @JsonProperty("HIDE_SITE_PRESENCE")
        private boolean mHideSitePresence;

        @JsonProperty("HEIGHT_MEASUREMENTS")
        private HeightMeasurement mHeightMeasurements;

        @JsonProperty("WEIGHT_MEASUREMENTS")
        private WeightMeasurement mWeightMeasurements;

        /**
         * The search preset arrives as nested JSON under "SEARCH_PRESET". Both of its accessors
         * are ignored for JSON, so only this field maps that key.
         */
        @JsonProperty("SEARCH_PRESET")
        private SearchBody.SearchQuery mSearchQuery;

        @JsonIgnore
        public HeightMeasurement getHeightMeasurements() {
            return mHeightMeasurements;
        }

        public void setHeightMeasurements(HeightMeasurement heightMeasurements) {
            mHeightMeasurements = heightMeasurements;
        }

        @JsonIgnore
        public WeightMeasurement getWeightMeasurements() {
            return mWeightMeasurements;
        }

        public void setWeightMeasurements(WeightMeasurement weightMeasurements) {
            mWeightMeasurements = weightMeasurements;
        }

        @JsonIgnore
        public SearchBody.SearchQuery getSearchQuery() {
            return mSearchQuery;
        }

        @JsonIgnore
        public void setSearchQuery(SearchBody.SearchQuery searchQuery) {
            mSearchQuery = searchQuery;
        }

        @JsonIgnore
        public boolean isPushEmailChatNotifications() {
            return mPushEmailChatNotifications;
        }

        public void setPushEmailChatNotifications(boolean pushEmailChatNotifications) {
            mPushEmailChatNotifications = pushEmailChatNotifications;
        }

        @JsonIgnore
        public boolean isPushDeviceChatNotifications() {
            return mPushDeviceChatNotifications;
        }

        public void setPushDeviceChatNotifications(boolean pushDeviceChatNotifications) {
            mPushDeviceChatNotifications = pushDeviceChatNotifications;
        }

        @JsonIgnore
        public boolean isPushEmailGuestNotifications() {
            return mPushEmailGuestNotifications;
        }

        public void setPushEmailGuestNotifications(boolean pushEmailGuestNotifications) {
            mPushEmailGuestNotifications = pushEmailGuestNotifications;
        }

        @JsonIgnore
        public boolean isPushDeviceGuestNotifications() {
            return mPushDeviceGuestNotifications;
        }

        public void setPushDeviceGuestNotifications(boolean pushDeviceGuestNotifications) {
            mPushDeviceGuestNotifications = pushDeviceGuestNotifications;
        }

        @JsonIgnore
        public boolean isPushEmailOtherNotifications() {
            return mPushEmailOtherNotifications;
        }

        public void setPushEmailOtherNotifications(boolean pushEmailOtherNotifications) {
            mPushEmailOtherNotifications = pushEmailOtherNotifications;
        }

        @JsonIgnore
        public boolean isPushDeviceOtherNotifications() {
            return mPushDeviceOtherNotifications;
        }

        public void setPushDeviceOtherNotifications(boolean pushDeviceOtherNotifications) {
            mPushDeviceOtherNotifications = pushDeviceOtherNotifications;
        }

        @JsonIgnore
        public boolean isPushDeviceChatMessageText() {
            return mPushDeviceChatMessageText;
        }

        public void setPushDeviceChatMessageText(boolean pushDeviceChatMessageText) {
            mPushDeviceChatMessageText = pushDeviceChatMessageText;
        }

        @JsonIgnore
        public boolean isPushDeviceSendAtDayOnly() {
            return mPushDeviceSendAtDayOnly;
        }

        public void setPushDeviceSendAtDayOnly(boolean pushDeviceSendAtDayOnly) {
            mPushDeviceSendAtDayOnly = pushDeviceSendAtDayOnly;
        }

        @JsonIgnore
        public boolean isHideGuestsPresence() {
            return mHideGuestsPresence;
        }

        public void setHideGuestsPresence(boolean hideGuestsPresence) {
            mHideGuestsPresence = hideGuestsPresence;
        }

        @JsonIgnore
        public boolean isHideSitePresence() {
            return mHideSitePresence;
        }

        public void setHideSitePresence(boolean hideSitePresence) {
            mHideSitePresence = hideSitePresence;
        }

        @Override
        public String toString() {
            return "Properties{" + "mPushEmailChatNotifications=" + mPushEmailChatNotifications +
                   ", mPushDeviceChatNotifications=" + mPushDeviceChatNotifications +
                   ", mPushEmailGuestNotifications=" + mPushEmailGuestNotifications +
                   ", mPushDeviceGuestNotifications=" + mPushDeviceGuestNotifications +
                   ", mPushEmailOtherNotifications=" + mPushEmailOtherNotifications +
                   ", mPushDeviceOtherNotifications=" + mPushDeviceOtherNotifications +
                   ", mPushDeviceChatMessageText=" + mPushDeviceChatMessageText +
                   ", mPushDeviceSendAtDayOnly=" + mPushDeviceSendAtDayOnly +
                   ", mHideGuestsPresence=" + mHideGuestsPresence + ", mHideSitePresence=" +
                   mHideSitePresence + ", mHeightMeasurements=" + mHeightMeasurements +
                   ", mWeightMeasurements=" + mWeightMeasurements + ", mSearchQuery=" +
                   mSearchQuery + '}';
        }
    }
}
