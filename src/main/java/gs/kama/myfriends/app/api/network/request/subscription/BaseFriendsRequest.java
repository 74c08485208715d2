/*
 * Shared base for paged friend, follower and following list loads, which also caches each page in
 * the local database. Subclasses supply the list type and the service call. This class holds the
 * user id and an optional prefix and sets a default page size. When saving, it first clears stale
 * cached rows for that owner and type, then writes the new page with owner, type and a filtered
 * flag. After saving it calls DbUtils.notifyChange for SubscribedProfile.
 */
package gs.kama.myfriends.app.api.network.request.subscription;

import android.content.ContentResolver;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.SubscriptionApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.DbUtils;

public abstract class BaseFriendsRequest extends BaseQueryDbRequest<SubscribedProfile.List, SubscriptionApiService> {

    /**
     * Page size applied in the constructor through the inherited setLimit.
     */
    private static final int DEFAULT_FRIENDS_LIMIT = 50;
    private final String mUserId;
    /**
     * Optional prefix passed to the service. Null or empty counts as unfiltered, and the value
     * decides which cached rows save deletes.
     */
    private String mPrefix;

    public BaseFriendsRequest(String userId) {
        super(SubscribedProfile.List.class, SubscriptionApiService.class);
        setLimit(DEFAULT_FRIENDS_LIMIT);
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setPrefix(String prefix) {
        mPrefix = prefix;
    }

    @Override
    protected Class<?> getSavedClass() {
        return SubscribedProfile.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper databaseHelper, SubscribedProfile.List data) throws Exception {
        // The base save runs before any rows are deleted or written here.
        super.save(databaseHelper, data);

        // This reduces to: no prefix, or a first page (getFrom() null). Filtered rows are dropped
        // on every unprefixed load and on the first page of a prefixed load, while later pages of
        // a prefixed load keep the earlier filtered rows.
        if (TextUtils.isEmpty(mPrefix) || (!TextUtils.isEmpty(mPrefix) && getFrom() == null)) {
            deleteFiltered(databaseHelper);
        }
        // Only an unprefixed first page clears every row for this owner and type. Example: empty
        // prefix with null from runs both deletes; prefix set with from 20 runs neither.
        if (TextUtils.isEmpty(mPrefix) && getFrom() == null) {
            deleteLegacy(databaseHelper);
        }
        // Each profile is stamped with the owner and type that the deletes match on, so a later
        // refresh can remove it.
        for (SubscribedProfile profile : data) {
            profile.setOwner(getUserId());
            profile.setType(getType());
            // Profiles loaded under a prefix are marked filtered, and only those are removed by
            // deleteFiltered.
            profile.setFiltered(!TextUtils.isEmpty(mPrefix));
            profile.save(databaseHelper);
        }
    }

    /**
     * Deletes every cached row whose owner and type match this request, whatever its filtered
     * flag.
     */
    private void deleteLegacy(DefaultDatabaseHelper databaseHelper) throws Exception {
        Dao<SubscribedProfile, Long> dao = databaseHelper.getDao(SubscribedProfile.class);
        DeleteBuilder<SubscribedProfile, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("owner", getUserId()).and().eq("type", getType());
        dao.delete(deleteBuilder.prepare());
    }

    /**
     * Uses the same owner and type match as deleteLegacy, limited to rows with filtered true, so
     * unfiltered rows stay.
     */
    private void deleteFiltered(DefaultDatabaseHelper databaseHelper) throws Exception {
        Dao<SubscribedProfile, Long> dao = databaseHelper.getDao(SubscribedProfile.class);
        DeleteBuilder<SubscribedProfile, Long> deleteBuilder = dao.deleteBuilder();
        deleteBuilder.where().eq("owner", getUserId()).and()
                .eq("type", getType()).and()
                .eq("filtered", true);
        dao.delete(deleteBuilder.prepare());
    }

    /**
     * Ignores the resolver and data. It only calls DbUtils.notifyChange for the SubscribedProfile
     * class.
     */
    @Override
    protected void saved(ContentResolver contentResolver, SubscribedProfile.List data) {
        DbUtils.notifyChange(SubscribedProfile.class);
    }

    /**
     * Chooses which list this request caches. Both deletes match on it and every saved profile
     * stores it.
     */
    public abstract SubscribedProfile.Type getType();
}
