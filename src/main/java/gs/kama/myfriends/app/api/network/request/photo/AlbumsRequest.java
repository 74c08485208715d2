/*
 * Fetches a list of photo albums from the photo service and writes each one through the database
 * helper. Each album is tagged with the owning user from getUserId, which is the current account
 * unless a subclass overrides it. Subclasses supply loadData. save runs the base save first, then
 * stores every album in turn.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import android.content.ContentResolver;

import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.AccountUtils;

public abstract class AlbumsRequest extends BaseQueryDbRequest<Album.List, PhotoApiService> {

    public AlbumsRequest() {
        super(Album.List.class, PhotoApiService.class);
    }

    protected String getUserId() {
        return AccountUtils.getCurrentUserId();
    }

    @Override
    protected Class<?> getSavedClass() {
        return Album.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, Album.List albums) throws Exception {
        super.save(dbHelper, albums);
        for (Album album : albums) {
            // The owner id is set before album.save, so the stored album carries it.
            album.setUserId(getUserId());
            album.save(dbHelper);
        }
    }

    @Override
    protected void saved(ContentResolver contentResolver, Album.List data) {
        super.saved(contentResolver, data);
    }
}
