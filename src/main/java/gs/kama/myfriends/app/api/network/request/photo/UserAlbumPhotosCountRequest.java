/*
 * Fetches the photo count for one album of a given user, with a separate cache entry for each user
 * and album pair.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.IntegerWrapper;

public class UserAlbumPhotosCountRequest extends PhotosCountRequest {

    private final String mUserId;
    private final long mAlbumId;

    public UserAlbumPhotosCountRequest(String userId, long albumId) {
        mUserId = userId;
        mAlbumId = albumId;
    }

    @Override
    public String getCacheKey() {
        // For user "abc" and album 4 the key is "UserAlbumPhotosCountRequest.abc.4"; the same key
        // labels the returned IntegerWrapper.
        return UserAlbumPhotosCountRequest.class.getSimpleName() + "." + mUserId + "." + mAlbumId;
    }

    @Override
    public IntegerWrapper loadData() throws Exception {
        return new IntegerWrapper(getCacheKey(), getService().getUserAlbumPhotosCount(mUserId, mAlbumId).get());
    }
}
