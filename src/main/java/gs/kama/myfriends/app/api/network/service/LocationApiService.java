/*
 * Location lookups: prefix search over cities, listing countries and the cities of one country,
 * fetching a single city by id, and finding the cities nearest a coordinate.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.profile.LocationItem;
import gs.kama.myfriends.app.api.model.profile.Residence;
import gs.kama.myfriends.app.api.network.model.Result;

import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LocationApiService {

    /**
     * Paging here uses an int offset, from, not an id cursor. Longitude and latitude are boxed
     * Doubles, so a null leaves them out of the query, while wholeWorld is a primitive and is
     * always sent.
     */
    @GET("/locations/cities")
    Result<Residence.List> getLocationCitiesSearch(@Query("prefix") String searchCityTerm, @Query("from") int from, @Query("limit") int limit, @Query("lon") Double longitude, @Query("lat") Double latitude, @Query("wholeWorld") boolean wholeWorld);

    @GET("/locations/countries")
    Result<LocationItem.List> getCountries();

    @GET("/locations/countries/{country}/cities")
    Result<Residence.List> getCities(@Path("country") int countryId);

    @GET("/locations/cities/{city}")
    Result<Residence> getCity(@Path("city") int cityId);

    @GET("/locations/nearestCity")
    Result<Residence.List> getNearestCities(@Query("lon") Double longitude, @Query("lat") Double latitude);
}
