/*
 * Builds the login section of analytics JSON: the session id from the auth cookie and a LoginType
 * worked out from the stored account. getLoginType walks a chain of checks on context, account,
 * password and user, answering UNKNOWN at the first missing piece. Otherwise the user's type picks
 * EMAIL or PHONE, or, for social users, a network through the two getSocialLoginType overloads.
 */
package gs.kama.myfriends.app.analytics.grafana;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.blandware.android.atleap.AppContext;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.network.http.CookieHelper;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.util.AccountUtils;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class LoginInfo {
    @JsonProperty("session_id")
    private String mSessionId;

    @JsonProperty("login_type")
    private LoginType mLoginType;

    public static LoginInfo create() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.mSessionId = CookieHelper.getAuthCookie();
        loginInfo.mLoginType = getLoginType();
        return loginInfo;
    }

    public static LoginType getLoginType() {
        Context context = AppContext.getContext();
        // Without an application context no account can be looked up.
        if (context == null) {
            return LoginType.UNKNOWN;
        } else {
            AccountWrapper account = AccountUtils.getAccount(context);
            // An account with no stored password counts as UNKNOWN, whatever its user type.
            if (account == null || TextUtils.isEmpty(account.getPassword())) {
                return LoginType.UNKNOWN;
            } else {
                AccountWrapper accountWrapper = AccountUtils.getAccount(context);
                if (accountWrapper == null) {
                    return LoginType.UNKNOWN;
                } else {
                    User user = accountWrapper.getUser();
                    if (user == null) {
                        return LoginType.UNKNOWN;
                    }
                    // For example, a SOCIAL user whose network is VK yields LoginType.VK. Any user
                    // type not listed here falls to UNKNOWN.
                    switch (user.getType()) {
                        case EMAIL:
                            return LoginType.EMAIL;
                        case PHONE:
                            return LoginType.PHONE;
                        case SOCIAL:
                            return getSocialLoginType(user);
                        default:
                            return LoginType.UNKNOWN;
                    }
                }
            }
        }
    }

    /**
     * Guards against a null user and a null network before delegating to the enum overload, which
     * cannot take null.
     */
    public static LoginType getSocialLoginType(User user) {
        if (user == null || user.getSocialNetworkType() == null) {
            return LoginType.UNKNOWN;
        } else {
            return getSocialLoginType(user.getSocialNetworkType());
        }
    }

    @NonNull
    public static LoginType getSocialLoginType(SocialNetworkType socialNetworkType) {
        switch (socialNetworkType) {
            case FACEBOOK:
                return LoginType.FACEBOOK;
            case TWITTER:
                return LoginType.TWITTER;
            case ODNOKLASSNIKI:
                return LoginType.ODNOKLASSNIKI;
            case GOOGLE:
                return LoginType.GOOGLE;
            case INSTAGRAM:
                return LoginType.INSTAGRAM;
            case FOURSQUARE:
                return LoginType.FOURSQUARE;
            case LINKEDIN:
                return LoginType.LINKEDIN;
            case VK:
                return LoginType.VK;
            default:
                return LoginType.UNKNOWN;
        }
    }
}
