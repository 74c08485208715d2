/*
 * Records a click on the login button, tagged with a LoginType. The String and SocialNetworkType
 * constructors work out that type and then hand it to the LoginType constructor. That constructor
 * fixes the event type and passes a null stat context up the chain.
 */
package gs.kama.myfriends.app.analytics.grafana.events;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.Constants;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.LoginInfo;
import gs.kama.myfriends.app.analytics.grafana.LoginType;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.util.JsonUtils;

public class LoginButtonClickedEvent extends RequestContextEvent {

    @JsonProperty("login_type")
    private LoginType mLoginType;

    public LoginButtonClickedEvent() {
    }

    public LoginButtonClickedEvent(String pLogin) {
        this(getLoginType(pLogin));
    }

    public LoginButtonClickedEvent(SocialNetworkType pNetWorkType) {
        this(getLoginType(pNetWorkType));
    }

    public LoginButtonClickedEvent(LoginType pLoginType) {
        // Every path through the constructors ends here, so the event type is always
        // LOGIN_BUTTON_CLICKED.
        super(EventType.LOGIN_BUTTON_CLICKED, null);
        mLoginType = pLoginType;
    }

    @NonNull
    private static LoginType getLoginType(String pLogin) {
        LoginType loginType;
        // Any login that does not match the email pattern counts as PHONE, including an empty
        // string. A null login throws from matcher.
        if(Constants.PATTERN_EMAIL.matcher(pLogin).matches()) {
            loginType = LoginType.EMAIL;
        } else {
            loginType = LoginType.PHONE;
        }
        return loginType;
    }

    @NonNull
    private static LoginType getLoginType(SocialNetworkType type) {
        LoginType loginType;
        // The mapping from social network to login type lives entirely in LoginInfo.
        loginType = LoginInfo.getSocialLoginType(type);
        return loginType;
    }

    @Override
    public String toString() {
        return JsonUtils.writeValueAsString(this);
    }
}
