/*
 * Declares the Retrofit endpoints for authentication: token fetch, login, registration, password
 * change, recovery and validation, account validation, and social-network login and profile
 * lookup, each a blocking call with a Result-wrapped reply.
 */
package gs.kama.myfriends.app.api.network.service;

import gs.kama.myfriends.app.api.model.AuthToken;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.profile.ProfileInfo;
import gs.kama.myfriends.app.api.network.model.Result;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AuthApiService {

    @GET("/auth/token")
    Result<AuthToken> getAuthToken();

    @POST("/auth/login")
    Result<User> login(@Body AuthBody.LoginPassword body);

    /**
     * The login goes in the path here and in passwordValidate, while passwordRecovery sends it in
     * the body.
     */
    @PUT("/auth/password/{login}/change")
    Result<Boolean> passwordChange(@Path("login") String login,
                                   @Body AuthBody.NewPassword body);

    @PUT("/auth/password/recover")
    Result<Boolean> passwordRecovery(@Body AuthBody.Login body);

    @PUT("/auth/password/{login}/validate")
    Result<Boolean> passwordValidate(@Path("login") String login,
                                     @Body AuthBody.Code body);

    @POST("/auth/register")
    Result<User> register(@Body AuthBody.LoginPassword body);

    @POST("/auth/validation")
    Result<Boolean> validate(@Body AuthBody.ValidationCode body);

    @POST("/v2/auth/validation/resend")
    Result<Boolean> resendValidationCode(@Body AuthBody.ValidationLogin body);

    /**
     * needAuth is boxed, so null omits it.
     */
    @POST("/v2/auth/validation/change")
    Result<Boolean> changeLogin(@Query("needAuth") Boolean needAuth,
                                @Body AuthBody.ValidationLogin body);

    /**
     * The social network name fills the path; this uses the unversioned route with Token,
     * socialLogin the v2 route with TokenV2.
     */
    @POST("/profiles/social/{socialNetwork}/mobile")
    Result<ProfileInfo> socialProfile(@Path("socialNetwork") String path,
                                      @Body AuthBody.Token body);

    @POST("/v2/auth/{socialNetwork}/mobile")
    Result<User> socialLogin(@Path("socialNetwork") String path,
                                               @Body AuthBody.TokenV2 body);

}
