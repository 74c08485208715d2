/*
 * Retrofit declaration of account calls: nickname check, reading and writing the user's location,
 * block details, ban and unban, and ping. Each method returns its result type directly instead of
 * taking a callback, so in Retrofit 1 the call blocks the calling thread until the response is
 * parsed.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.BlockDetails;
import gs.kama.myfriends.app.api.model.UserLocation;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.LocationBody;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UserApiService {

    @GET(UrlRequestHolder.Profile.CHECK_NICKNAME)
    Result<Boolean> checkNickname(@Query("nickname") String nickname);

    @GET(UrlRequestHolder.User.LOCATION)
    Result<UserLocation> location();

    @PUT(UrlRequestHolder.User.LOCATION)
    Response setLocation(@Body LocationBody body);

    /**
     * Overload of the PUT above on the same path that sends no LocationBody; the caller picks
     * which by the arguments it passes.
     */
    @PUT(UrlRequestHolder.User.LOCATION)
    Response setLocation();

    @GET(UrlRequestHolder.User.BLOCK_DETAILS)
    Result<BlockDetails> getBlockDetails();

    @PUT(UrlRequestHolder.User.BAN)
    Result<Boolean> ban(@Path("userId") String userId);

    /**
     * Same path as ban, with DELETE instead of PUT.
     */
    @DELETE(UrlRequestHolder.User.BAN)
    Result<Boolean> unban(@Path("userId") String userId);

    @PUT(UrlRequestHolder.User.PING)
    Result<Boolean> ping();

}
