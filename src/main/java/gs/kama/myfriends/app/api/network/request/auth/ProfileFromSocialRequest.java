/*
 * Fetches the profile info that a social network gives for the caller's token. It posts a token
 * body under the network's short name and returns the result without setting any cookie or current
 * user. It reuses the network-name and secret helpers of AuthLoginSocialRequest.
 */
package gs.kama.myfriends.app.api.network.request.auth;

import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.model.profile.ProfileInfo;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.AuthApiService;
import gs.kama.myfriends.app.api.network.service.body.AuthBody;

public class ProfileFromSocialRequest extends BaseRequest<ProfileInfo, AuthApiService> {

    private final SocialNetworkType mSocialNetworkType;
    private final String mToken;
    private final String mSecret;

    public ProfileFromSocialRequest(SocialNetworkType socialNetworkType, String token, String secret) {
        super(ProfileInfo.class, AuthApiService.class);
        mSocialNetworkType = socialNetworkType;
        mToken = token;
        mSecret = secret;
    }

    @Override
    public ProfileInfo loadData() throws Exception {
        AuthApiService service = getService();
        // Unlike the social login body, this one carries no app id. The secret follows the same
        // rule: it comes from resources, except that a non-empty Twitter secret is kept.
        AuthBody.Token token = new AuthBody.Token(mToken, AuthLoginSocialRequest.getSecret(mSocialNetworkType, mSecret));
        return service.socialProfile(
                AuthLoginSocialRequest.getSocialNetworkTypeAsString(mSocialNetworkType),
                token).get();
    }
}
