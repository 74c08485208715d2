/*
 * Guest endpoints: fetch a page of guests starting from a date, then mark chosen guests as read,
 * or all of them in one PUT with no body.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.Guest;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.GuestBody;

import org.joda.time.DateTime;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Query;

public interface GuestApiService {

    /**
     * The page size is sent under the name count. fromDate is written through toString(), which
     * for a Joda DateTime gives an ISO-8601 timestamp, and a null date is left out.
     */
    @GET("/guests")
    Result<Guest.List> getGuests(@Query("count") int limit, @Query("from") DateTime fromDate);

    @PUT("/guests")
    Result<Boolean> read(@Body GuestBody.GuestIds guestIds);

    @PUT("/guests/all")
    Result<Boolean> readAll();
}
