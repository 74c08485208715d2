/*
 * Stores one entry of a subscription list in the subscriptions table: a linked profile, stored by
 * its id, plus a sort value from the JSON. Type, owner and filtered are not read from JSON; code
 * sets them locally, and each is indexed for lookups. save writes the linked profile first and
 * then this row. insert forces a new row, and notifyChange signals one of two content URIs.
 */
package gs.kama.myfriends.app.api.model.profile;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

import java.util.ArrayList;

@SuppressWarnings("unused")
@DatabaseTable(tableName = "subscriptions")
public class SubscribedProfile {

    /**
     * ORMLite stores this in the type column by constant name by default, so renaming a constant
     * breaks reading rows saved under the old name.
     */
    public enum Type {
        FOLLOWER, FOLLOWING, FRIEND
    }

    // --- List ---

    public static class List extends ArrayList<SubscribedProfile> {
    }

    // --- Ormlite storage only ---

    @JsonIgnore
    @DatabaseField(columnName = "_id", generatedId = true)
    private long id;

    @JsonIgnore
    @DatabaseField(columnName = "type", index = true)
    private Type type;

    @JsonIgnore
    @DatabaseField(columnName = "owner", index = true)
    private String owner;

    @JsonIgnore
    @DatabaseField(columnName = "filtered", index = true)
    private boolean filtered;

    // --- JSON deserialization ---

    @JsonProperty("user")
    @DatabaseField(columnName = "profile_id", foreign = true, foreignAutoRefresh = true)
    private Profile mProfile;

    @JsonProperty("sortValue")
    @DatabaseField(columnName = "sort_value")
    private long mSortValue;

    // --- Constructor & getters ---

    public SubscribedProfile() {
    }

    /**
     * Leaves id, type, owner and filtered at their defaults, so callers set those before saving.
     */
    public SubscribedProfile(Profile profile, long sortValue) {
        mProfile = profile;
        mSortValue = sortValue;
    }

    public Profile getProfile() {
        return mProfile;
    }

    public long getSortValue() {
        return mSortValue;
    }

    // --- Ormlite ---

    public long getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public boolean isFiltered() {
        return filtered;
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
    }

    public void insert(DefaultDatabaseHelper dbHelper) throws Exception {
        // Make sure that ID is 0 and object will be inserted
        id = 0;
        save(dbHelper);
    }

    public void save(DefaultDatabaseHelper dbHelper) throws Exception {
        // The profile row is written first so this row's profile_id column points at a stored
        // record. Both writes use createOrUpdate, so saving again overwrites instead of
        // duplicating.
        Dao<Profile, String> profileDao = dbHelper.getDao(Profile.class);

        profileDao.createOrUpdate(getProfile());

        Dao<SubscribedProfile, Long> subscribedProfileDao = dbHelper.getDao(SubscribedProfile.class);

        // With id 0, ORMLite treats the row as new and fills in a generated id; any other id
        // updates the row that has it.
        subscribedProfileDao.createOrUpdate(this);
    }

    public void notifyChange(boolean filtered) {
        // Picks the URI from the argument, not from this object's filtered field:
        // notifyChange(true) signals the filtered URI even for an unfiltered row.
        DbUtils.notifyChange(filtered ? DefaultContract.Subscription.SUBSCRIPTIONS_PROFILE_FILTERED_URI : DefaultContract.Subscription.SUBSCRIPTIONS_PROFILE_URI);
    }

    // --- toString ---

    @Override
    public String toString() {
        return "SubscribedProfile{" +
                "id=" + id +
                ", type=" + type +
                ", owner='" + owner + '\'' +
                ", mProfile=" + mProfile +
                ", mSortValue=" + mSortValue +
                '}';
    }

}
