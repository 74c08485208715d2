/*
 * Maps the /v1/gifs trending and search endpoints. Unlike the other services here, the reply is
 * decoded straight into GiphySearchResult with no Result wrapper, and the API key goes out as a
 * query parameter on each call.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.chats.GiphySearchResult;

import retrofit.http.GET;
import retrofit.http.Query;

public interface GiphyApiService {

    @GET("/v1/gifs/trending")
    GiphySearchResult trending(@Query("api_key") String apiKey);

    @GET("/v1/gifs/search")
    GiphySearchResult search(@Query("q") String query, @Query("offset") int offset, @Query("limit") int limit, @Query("lang") String lang, @Query("api_key") String apiKey);

}
