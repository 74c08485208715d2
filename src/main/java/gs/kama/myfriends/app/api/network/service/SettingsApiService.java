/*
 * Support endpoints: post a problem report and fetch the list of problems to pick from.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.settings.SupportProblem;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.SupportProblemBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;

public interface SettingsApiService {

    @POST("/support")
    Result<Boolean> sendProblem(@Body SupportProblemBody.Values values);

    @GET("/support/problems")
    Result<SupportProblem.List> getProblems();
}
