/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * PhotoApiService - a user's photos and albums with paging and counts, moving photos between
 * albums, deleting a photo and making one the avatar (a candidate until the moderators decide).
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

final class PhotoApi {

    private static final long[] ALBUMS = {Photos.PERSONAL, Photos.FEED, Photos.NON_PERSONAL_FEED};

    private final State mState;

    PhotoApi(State state, Router router) {
        mState = state;
        router.add("GET", "/users/{id}/photos", call -> photos(call, null));
        router.add("GET", "/users/{id}/photosCount", call -> count(call, null));
        router.add("GET", "/users/{id}/albums", this::albums);
        router.add("GET", "/users/{id}/albums/{albumId}/photos", call -> photos(call, albumId(call)));
        router.add("GET", "/users/{id}/albums/{albumId}/photosCount", call -> count(call, albumId(call)));
        router.add("GET", "/photos/{photoId}/albums", this::albumsOfPhoto);
        router.add("PUT", "/albums/{albumId}/add", call -> changeAlbum(call, true));
        router.add("PUT", "/albums/{albumId}/delete", call -> changeAlbum(call, false));
        router.add("POST", "/photos/{photoId}/avatar", this::setAvatar);
        router.add("DELETE", "/photos/{photoId}", this::remove);
    }

    /** A photo as the app's Photo reads it, with the albums it is in; null for none. */
    static Map<String, Object> json(Photos.Photo photo) {
        if (photo == null) {
            return null;
        }
        List<Object> albums = new ArrayList<>();
        for (long albumId : photo.albums) {
            albums.add(Json.map("id", albumId, "name", Photos.name(albumId), "type", Photos.type(albumId)));
        }
        return Json.map(
                "id", photo.id,
                "storageId", photo.storageId,
                "userComment", photo.comment,
                "activityId", photo.activityId,
                "albums", albums);
    }

    /**
     * One page of the user's photos (of one album, or all): ids after "from" in the order asked
     * for (ASC by default, DESC newest first), at most "limit".
     */
    private Object photos(Call call, Long albumId) {
        State.User user = owner(call);
        Double from = call.queryDouble("from");
        int limit = call.queryInt("limit", 20);
        boolean desc = "DESC".equals(call.query("order"));
        List<Photos.Photo> photos = mState.photos.of(user.id, albumId);
        if (desc) {
            Collections.reverse(photos);
        }
        List<Object> page = new ArrayList<>();
        for (Photos.Photo photo : photos) {
            boolean after = from == null || (desc ? photo.id < from : photo.id > from);
            if (after && page.size() < limit) {
                page.add(json(photo));
            }
        }
        return page;
    }

    private Object count(Call call, Long albumId) {
        return mState.photos.of(owner(call).id, albumId).size();
    }

    /** The user's albums (Album.List) with their photo counts and latest photo. */
    private Object albums(Call call) {
        State.User user = owner(call);
        List<Object> albums = new ArrayList<>();
        for (long albumId : ALBUMS) {
            albums.add(album(user, albumId));
        }
        return albums;
    }

    private Object albumsOfPhoto(Call call) {
        call.requireUser();
        Photos.Photo photo = photo(call);
        List<Object> albums = new ArrayList<>();
        for (long albumId : photo.albums) {
            albums.add(album(mState.users.get(photo.userId), albumId));
        }
        return albums;
    }

    private Map<String, Object> album(State.User user, long albumId) {
        List<Photos.Photo> photos = mState.photos.of(user.id, albumId);
        return Json.map(
                "id", albumId,
                "name", Photos.name(albumId),
                "type", Photos.type(albumId),
                "totalPhotosCount", photos.size(),
                "lastPhoto", photos.isEmpty() ? null : json(photos.get(photos.size() - 1)),
                "userId", user.id);
    }

    /**
     * Adds own photos ({"photos": [ids]}) to the album or takes them out. A photo moved into the
     * personal album leaves the non-personal feed album, and goes back there when taken out.
     */
    private Object changeAlbum(Call call, boolean add) {
        State.User user = call.requireUser();
        long albumId = albumId(call);
        JsonNode ids = call.body.get("photos");
        if (ids == null || !ids.isArray() || ids.size() == 0) {
            throw ApiError.invalid("photoError", "photos", "fieldIsRequired");
        }
        List<Photos.Photo> photos = new ArrayList<>();
        for (JsonNode id : ids) {
            Photos.Photo photo = mState.photos.byId.get(id.asLong());
            if (photo == null || !photo.userId.equals(user.id)) {
                throw ApiError.invalid("photoError", "photos", "invalidFieldValue");
            }
            photos.add(photo);
        }
        for (Photos.Photo photo : photos) {
            if (add) {
                photo.albums.add(albumId);
                if (albumId == Photos.PERSONAL) {
                    photo.albums.remove(Photos.NON_PERSONAL_FEED);
                }
            } else {
                photo.albums.remove(albumId);
                if (albumId == Photos.PERSONAL && photo.albums.contains(Photos.FEED)) {
                    photo.albums.add(Photos.NON_PERSONAL_FEED);
                }
            }
        }
        return true;
    }

    /**
     * Makes an own photo the avatar candidate: it goes into the personal album and waits for the
     * moderators (State.moderateAvatar), as a new avatar does.
     */
    private Object setAvatar(Call call) {
        State.User user = call.requireUser();
        Photos.Photo photo = photo(call);
        if (!photo.userId.equals(user.id)) {
            throw ApiError.invalid("photoError", "photoId", "invalidFieldValue");
        }
        photo.albums.add(Photos.PERSONAL);
        photo.albums.remove(Photos.NON_PERSONAL_FEED);
        mState.photos.candidates.put(user.id, photo.id);
        return true;
    }

    private Object remove(Call call) {
        State.User user = call.requireUser();
        Photos.Photo photo = photo(call);
        if (!photo.userId.equals(user.id)) {
            throw ApiError.invalid("photoError", "photoId", "invalidFieldValue");
        }
        mState.photos.remove(photo);
        return true;
    }

    /** The user of the path's id ("self" is the caller). */
    private State.User owner(Call call) {
        State.User viewer = call.requireUser();
        String id = call.param("id");
        State.User user = "self".equals(id) ? viewer : mState.users.get(id);
        if (user == null || user.isGone()) {
            throw ApiError.userUnavailable();
        }
        return user;
    }

    private Photos.Photo photo(Call call) {
        try {
            Photos.Photo photo = mState.photos.byId.get(Long.parseLong(call.param("photoId")));
            if (photo != null) {
                return photo;
            }
        } catch (NumberFormatException e) {
            // Not a photo id: not found.
        }
        throw ApiError.notFound();
    }

    private static long albumId(Call call) {
        for (long albumId : ALBUMS) {
            if (String.valueOf(albumId).equals(call.param("albumId"))) {
                return albumId;
            }
        }
        throw ApiError.notFound();
    }
}
