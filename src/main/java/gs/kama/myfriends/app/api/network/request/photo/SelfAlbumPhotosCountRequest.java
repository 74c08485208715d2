/*
 * Fetches the photo count of one album of the current account, cached separately per album id.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.IntegerWrapper;

public class SelfAlbumPhotosCountRequest extends PhotosCountRequest {

    private final long mAlbumId;

    public SelfAlbumPhotosCountRequest(long albumId) {
        mAlbumId = albumId;
    }

    @Override
    public String getCacheKey() {
        // For album 12 the key is "SelfAlbumPhotosCountRequest.12"; loadData also stores this key
        // in the IntegerWrapper it builds.
        return SelfAlbumPhotosCountRequest.class.getSimpleName() + "." + mAlbumId;
    }

    @Override
    public IntegerWrapper loadData() throws Exception {
        return new IntegerWrapper(getCacheKey(), getService().getSelfAlbumPhotosCount(mAlbumId).get());
    }
}
