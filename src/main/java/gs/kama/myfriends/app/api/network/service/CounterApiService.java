/*
 * Declares Retrofit endpoints that read all counters and reset counters named in the body.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.Counter;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.CounterBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PUT;

public interface CounterApiService {

    @GET("/counters")
    Result<Counter.List> getCounters();

    /**
     * Reset uses PUT on the same path getCounters reads.
     */
    @PUT("/counters")
    Result<Boolean> reset(@Body CounterBody.Counters body);

}
