/*
 * Retrofit declaration of wish calls: create and list wishes on one path with POST and GET, check
 * whether creation is allowed, delete a wish, and reply to one. Each method returns its Result
 * directly, so calls block the calling thread.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.WishBody;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface WishApiService {

    @POST(UrlRequestHolder.Wish.WISHES)
    Result<Boolean> createWish(@Body WishBody.Values body);

    @GET(UrlRequestHolder.Wish.WISHES)
    Result<WishWrapper.List> getWishes(@Query("from") Long from, @Query("itemCount") Integer itemCount,
                                       @Query("expirationType") Integer expirationType);

    @GET(UrlRequestHolder.Wish.WISH_ADD_AVAILABLE)
    Result<Boolean> creationAvailable();

    @DELETE(UrlRequestHolder.Wish.WISH_DELETE)
    Result<Boolean> deleteWish(@Path("wishId") Long wishId);

    @POST(UrlRequestHolder.Wish.WISH_JOIN)
    Result<Boolean> setWishJoin(@Path("wishId") long wishId);

}
