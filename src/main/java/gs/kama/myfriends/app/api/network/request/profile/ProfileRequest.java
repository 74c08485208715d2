/*
 * Loads a user's profile wrapper from the profile API service, writes its FullProfile into the
 * local database, and for "self" also stores it as the current profile wrapper. The cache key
 * turns "self" into the current account id. Loading from cache after an error is enabled, and that
 * fallback also refreshes the current user. The static helper builds the self request that the
 * update requests list for invalidation.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;

import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

import java.util.ArrayList;
import java.util.List;

public class ProfileRequest extends BaseCachedRequest<ProfileWrapper, ProfileApiService> {

    /**
     * Id sent to the service in place of a real user id to mean the signed-in account.
     */
    private static final String SELF = "self";

    private final String mUserId;

    public ProfileRequest() {
        this(SELF);
    }

    public ProfileRequest(String userId) {
        super(ProfileWrapper.class, ProfileApiService.class);
        mUserId = userId;
    }

    @Override
    public ProfileWrapper loadData() throws Exception {
        String userId = mUserId;
        // An empty or null id is sent as "self", but updateCurrentUser tests the field, not this
        // local, so such a request does not set the current user.
        if (TextUtils.isEmpty(userId)) {
            userId = SELF;
        }
        ProfileWrapper profileWrapper = getService().getProfile(userId).get();
        updateCurrentUser(profileWrapper);

        // Database write failures are only logged; the fetched wrapper is still returned.
        try {
            DefaultDatabaseHelper helper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            Dao<FullProfile, ?> dao = helper.getDao(FullProfile.class);
            dao.createOrUpdate(profileWrapper.getProfile());
        } catch (Exception e) {
            L.e("Error updating profile", e);
        }
        return profileWrapper;
    }

    private void updateCurrentUser(ProfileWrapper profileWrapper) {
        // ProfileRequest() and ProfileRequest("self") pass this test, while ProfileRequest("42")
        // does not, even if 42 is the signed-in account's id.
        if (SELF.equals(mUserId)) {
            ProfileWrapper.setCurrent(profileWrapper);
        }
    }

    @Override
    protected void onLoadedFromCacheAfterError(ProfileWrapper profileWrapper) {
        updateCurrentUser(profileWrapper);
    }

    @Override
    public String getCacheKey() {
        String userId = mUserId;
        // Empty and "self" both map to the current account id, so "self" with account id 42 gives
        // "profiles.42", the same key as ProfileRequest("42").
        if (TextUtils.isEmpty(userId) || SELF.equals(userId)) {
            userId = AccountUtils.getCurrentUserId();
        }
        return "profiles." + userId;
    }

    @Override
    public long getCacheDuration() {
        return 1L;
    }

    @Override
    protected boolean isLoadFromCacheIfErrorEnabled() {
        return true;
    }

    /**
     * Builds a new one-element list holding the self request, whose key is "profiles.<current
     * id>".
     */
    public static List<BaseCachedRequest> getInvalidateCacheRequest() {
        List<BaseCachedRequest> list = new ArrayList<BaseCachedRequest>();
        list.add(new ProfileRequest());
        return list;
    }
}
