/*
 * Server-provided app configuration, read from JSON by Jackson and cached as an ORMLite row.
 * Scalar settings map to their own columns, while nested objects and collections are stored as
 * Java-serialized blobs. The getters add fallbacks for missing values: the wish lists are created
 * lazily and kept, while bonuses and update info fall back to fresh defaults that are not kept. An
 * offline flag lives only in memory.
 */
package gs.kama.myfriends.app.api.model.metadata;

import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.model.profile.Language;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@DatabaseTable(tableName = "metadata")
public class Metadata {
    /**
     * Every instance has primary key 1, so every saved copy shares one row key.
     */
    @DatabaseField(columnName = BaseColumns._ID, id = true)
    private int id = 1;

    /**
     * JSON keys that contain dots are matched literally as flat keys, not as nested paths, and the
     * column names reuse the same dotted strings.
     */
    @JsonProperty("upload.url")
    @DatabaseField(columnName = "upload.url")
    private String mUploadUrl;

    @JsonProperty("mdfs.private.url")
    @DatabaseField(columnName = "mdfs.private.url")
    private String mPrivateStorageUrl;

    @JsonProperty("mdfs.public.url")
    @DatabaseField(columnName = "mdfs.public.url")
    private String mPublicStorageUrl;

    @JsonProperty("upload.photo.min.size")
    @DatabaseField(columnName = "upload.photo.min.size")
    private int mUploadPhotoMinSize;

    /**
     * Starts as an empty RegionalSettings, so the getter has a value when JSON lacks the key;
     * DataType.SERIALIZABLE stores it as a Java-serialized blob, which is why RegionalSettings
     * implements Serializable.
     */
    @JsonProperty("regionalSettings")
    @DatabaseField(columnName = "regionalSettings", dataType = DataType.SERIALIZABLE)
    private RegionalSettings mRegionalSettings = new RegionalSettings();

    /**
     * The same default-instance pattern, giving the 18 to 100 range until the server sends one.
     */
    @JsonProperty("presets.age")
    @DatabaseField(columnName = "presets.age", dataType = DataType.SERIALIZABLE)
    private AgeRestriction mAgeRestriction = new AgeRestriction();

    /**
     * Left null when the key is absent; getWishTypes replaces null with an empty list.
     */
    @JsonProperty("wishTypes")
    @DatabaseField(columnName = "wishTypes", dataType = DataType.SERIALIZABLE)
    private ArrayList<WishType> mWishTypes;

    @JsonProperty("timeZoneInfo")
    @DatabaseField(columnName = "timeZoneInfo", dataType = DataType.SERIALIZABLE)
    private TimeZoneInfo mTimeZoneInfo;

    @JsonProperty("wishExpirationTypes")
    @DatabaseField(columnName = "wishExpirationTypes", dataType = DataType.SERIALIZABLE)
    private ArrayList<WishExpiration> mWishExpirations;

    @JsonProperty("localization.language")
    @DatabaseField(columnName = "localization.language")
    private String mLanguage;

    @JsonProperty("localization.version")
    @DatabaseField(columnName = "localization.version")
    private String mLocalizationVersion;

    @JsonProperty("comment.editable.time.seconds")
    @DatabaseField(columnName = "comment.editable.time.seconds")
    private long mCommentEditableSeconds;

    @JsonProperty("locale.languages")
    @DatabaseField(columnName = "locale.languages", dataType = DataType.SERIALIZABLE)
    private HashSet<Language> mLanguages;

    @JsonProperty("gift.rotation.period.in.seconds")
    @DatabaseField(columnName = "gift.rotation.period.in.seconds")
    private int mGiftRotationPeriod;

    @JsonProperty("gift.rotation.count")
    @DatabaseField(columnName = "gift.rotation.count")
    private int mGiftRotationCount;

    /**
     * The JSON key (contest.ny) and the column name (contest) differ here; renaming the column
     * would no longer match tables already created under the old name.
     */
    @JsonProperty("contest.ny")
    @DatabaseField(columnName = "contest", dataType = DataType.SERIALIZABLE)
    private Contest mContest;

    @JsonProperty("giphy")
    @DatabaseField(columnName = "giphy", dataType = DataType.SERIALIZABLE)
    private Giphy mGiphy;

    /**
     * The column name socket_time does not echo the JSON key, and existing tables are tied to this
     * name.
     */
    @JsonProperty("comet.client.history.period.seconds")
    @DatabaseField(columnName = "socket_time")
    private long mCometHistoryPeriod;

    @JsonProperty("chat.message.max.photo.count")
    @DatabaseField(columnName = "chat_message_max_photo_count")
    private long mChatMessageMaxPhotoCount;

    @JsonProperty("push.in.app.enabled")
    @DatabaseField(columnName = "push_in_app_enabled")
    private boolean mIsPushInAppEnabled;

    @JsonProperty("push.in.app.delay.ms")
    @DatabaseField(columnName = "push_in_app_delay_ms")
    private long mPushInAppDelayMs;

    @JsonProperty("new.version.update.info")
    @DatabaseField(columnName = "update_info", dataType = DataType.SERIALIZABLE)
    private UpdateInfo updateInfo;

    @JsonProperty("bonus.configuration")
    @DatabaseField(columnName = "bonus_configuration", dataType = DataType.SERIALIZABLE)
    private ArrayList<BonusMetadata> bonuses;

    /**
     * Filled from client.statistics.gateways.list with no default, so getGrafanaUrls may return
     * null.
     */
    @JsonProperty("client.statistics.gateways.list")
    @DatabaseField(columnName = "grafana_urls", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> mGrafanaUrls;

    private boolean mOffline;

    /**
     * Jackson builds instances through this constructor and ORMLite also needs a no-arg one, so
     * both paths produce offline false.
     */
    @JsonCreator
    public Metadata() {
        this(false);
    }

    /**
     * Besides setOffline, the only way to set the flag; the other fields keep their initializers,
     * so regional settings and age restriction hold defaults.
     */
    public Metadata(boolean offline) {
        mOffline = offline;
    }

    @NonNull
    public String getUploadUrl() {
        return mUploadUrl;
    }

    @NonNull
    public String getPrivateStorageUrl() {
        return mPrivateStorageUrl;
    }

    public String getPublicStorageUrl() {
        return mPublicStorageUrl;
    }

    @NonNull
    public RegionalSettings getRegionalSettings() {
        return mRegionalSettings;
    }

    @NonNull
    public AgeRestriction getAgeRestriction() {
        return mAgeRestriction;
    }

    /**
     * Replaces a null list with an empty one and keeps it, so later calls return the same list and
     * items added to it stay on this object.
     */
    @NonNull
    public List<WishType> getWishTypes() {
        if (mWishTypes == null) {
            mWishTypes = new ArrayList<>();
        }
        return mWishTypes;
    }

    @Nullable
    public TimeZoneInfo getTimeZoneInfo() {
        return mTimeZoneInfo;
    }

    @NonNull
    public List<WishExpiration> getWishExpirations() {
        if (mWishExpirations == null) {
            mWishExpirations = new ArrayList<>();
        }
        return mWishExpirations;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLocalizationVersion() {
        return mLocalizationVersion;
    }

    public long getCommentEditableSeconds() {
        return mCommentEditableSeconds;
    }

    /**
     * May return null when the server sent no languages; unlike the wish lists there is no
     * fallback.
     */
    public Set<Language> getLanguages() {
        return mLanguages;
    }

    public int getGiftRotationPeriod() {
        return mGiftRotationPeriod;
    }

    public int getGiftRotationCount() {
        return mGiftRotationCount;
    }

    public int getUploadPhotoMinSize() {
        return mUploadPhotoMinSize;
    }

    public Contest getContest() {
        return mContest;
    }

    public Giphy getGiphy() {
        return mGiphy;
    }

    public long getCometHistoryPeriod() {
        return mCometHistoryPeriod;
    }

    public long getChatMessageMaxPhotoCount() {
        return mChatMessageMaxPhotoCount;
    }

    public boolean isPushInAppEnabled() {
        return mIsPushInAppEnabled;
    }

    public long getPushInAppDelayMs() {
        return mPushInAppDelayMs;
    }

    @JsonIgnore
    public boolean isOffline() {
        return mOffline;
    }

    @JsonIgnore
    public void setOffline(final boolean offline) {
        mOffline = offline;
    }

    @Nullable
    public ArrayList<String> getGrafanaUrls() {
        return mGrafanaUrls;
    }

    @NonNull
    public ArrayList<BonusMetadata> getBonuses() {
        // When bonuses is null, each call returns a new empty list without storing it, so anything
        // added to that list is lost.
        return bonuses == null ? new ArrayList<>() : bonuses;
    }

    /**
     * Presence alone signals an update: any non-null update info, whatever it contains, makes this
     * true.
     */
    public boolean isNeedToUpdate() {
        return updateInfo != null;
    }

    public boolean isNeedToUpdateHard() {
        // Goes through getUpdateInfo, so with no update info it never dereferences null and
        // reports whatever a default UpdateInfo returns from isBreaking.
        return getUpdateInfo().isBreaking();
    }

    @NonNull
    public UpdateInfo getUpdateInfo() {
        // When update info is absent, a new UpdateInfo is built per call and not stored, so two
        // calls return different objects.
        return updateInfo == null ? new UpdateInfo() : updateInfo;
    }

    @Override
    public String toString() {
        return "Metadata{" +
                "uploadUrl='" + mUploadUrl + '\'' +
                ", publicStorageUrl='" + mPublicStorageUrl + '\'' +
                ", regionalSettings=" + mRegionalSettings +
                ", ageRestriction=" + mAgeRestriction +
                ", wishTypes=" + mWishTypes +
                ", timeZoneInfo=" + mTimeZoneInfo +
                ", wishExpirations=" + mWishExpirations +
                ", language='" + mLanguage + '\'' +
                ", localizationVersion='" + mLocalizationVersion + '\'' +
                ", commentEditableSeconds=" + mCommentEditableSeconds +
                ", languages=" + mLanguages +
                '}';
    }

}
