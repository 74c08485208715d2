/*
 * Statistics reports that an activity was seen or opened. Each call posts its own body type and
 * passes the caller's X-UI-Context header.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.ActivityOpenBody;
import gs.kama.myfriends.app.api.network.service.body.ActivitySeenBody;

import retrofit.http.Body;
import retrofit.http.Header;
import retrofit.http.POST;

public interface StatApiService {

    @POST("/statistics/activities/seen")
    Result<Boolean> activitySeen(@Header ("X-UI-Context") String uiContext, @Body ActivitySeenBody.Values values);

    @POST("/statistics/activities/open")
    Result<Boolean> activityOpen(@Header ("X-UI-Context") String uiContext, @Body ActivityOpenBody.Values values);
}
