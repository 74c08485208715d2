package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Follower, following and friend lists of a user, plus follow and unfollow as POSTs with no body.
 */
public interface SubscriptionApiService {

    /**
     * All three lists page the same way: a nullable Long cursor from, left out when null, an int
     * limit that is always sent, and an optional name prefix filter that is also left out when
     * null.
     */
    @GET("/users/{id}/followers")
    Result<SubscribedProfile.List> getFollowers(@Path("id") String subscribersTo, @Query("from") Long fromId, @Query("limit") int limit, @Query("prefix") String searchName);

    @GET("/users/{id}/followings")
    Result<SubscribedProfile.List> getFollowings(@Path("id") String subscribedTo, @Query("from") Long fromId, @Query("limit") int limit, @Query("prefix") String searchName);

    @GET("/users/{id}/friends")
    Result<SubscribedProfile.List> getFriends(@Path("id") String stateId, @Query("from") Long fromId, @Query("limit") int limit, @Query("prefix") String searchName);

    @POST("/users/{id}/follow")
    Result<Boolean> follow(@Path("id") String profileId);

    @POST("/users/{id}/unfollow")
    Result<Boolean> unfollow(@Path("id") String profileId);

}
