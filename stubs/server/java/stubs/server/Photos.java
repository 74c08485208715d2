/*
 * Part of the stand-in of the app's server (see StubServer): every user's photos, the albums they
 * are in and the avatar (the approved one and the candidate waiting for moderation). PhotoApi
 * answers the app's calls over it; a new photo post (the public upload's storage id) adds its
 * photo here with add().
 */
package stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Photos {

    /** The albums every user has: the app's Album.AlbumType ids and names. */
    static final long PERSONAL = 1;
    static final long FEED = 3;
    static final long NON_PERSONAL_FEED = 4;

    static final class Photo {
        final long id;
        final String userId;
        final long storageId;
        final String comment;
        /** The post (activity) that carries the photo, 0 when none. */
        final long activityId;
        final long created = System.currentTimeMillis();
        final Set<Long> albums = new LinkedHashSet<>();

        Photo(long id, String userId, long storageId, String comment, long activityId) {
            this.id = id;
            this.userId = userId;
            this.storageId = storageId;
            this.comment = comment;
            this.activityId = activityId;
        }
    }

    /** All photos by id, oldest first. */
    final Map<Long, Photo> byId = new LinkedHashMap<>();
    /** The approved avatar and the candidate under moderation by user id (photo ids). */
    final Map<String, Long> avatars = new LinkedHashMap<>();
    final Map<String, Long> candidates = new LinkedHashMap<>();
    private long mLastId = 5000;

    /**
     * A new photo of the user: always in the feed photos album, and in the personal album or the
     * non-personal feed album as the poster chose.
     */
    Photo add(String userId, long storageId, String comment, boolean personal, long activityId) {
        Photo photo = new Photo(++mLastId, userId, storageId, comment, activityId);
        photo.albums.add(FEED);
        photo.albums.add(personal ? PERSONAL : NON_PERSONAL_FEED);
        byId.put(photo.id, photo);
        return photo;
    }

    /** Deletes the photo from every album; an avatar made of it goes too. */
    void remove(Photo photo) {
        byId.remove(photo.id);
        avatars.values().remove(photo.id);
        candidates.values().remove(photo.id);
    }

    /** The user's photos in the album (all of them for a null album), oldest first. */
    List<Photo> of(String userId, Long albumId) {
        List<Photo> photos = new ArrayList<>();
        for (Photo photo : byId.values()) {
            if (photo.userId.equals(userId) && (albumId == null || photo.albums.contains(albumId))) {
                photos.add(photo);
            }
        }
        return photos;
    }

    /** The type of one of the albums, as Album.AlbumType names it. */
    static String type(long albumId) {
        return albumId == PERSONAL ? "PERSONAL_PHOTO" : albumId == FEED ? "FEED_PHOTO" : "NON_PERSONAL_FEED";
    }

    static String name(long albumId) {
        return albumId == PERSONAL ? "Personal photos" : albumId == FEED ? "Feed photos" : "Other feed photos";
    }

    /** Storage id of the user's approved avatar, 0 when none. */
    long avatarStorageId(String userId) {
        Photo photo = byId.get(avatars.get(userId));
        return photo == null ? 0 : photo.storageId;
    }

    long candidateStorageId(String userId) {
        Photo photo = byId.get(candidates.get(userId));
        return photo == null ? 0 : photo.storageId;
    }
}
