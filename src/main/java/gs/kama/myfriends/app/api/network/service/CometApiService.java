/*
 * Declares one Retrofit endpoint that looks up a comet server by string id.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.comet.CometServer;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.GET;
import retrofit.http.Path;

public interface CometApiService {

    @GET("/comet/{id}")
    Result<CometServer> getCometServer(@Path("id") String id);

}
