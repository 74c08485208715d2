/*
 * Tag lookups: prefix completion with a page size, and a recommended set fetched with no
 * parameters.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.Tags;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.GET;
import retrofit.http.Query;

public interface TagsApiService {

    @GET("/tags")
    Result<Tags> getTags(@Query("prefix") String prefix, @Query("limit") int limit);

    @GET("/tags/recommended")
    Result<Tags> getRecommendedTags();

}
