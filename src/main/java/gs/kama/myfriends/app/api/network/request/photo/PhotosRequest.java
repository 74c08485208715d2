/*
 * Fetches a page of photos from the photo service and mirrors it into the local Photo table. save
 * runs the base save first. When getFrom() is null, it next deletes the stored rows for getUserId
 * and getAlbumId. Last, it writes each photo once for every album it lists. Subclasses provide
 * loadData and may override getUserId and getAlbumId, which feed both the delete filter and the
 * author id. saved notifies observers of the photos URI only when the list is non-empty.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import android.content.ContentResolver;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.Where;

import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.network.request.BaseQueryDbRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;
import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DbUtils;
import gs.kama.myfriends.app.util.L;

import java.sql.SQLException;

public abstract class PhotosRequest extends BaseQueryDbRequest<Photo.List, PhotoApiService> {

    public PhotosRequest() {
        super(Photo.List.class, PhotoApiService.class);
    }

    protected String getUserId() {
        return AccountUtils.getCurrentUserId();
    }

    protected long getAlbumId() {
        // -1 means no particular album; deleteLegacy then matches rows of every album.
        return -1;
    }

    @Override
    protected Class<?> getSavedClass() {
        return Photo.class;
    }

    @Override
    protected void save(DefaultDatabaseHelper dbHelper, Photo.List photos) throws Exception {
        super.save(dbHelper, photos);
        // Loading from the start replaces the stored photos of this user and album
        if (getFrom() == null) {
            deleteLegacy(dbHelper);
        }
        int createdOrUpdatedCount = 0;
        for (Photo photo : photos) {
            createdOrUpdatedCount += createOrUpdate(dbHelper, photo);
        }
        L.i("Created or updated: " + createdOrUpdatedCount);
    }

    /**
     * Deletes stored photos matching the current user id and, unless it is -1, getAlbumId, so other
     * users and albums keep their rows.
     */
    private void deleteLegacy(DefaultDatabaseHelper dbHelper) throws Exception {
        Dao<Photo, String> dao = dbHelper.getDao(Photo.class);
        DeleteBuilder<Photo, String> deleteBuilder = dao.deleteBuilder();
        Where<Photo, String> where = deleteBuilder.where();
        where.eq("user_id", getUserId());
        if (getAlbumId() != -1) {
            where.and()
                    .eq("album_id", getAlbumId());
        }
        PreparedDelete<Photo> prepare = deleteBuilder.prepare();
        int count = dao.delete(prepare);
        L.i("Deleted: " + count);
    }

    private int createOrUpdate(DefaultDatabaseHelper dbHelper, Photo photo) throws SQLException {
        Dao<Photo, String> dao = dbHelper.getDao(Photo.class);
        // Every photo is stamped with getUserId as author, which for UserAlbumPhotosRequest is the
        // requested user rather than the signed-in account.
        photo.setAuthorId(getUserId());

        int count = 0;
        // The same Photo object is reused, with only its album id changed before each
        // createOrUpdate. For example, a photo listing albums 3 and 7 leads to two calls, the
        // first with album id 3 and the second with 7.
        for (Album album : photo.getAlbums()) {
            // Albums whose id equals the NON_PERSONAL_FEED type id are skipped, so a photo that
            // lists only that album is never written.
            if (album.getId() != Album.AlbumType.NON_PERSONAL_FEED.getId()) {
                photo.setAlbumId(album.getId());
                Dao.CreateOrUpdateStatus createOrUpdate = dao.createOrUpdate(photo);
                // Adds the lines changed that ORMLite reports; the sum becomes the total that save
                // logs.
                count += createOrUpdate.getNumLinesChanged();
            }
        }
        return count;
    }

    @Override
    protected void saved(ContentResolver contentResolver, Photo.List photos) {
        // A null or empty page sends no change notification.
        if (photos != null && !photos.isEmpty()) {
            DbUtils.notifyChange(DefaultContract.Photo.PHOTOS_URI);
        }
    }

}
