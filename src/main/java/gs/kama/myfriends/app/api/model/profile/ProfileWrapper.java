/*
 * Holds one user's profile as Jackson reads it from JSON and as ORMLite stores it in the profiles
 * table, keyed by the user id. The base and advanced profiles live in their own tables and are
 * linked by id. Every other compound part is written into a single column as a Java-serialized
 * blob. A static cache holds the account user's profile, filled lazily from the database by
 * current(), and the no-argument static helpers read through that cache. saveForeignObjects stores
 * the linked records through the helper it is given, and saved() broadcasts a change for the
 * class.
 */
package gs.kama.myfriends.app.api.model.profile;

import android.content.ContentResolver;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.robospice.persister.OrmliteForeignContainer;
import gs.kama.myfriends.app.api.network.robospice.persister.OrmliteNotification;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;

import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "profiles")
public class ProfileWrapper implements Serializable, OrmliteForeignContainer, OrmliteNotification {

    /**
     * Kept fixed so serialized copies stay readable; changing it makes older copies fail with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 4729691941956072104L;

    /**
     * Jackson and ORMLite both build instances through a no-argument constructor and then fill the
     * fields.
     */
    public ProfileWrapper() {
    }

    /**
     * Shared by current(), isBlocked() and isDeletingOrDeleted(); in this class only setCurrent
     * and current() change it.
     */
    private static ProfileWrapper mCurrentUserProfile;

    /**
     * Replaces the cache outright; passing null makes the next current() call load the profile
     * from the database again.
     */
    public static void setCurrent(ProfileWrapper profile) {
        mCurrentUserProfile = profile;
    }

    @Nullable
    public static ProfileWrapper current() {
        // An empty cache is rebuilt from the stored row for the account's user id. If that load
        // yields null the cache stays empty, so the next call tries again.
        if (mCurrentUserProfile == null) {
            String userId = AccountUtils.getCurrentUserId();

            if (!TextUtils.isEmpty(userId)) {
                mCurrentUserProfile = DbUtils.loadFromDb(AppContext.getContext(), userId, ProfileWrapper.class);
            } else {
                // With a null or empty user id nothing is loaded or cached, and the caller gets
                // null.
                return null;
            }
        }
        return mCurrentUserProfile;
    }

    /**
     * Primary key in the required _id column; saveForeignObjects copies it onto the advanced
     * profile so both rows share one key.
     */
    @JsonProperty("userId")
    @DatabaseField(id = true, canBeNull = false, columnName = "_id")
    private String mId;

    // --- Profile ---

    @JsonProperty("baseProfileInfo")
    @DatabaseField(columnName = "profile_id", foreign = true, foreignAutoRefresh = true)
    private FullProfile mProfile;

    // --- Advanced profile ---

    @JsonProperty("advancedProfileInfo")
    @DatabaseField(columnName = "profile_advanced_id", foreign = true, foreignAutoRefresh = true)
    private AdvancedProfile mAdvancedProfile;

    // --- Subscription profile info ---

    @JsonProperty("subscriptionProfileInfo")
    @DatabaseField(columnName = "subscription_profile_info", dataType = DataType.SERIALIZABLE)
    private SubscriptionProfileInfo mSubscriptionProfileInfo;

    // --- VIP Settings ---

    @JsonProperty("vipSettings")
    @DatabaseField(columnName = "vip_settings", dataType = DataType.SERIALIZABLE)
    private VipSettings mVipSettings;

    // --- Interests ---

    @JsonProperty("interests")
    @DatabaseField(columnName = "interests", dataType = DataType.SERIALIZABLE)
    private ArrayList<String> mInterests;

    // --- Wishes ---

    @JsonProperty("wishes")
    @DatabaseField(columnName = "wishes", dataType = DataType.SERIALIZABLE)
    private ArrayList<WishWrapper> mWishList;

    // --- Ban and block flags ---

    @JsonProperty("bannedByCurrent")
    @DatabaseField(columnName = "banned_by_current")
    private boolean mBannedByCurrent;

    /**
     * Unlike the flag above it, this one has no setter, so it changes only when a new copy is read
     * from JSON or the database.
     */
    @JsonProperty("bannedCurrent")
    @DatabaseField(columnName = "banned_current")
    private boolean mBannedCurrent;

    // --- Avatar ---

    @JsonProperty("avatar")
    @DatabaseField(columnName = "avatar", dataType = DataType.SERIALIZABLE)
    private AvatarPhoto mAvatarPhoto;

    // --- Candidate avatar ---

    @JsonProperty("avatarCandidate")
    @DatabaseField(columnName = "avatar_candidate", dataType = DataType.SERIALIZABLE)
    private AvatarCandidatePhoto mAvatarCandidatePhoto;

    // --- Key fields ---

    @JsonProperty("keyFields")
    @DatabaseField(columnName = "keyFields", dataType = DataType.SERIALIZABLE)
    private ProfileKeyFields mProfileKeyFields;

    // --- Other ---

    @JsonProperty("balance")
    @DatabaseField(columnName = "balance")
    private Long mBalance;

    // --- Getters & misc ---

    public String getId() {
        return mId;
    }

    public FullProfile getProfile() {
        return mProfile;
    }

    public AdvancedProfile getAdvancedProfile() {
        return mAdvancedProfile;
    }

    public SubscriptionProfileInfo getSubscriptionProfileInfo() {
        return mSubscriptionProfileInfo;
    }

    public VipSettings getVipSettings() {
        return mVipSettings;
    }

    public ArrayList<String> getInterests() {
        return mInterests;
    }

    /**
     * Returns the stored ArrayList itself, typed as List, so changes made through it alter this
     * wrapper.
     */
    public List<WishWrapper> getWishList() {
        return mWishList;
    }

    public boolean isBannedByCurrent() {
        return mBannedByCurrent;
    }

    public void setBannedByCurrent(boolean bannedByCurrent) {
        mBannedByCurrent = bannedByCurrent;
    }

    public boolean isBannedCurrent() {
        return mBannedCurrent;
    }

    public AvatarPhoto getAvatarPhoto() {
        return mAvatarPhoto;
    }

    public AvatarCandidatePhoto getAvatarCandidatePhoto() {
        return mAvatarCandidatePhoto;
    }

    public ProfileKeyFields getKeyFields() {
        return mProfileKeyFields;
    }

    /**
     * A boxed Long, so it is null when neither the JSON nor the stored row held a balance.
     */
    @Nullable
    public Long getBalance() {
        return mBalance;
    }

    /**
     * Left out of JSON output. A null account type gives false, but the base profile itself is
     * expected to be set.
     */
    @JsonIgnore
    public boolean isVipAccount() {
        return getProfile().getAccountType() != null
                && getProfile().getAccountType() == Profile.AccountType.VIP;
    }

    @Override
    public String toString() {
        String toString = "ProfileWrapper{" +
                "mId='" + mId + '\'' +
                ", mProfile=" + mProfile +
                ", mAdvancedProfile=" + mAdvancedProfile +
                ", mSubscriptionProfileInfo=" + mSubscriptionProfileInfo +
                ", mVipSettings=" + mVipSettings +
                ", mInterests=" + mInterests +
                ", mWishList=" + mWishList +
                ", mBannedByCurrent=" + mBannedByCurrent +
                ", mBannedCurrent=" + mBannedCurrent +
                ", mAvatarPhoto=" + mAvatarPhoto +
                ", mAvatarCandidatePhoto=" + mAvatarCandidatePhoto +
                ", mProfileKeyFields=" + mProfileKeyFields +
                ", mBalance=" + mBalance +
                '}';
        return toString;
    }

    // --- Ormlite ---

    @Override
    public void saveForeignObjects(RoboSpiceDatabaseHelper helper) throws SQLException {
        // Each linked record is written only when present; a null part is skipped.
        Profile profile = getProfile();

        if (profile != null) {
            Dao<Profile, String> profileDao = helper.getDao(Profile.class);
            // createOrUpdate inserts a new row or overwrites the one with the same id, so saving
            // again does not duplicate rows.
            profileDao.createOrUpdate(getProfile());
        }

        AdvancedProfile advancedProfile = getAdvancedProfile();

        if (advancedProfile != null) {
            Dao<AdvancedProfile, String> advancedProfileDao = helper.getDao(AdvancedProfile.class);
            // The advanced profile takes the wrapper's id before it is saved, so its row key
            // matches the user and the link from this row resolves.
            advancedProfile.setId(getId());
            advancedProfileDao.createOrUpdate(advancedProfile);
        }
    }

    @Override
    public void saved(ContentResolver cr) {
        // The content resolver argument is not used; listeners are reached through DbUtils by
        // class.
        DbUtils.notifyChange(ProfileWrapper.class);
    }

    // --- Blocked profile helpers ---

    public static boolean isBlocked() {
        // Goes through current(), so it may trigger a database load; with no current profile it
        // returns false.
        return isBlocked(current());
    }

    public static boolean isBlocked(@Nullable ProfileWrapper profile) {
        // False unless the wrapper and its base profile both exist and the base profile reports
        // itself blocked.
        return profile != null && profile.getProfile() != null && profile.getProfile().isBlocked();
    }

    // --- Deleting/deleted profile helpers ---

    public static boolean isDeletingOrDeleted() {
        // Goes through current() as well, so a missing current profile also gives false.
        return isDeletingOrDeleted(current());
    }

    public static boolean isDeletingOrDeleted(@Nullable ProfileWrapper profile) {
        return profile != null && profile.getProfile() != null
                && profile.getProfile().isDeletedOrDeleting();
    }

}
