/*
 * Photo and album endpoints for the current user (the self paths) and for another user by id. They
 * page photo lists, count photos overall or per album, list albums and the albums that hold a
 * photo, add or remove photos in an album, set the avatar and delete a photo.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.PhotoChangeAlbumBody;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PhotoApiService {

    /**
     * Photo lists page by a nullable Long cursor from, which is left out when null, plus an int
     * limit. Order goes out as the enum constant name, ASC or DESC, because SortOrder does not
     * override toString.
     */
    @GET("/users/self/photos")
    Result<Photo.List> getSelfPhotos(@Query("from") Long from, @Query("limit") int limit, @Query("order") SortOrder order);

    @GET("/users/self/photosCount")
    Result<Integer> getSelfPhotosCount();

    @GET("/users/self/albums")
    Result<Album.List> getSelfAlbums();

    /**
     * This has the same paging as getSelfPhotos, but for another user. Retrofit rejects a null
     * path value, so targetProfileId must not be null.
     */
    @GET("/users/{id}/photos")
    Result<Photo.List> getUserPhotos(@retrofit.http.Path("id") String targetProfileId, @Query("from") Long from, @Query("limit") int limit, @Query("order") SortOrder order);

    @GET("/users/{userId}/albums")
    Result<Album.List> getUserAlbums(@retrofit.http.Path("userId") String targetProfileId);

    /**
     * The album is addressed by both owner and album id. The self variant that follows drops
     * userId and uses the self path instead.
     */
    @GET("/users/{userId}/albums/{albumId}/photos")
    Result<Photo.List> getUserAlbumPhotos(@retrofit.http.Path("userId") String userId, @retrofit.http.Path("albumId") long albumId, @Query("from") Long from, @Query("limit") int limit, @Query("order") SortOrder order);

    @GET("/users/self/albums/{albumId}/photos")
    Result<Photo.List> getSelfAlbumPhotos(@retrofit.http.Path("albumId") long albumId, @Query("from") Long from, @Query("limit") int limit, @Query("order") SortOrder order);

    @GET("/users/{id}/photosCount")
    Result<Integer> getUserPhotosCount(@retrofit.http.Path("id") String userId);

    @GET("/users/{userId}/albums/{albumId}/photosCount")
    Result<Integer> getUserAlbumPhotosCount(@retrofit.http.Path("userId") String userId, @retrofit.http.Path("albumId") long albumId);

    @GET("/users/self/albums/{albumId}/photosCount")
    Result<Integer> getSelfAlbumPhotosCount(@retrofit.http.Path("albumId") long albumId);

    @GET("/photos/{photoId}/albums")
    Result<Album.List> getAlbums(@retrofit.http.Path("photoId") long photoId);

    /**
     * Adding and removing both use PUT with the same PhotoChangeAlbumBody.Values, so one body type
     * holds the photo ids in both directions. Only the last path segment, add or delete, differs.
     */
    @PUT("/albums/{albumId}/add")
    Result<Boolean> photoAlbumAdd(@retrofit.http.Path("albumId") long albumId, @Body PhotoChangeAlbumBody.Values photoIds);

    @PUT("/albums/{albumId}/delete")
    Result<Boolean> photoAlbumRemove(@retrofit.http.Path("albumId") long albumId, @Body PhotoChangeAlbumBody.Values photoIds);

    /**
     * A POST with no body: the photo id in the path alone selects the new avatar.
     */
    @POST("/photos/{id}/avatar")
    Result<Boolean> setAvatar(@retrofit.http.Path("id") long photoId);

    @DELETE("/photos/{photoId}")
    Result<Boolean> removePhoto(@retrofit.http.Path("photoId") long photoId);


}
