/*
 * Picks which photo API request to build from two inputs. A null or empty userId means the
 * signed-in user's own data; an albumId of -1 means no particular album.
 */
package gs.kama.myfriends.app.util;

import android.text.TextUtils;

import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotosCountRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotosRequest;
import gs.kama.myfriends.app.api.network.request.photo.SelfAlbumPhotosCountRequest;
import gs.kama.myfriends.app.api.network.request.photo.SelfAlbumPhotosRequest;
import gs.kama.myfriends.app.api.network.request.photo.SelfAlbumsRequest;
import gs.kama.myfriends.app.api.network.request.photo.SelfPhotosCountRequest;
import gs.kama.myfriends.app.api.network.request.photo.SelfPhotosRequest;
import gs.kama.myfriends.app.api.network.request.photo.UserAlbumPhotosCountRequest;
import gs.kama.myfriends.app.api.network.request.photo.UserAlbumPhotosRequest;
import gs.kama.myfriends.app.api.network.request.photo.UserAlbumsRequest;
import gs.kama.myfriends.app.api.network.request.photo.UserPhotosCountRequest;

public class RequestFactory {

    public static final String EXTRA_KEY_USER_ID = "EXTRA_KEY_USER_ID";

    public static final String EXTRA_KEY_ALBUM_ID = "EXTRA_KEY_ALBUM_ID";

    /**
     * Private constructor; the class is only a holder for static factory methods.
     */
    private RequestFactory() {

    }

    /**
     * A null or empty userId gives the self-albums request; any other value asks for that user's
     * albums.
     */
    public static BaseRequest getAlbumsRequest(final String userId) {
        final BaseRequest baseRequest;
        if (TextUtils.isEmpty(userId)) {
            baseRequest = new SelfAlbumsRequest();
        } else {
            baseRequest = new UserAlbumsRequest(userId);
        }
        return baseRequest;
    }

    /**
     * For another user with albumId -1, this asks for the FEED_PHOTO album by its id.
     * getPhotosCountRequest instead uses UserPhotosCountRequest for the same inputs.
     */
    public static PhotosRequest getPhotosRequest(final String userId, final long albumId) {
        final PhotosRequest photosRequest;
        if (TextUtils.isEmpty(userId)) {
            if (albumId == -1) {
                photosRequest = new SelfPhotosRequest();
            } else {
                photosRequest = new SelfAlbumPhotosRequest(albumId);
            }
        } else {
            if (albumId == -1) {
                photosRequest = new UserAlbumPhotosRequest(userId,
                        Album.AlbumType.FEED_PHOTO.getId());
            } else {
                photosRequest = new UserAlbumPhotosRequest(userId, albumId);
            }
        }
        return photosRequest;
    }

    /**
     * Takes the same four branches as getPhotosRequest, but the other-user, no-album case builds a
     * plain user photo count request.
     */
    public static PhotosCountRequest getPhotosCountRequest(final String userId, final long albumId) {
        final PhotosCountRequest photosRequest;
        if (TextUtils.isEmpty(userId)) {
            if (albumId == -1) {
                photosRequest = new SelfPhotosCountRequest();
            } else {
                photosRequest = new SelfAlbumPhotosCountRequest(albumId);
            }
        } else {
            if (albumId == -1) {
                photosRequest = new UserPhotosCountRequest(userId);
            } else {
                photosRequest = new UserAlbumPhotosCountRequest(userId, albumId);
            }
        }
        return photosRequest;
    }
}
