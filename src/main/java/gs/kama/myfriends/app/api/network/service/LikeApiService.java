/*
 * Likes or unlikes an object, with the endpoint path segment choosing the resource collection.
 * This lets one POST/DELETE pair serve several object kinds. Both calls pass the caller's value in
 * the X-UI-Context header.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.DELETE;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;

public interface LikeApiService {

    @POST("/{endpoint}/{objectId}/like")
    Result<Boolean> like(@Header("X-UI-Context") String uiContext, @Path("endpoint") String endpoint, @Path("objectId") long objectId);

    @DELETE("/{endpoint}/{objectId}/like")
    Result<Boolean> unlike(@Header("X-UI-Context") String uiContext, @Path("endpoint") String endpoint, @Path("objectId") long objectId);

}
