/*
 * Declares the gift endpoints as a Retrofit interface: listing gift categories, paging the gifts
 * of one category or those a user holds, sending a gift to a recipient, and flagging a gift record
 * as anonymous. Each method returns a value, not a callback, so Retrofit runs it on the calling
 * thread and blocks until the server's Result wrapper is decoded.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.api.model.gift.GiftCategory;
import gs.kama.myfriends.app.api.model.gift.GiftUser;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.GiftBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface for gift requests
 */
public interface GiftApiService {

    @GET("/gifts/categories")
    Result<GiftCategory.List> getGiftCategories();

    /**
     * The int limit is always sent. The boxed Long from can be null, and Retrofit then leaves it
     * out of the query string.
     */
    @GET("/gifts/categories/{categoryId}")
    Result<Gift.List> getGiftsByCategory(@Path("categoryId") int categoryId,
                                         @Query("limit") int limit,
                                         @Query("from") Long from);

    @GET("/users/{userId}/gifts")
    Result<GiftUser.List> getGiftUser(@Path("userId") String userId,
                                      @Query("limit") int limit,
                                      @Query("from") Long from);


    @POST("/users/{recipientId}/gifts")
    Result<Boolean> presentGift(@Path("recipientId") String recipientId, @Body GiftBody.Values values);

    /**
     * The argument named userGiftId fills the giftId path segment. The PUT carries no body, so the
     * path alone identifies the record.
     */
    @PUT("/gifts/{giftId}/anonymous")
    Result<Boolean> giftAnonymous(@Path("giftId") Long userGiftId);
}
