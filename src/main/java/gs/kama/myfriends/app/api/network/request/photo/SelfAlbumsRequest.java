package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.Album;

/**
 * Loads the current account's albums, which AlbumsRequest then stores under the account's user id.
 */
public class SelfAlbumsRequest extends AlbumsRequest {

    @Override
    public Album.List loadData() throws Exception {
        return getService().getSelfAlbums().get();
    }
}
