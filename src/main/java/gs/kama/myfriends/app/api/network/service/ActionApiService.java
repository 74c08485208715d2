/*
 * Declares the Retrofit endpoints for feed activities. They cover single activities and feed
 * pages, creating, deleting and hiding activities, comments, subscriptions and the recommended
 * feed. Each method is a blocking call whose reply comes wrapped in Result, and Retrofit builds
 * the implementation from the annotations. Paths mix v2, v3 and unversioned routes, so each
 * method's own path is what counts. A null value for a @Query parameter leaves that parameter out
 * of the URL.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.CommentResult;
import gs.kama.myfriends.app.api.model.feed.Comments;
import gs.kama.myfriends.app.api.model.feed.RecommendedFeed;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.ActionBody;
import gs.kama.myfriends.app.api.network.service.body.CommentBody;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface ActionApiService {

    /**
     * Ids go as one string in a single parameter, e.g. ids 12, 15 and 20 as '12,15,20'.
     */
    @GET("/v2/feed/posts")
    Result<ActionWrapper.List> getFeedSelection(@Query("ids") String commaSeparatedActivityIds);

    /**
     * lastComments is boxed, so null omits it.
     */
    @GET("/v2/activities/{activityId}")
    Result<ActionWrapper> getAction(@Path("activityId") long activityId,
                                    @Query("lastComments") Integer lastComments);

    @POST("/activities")
    Result<ActionWrapper> createAction(@Body ActionBody.Action body);

    @DELETE("/activities/{activityId}")
    Result<Boolean> deleteAction(@Path("activityId") Long activityId);

    @POST("/activities/{activityId}/hide")
    Result<Boolean> hideAction(@Path("activityId") Long activityId);

    /**
     * Page size is sent as 'count' here and in getUserFeed but as 'limit' in getOwnFeed; order is
     * sent in its toString form.
     */
    @GET("/v2/users/self/feed")
    Result<ActionWrapper.List> getSelfFeed(@Query("from") Long from,
                                           @Query("count") int limit,
                                           @Query("order") SortOrder order);

    @GET("/v2/users/{userId}/ownFeed")
    Result<ActionWrapper.List> getOwnFeed(@Path("userId") String userId,
                                          @Query("from") Long from,
                                          @Query("limit") int limit,
                                          @Query("order") SortOrder order);

    @GET("/v2/users/{userId}/feed")
    Result<ActionWrapper.List> getUserFeed(@Path("userId") String userId,
                                           @Query("from") Long from,
                                           @Query("count") int limit,
                                           @Query("order") SortOrder order);

    /**
     * Unversioned route with a nullable Integer limit, unlike the other feeds.
     */
    @GET("/tags/{tag}/activities")
    Result<ActionWrapper.List> getTagFeed(@Path("tag") String tagName,
                                          @Query("from") Long lastEventTimestamp,
                                          @Query("limit") Integer limit);

    @GET("/users/{userId}/ownFeedCount")
    Result<Integer> getOwnFeedCount(@Path("userId") String userId);

    @GET("/activities/{activityId}/comments/count")
    Result<Integer> getCommentsCount(@Path("activityId") Long actionIdOrFeedId);

    /**
     * Comment pages use the v3 route, while counting and deleting comments use unversioned ones.
     */
    @GET("/v3/activities/{activityId}/comments")
    Result<Comments> getComments(@Path("activityId") Long feedId,
                                 @Query("from") Long from,
                                 @Query("limit") int limit);

    @DELETE("/activities/{activityId}/comments/{commentId}")
    Result<Boolean> deleteComment(@Path("activityId") long activityId,
                                             @Path("commentId") long commentId);

    /**
     * The caller's context string travels in the X-UI-Context header next to the body.
     */
    @POST("/v3/activities/{activityId}/comments")
    Result<CommentResult> createComment(@Header("X-UI-Context") String context,
                                             @Path("activityId") long feedId,
                                             @Body CommentBody body);

    /**
     * Subscribe and unsubscribe share one path and differ only in method, PUT versus DELETE.
     */
    @PUT("/activities/{activityId}/subscription")
    Result<Boolean> postSubscribe(@Path("activityId") Long feedId);

    @DELETE("/activities/{activityId}/subscription")
    Result<Boolean> postUnSubscribe(@Path("activityId") Long feedId);

    /**
     * snapshot is passed through as an opaque string; a null limit is left out.
     */
    @GET("/v2/recommendedFeed")
    Result<RecommendedFeed> getRecommendedFeed(@Query("snapshot") String snapshot,
                                               @Query("limit") Long limit);

}
