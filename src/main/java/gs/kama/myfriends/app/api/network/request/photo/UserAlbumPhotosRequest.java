/*
 * Pages through one album of a given user. Both getUserId and getAlbumId are overridden, so the
 * first-page delete, the author id on each stored photo and the service call all use the passed
 * user and album.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.Photo;

public class UserAlbumPhotosRequest extends PhotosRequest {

    private final String mUserId;
    private final long mAlbumId;

    public UserAlbumPhotosRequest(String userId, long albumId) {
        mUserId = userId;
        mAlbumId = albumId;
    }

    @Override
    protected String getUserId() {
        return mUserId;
    }

    @Override
    protected long getAlbumId() {
        return mAlbumId;
    }

    @Override
    public Photo.List loadData() throws Exception {
        return getService().getUserAlbumPhotos(mUserId, mAlbumId, getFrom(), getLimit(), getOrder()).get();
    }
}
