/*
 * Declares one Retrofit endpoint that files a complaint: the enum type fills the first path
 * segment, the target id the second, and the complaint goes in the body.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.Complaint;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface ComplaintApiService {

    @POST("/{type}/{id}/complaint")
    Result<Boolean> complaint(@Path("type") Complaint.Type type,
                              @Path("id") String id,
                              @Body Complaint body);

}
