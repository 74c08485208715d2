/*
 * Profile endpoints: read a profile, write base, advanced and property values, search users by
 * name or nickname, check whether a nickname is free, register a push device and toggle its
 * subscription, change the password, read advanced options, and delete or recover the own profile.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.AdvancedOptions;
import gs.kama.myfriends.app.api.model.Password;
import gs.kama.myfriends.app.api.model.profile.DeleteProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.ProfileAdvancedBody;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.api.network.service.body.ProfilePropertiesBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface api requests
 */
public interface ProfileApiService {

    /**
     * Returns a ProfileWrapper, not a bare Profile, so callers unwrap it to reach the profile.
     */
    @GET("/profiles/{id}")
    Result<ProfileWrapper> getProfile(@Path("id") String targetProfileId);

    /**
     * This PUTs ProfileBody.Values to /v2/profiles, while updateProfileValues POSTs the same body
     * type to /profiles/base. The method chosen, not the body, decides which endpoint receives the
     * values.
     */
    @PUT("/v2/profiles")
    Result<Boolean> setProfileValues(@Body ProfileBody.Values values);

    @GET("/search/searchByName")
    Result<Profile.List> searchProfileByName(@Query("activityId") long activityId, @Query("prefix") String searchName);

    /**
     * Despite taking a limit, this returns a single Profile, not a list.
     */
    @GET("/search/searchByNickname")
    Result<Profile> searchProfileByNickName(@Query("nickname") String nickName, @Query("limit") int limit);



    @GET("/users/check")
    Result<Boolean> isNicknameFree(@Query("nickname") String nickname);

    /**
     * Register, subscribe and unsubscribe all send the same ProfileBody.Device body. Register uses
     * POST and the other two use PUT.
     */
    @POST("/profiles/device")
    Result<Boolean> registerDevice(@Body ProfileBody.Device id);

    @PUT("/profiles/device/subscribe")
    Result<Boolean> subscribeDevice(@Body ProfileBody.Device id);

    @PUT("/profiles/device/unsubscribe")
    Result<Boolean> unsubscribeDevice(@Body ProfileBody.Device id);

    @PUT("/profiles/password")
    Result<Boolean> updatePassword(@Body Password password);

    @GET("/profiles/advancedOptions")
    Result<AdvancedOptions> getAdvancedOptions();

    @POST("/profiles/base")
    Result<Boolean> updateProfileValues(@Body ProfileBody.Values base);

    @POST("/profiles/advanced")
    Result<Boolean> updateProfileAdvancedValues(@Body ProfileAdvancedBody.Values advanced);

    @PUT("/profiles/properties")
    Result<Boolean> updateProperties(@Body ProfilePropertiesBody.Values values);

    /**
     * Delete sends a DeleteProfile reason, recover sends no body, and both return the resulting
     * Profile.
     */
    @PUT("/profiles/self/delete")
    Result<Profile> deleteProfile(@Body DeleteProfile reason);

    @PUT("/profiles/self/recover")
    Result<Profile> recoverProfile();

}
