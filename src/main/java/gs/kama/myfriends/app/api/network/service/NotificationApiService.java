/*
 * Notification endpoints: fetch a page of notifications, then mark chosen ones, or all of them, as
 * read via PUT.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.NotificationBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface NotificationApiService {


    /**
     * Unlike the numeric or date cursors elsewhere, from is a notification id string. A null value
     * is left out of the query, and the page size goes out as count.
     */
    @GET("/notifications")
    Result<NotificationItem.List> getNotifications(@Query("count") int limit, @Query("from") String notificationId);

    @PUT("/notifications")
    Result<Boolean> read(@Body NotificationBody.NotificationIds notificationIds);

    @PUT("/notifications/all")
    Result<Boolean> readAll();
}
