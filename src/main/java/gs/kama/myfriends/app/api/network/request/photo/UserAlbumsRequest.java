package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.Album;

/**
 * Loads a given user's albums; overriding getUserId makes AlbumsRequest tag each stored album with
 * that user instead of the current account.
 */
public class UserAlbumsRequest extends AlbumsRequest {

    private String mUserId;

    public UserAlbumsRequest(String userId) {
        mUserId = userId;
    }

    @Override
    protected String getUserId() {
        return mUserId;
    }

    @Override
    public Album.List loadData() throws Exception {
        return getService().getUserAlbums(mUserId).get();
    }
}
