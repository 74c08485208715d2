/*
 * A single zone search with many optional filters, plus a lookup of the age presets offered for
 * searching.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.search.AgePreset;
import gs.kama.myfriends.app.api.model.search.SearchResult;
import gs.kama.myfriends.app.api.network.model.Result;

import java.util.List;

import retrofit.http.GET;
import retrofit.http.Query;

public interface SearchApiService {

    @GET("/search/agePresets")
    Result<AgePreset> getAgePreset();

    /**
     * Every filter is a boxed type, so passing null drops it from the query. Each List is sent as
     * one repeated query parameter per element, written with that element's toString(), and an
     * empty list adds nothing. The enum filters (sex and the height and weight measurements) also
     * go out through toString(). For example, ageFrom 20, ageTo null and interests holding two
     * items yields ageFrom=20 and two interests parameters, with no ageTo.
     */
    @GET("/searchByZone")
    Result<SearchResult> search(@Query("zone") String zone,
                                @Query("snapshotId") Long snapshotId,
                                @Query("ageFrom") Integer ageFrom,
                                @Query("ageTo") Integer ageTo,
                                @Query("sex") Gender gender,
                                @Query("cityId") Integer cityId,
                                @Query("countryId") Integer countryId,
                                @Query("heightFrom") Long heightFrom,
                                @Query("heightTo") Long heightTo,
                                @Query("heightMeasurement") Profile.HeightMeasurement heightMeasurement,
                                @Query("weightFrom") Long weightFrom,
                                @Query("weightTo") Long weightTo,
                                @Query("weightMeasurement") Profile.WeightMeasurement weightMeasurement,
                                @Query("professions") List<AdvancedProfileItem> professions,
                                @Query("bodyTypes") List<AdvancedProfileItem> bodyTypes,
                                @Query("weedHabits") List<AdvancedProfileItem> weedHabitIds,
                                @Query("smokingHabits") List<AdvancedProfileItem> smokingHabitIds,
                                @Query("drinkingHabits") List<AdvancedProfileItem> drinkingHabitIds,
                                @Query("maritalStatuses") List<AdvancedProfileItem> maritalStatusIds,
                                @Query("educations") List<AdvancedProfileItem> educationIds,
                                @Query("incomes") List<AdvancedProfileItem> incomes,
                                @Query("religiousViews") List<AdvancedProfileItem> religiousViewIds,
                                @Query("interests") List<AdvancedProfileItem> interestIds,
                                @Query("nearestSearch") Boolean nearestSearch,
                                @Query("from") Integer from,
                                @Query("limit") Integer limit);
}
