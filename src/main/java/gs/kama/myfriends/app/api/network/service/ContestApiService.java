/*
 * Declares Retrofit endpoints for reading contest points and for marking an activity for a contest
 * or removing that mark.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.contest.ContestTask;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface ContestApiService {

    @GET("/contest/points")
    Result<ContestTask.List> getPoints();

    /**
     * Marking is a PUT with a type id; unmarking is a DELETE on the contest path and needs no
     * type.
     */
    @PUT("/activities/{activityId}/contest/type/{typeId}")
    Result<Boolean> postMarkContest(@Path("activityId") long activityId,
                                   @Path("typeId") int typeId);

    @DELETE("/activities/{activityId}/contest")
    Result<Boolean> postUnmarkContest(@Path("activityId") long activityId);
}
