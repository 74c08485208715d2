/*
 * Declares Retrofit endpoints for localization version and content, app metadata, and batched
 * calls.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.network.model.Result;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CommonApiService {

    @GET("/localization/version")
    Result<String> getLocalizationVersion(@Query("lang") String language);

    /**
     * Returns Retrofit's raw Response instead of Result, so the caller reads and parses the body
     * itself; batch does the same.
     */
    @GET("/localization/android/{lang}/{version}")
    Response getLocalization(@Path("lang") String language,
                             @Path("version") String version);

    @GET("/metadata")
    Result<Metadata> getMetadata();

    /**
     * The body is a map of string keys to string values.
     */
    @POST("/batch")
    Response batch(@Body Map<String, String> body);

}
