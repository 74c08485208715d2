/*
 * Loads the album list the service's getAlbums call returns for one photo id. Unlike AlbumsRequest
 * it does not override save, so it tags no albums with a user.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;

public class PhotoAlbumsRequest extends BaseRequest<Album.List, PhotoApiService> {

    private long mPhotoId;

    public PhotoAlbumsRequest(long photoId) {
        super(Album.List.class, PhotoApiService.class);
        mPhotoId = photoId;
    }

    @Override
    public Album.List loadData() throws Exception {
        return getService().getAlbums(mPhotoId).get();
    }

}
