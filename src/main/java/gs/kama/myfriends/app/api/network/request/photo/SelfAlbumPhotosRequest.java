/*
 * Pages through one album of the current account's photos. Overriding getAlbumId narrows
 * PhotosRequest's first-page delete to that album, while the user id stays the account's.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.Photo;

public class SelfAlbumPhotosRequest extends PhotosRequest {

    private final long mAlbumId;

    public SelfAlbumPhotosRequest(long albumId) {
        mAlbumId = albumId;
    }

    @Override
    protected long getAlbumId() {
        return mAlbumId;
    }

    @Override
    public Photo.List loadData() throws Exception {
        return getService().getSelfAlbumPhotos(mAlbumId, getFrom(), getLimit(), getOrder()).get();
    }
}
