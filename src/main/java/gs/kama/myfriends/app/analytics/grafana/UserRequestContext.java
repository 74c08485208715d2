/*
 * Snapshots the client state attached to an analytics request: login details, device class, user
 * agent, app version, advertising id, UI context and three package flags. create() fills every
 * field at call time from the other builders in this package and from utility helpers. Each call
 * therefore reflects the account and device state of that moment. ALWAYS inclusion writes every
 * key even when its value is null.
 */
package gs.kama.myfriends.app.analytics.grafana;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.util.AndroidUtils;

@JsonInclude(JsonInclude.Include.ALWAYS)
public class UserRequestContext {

    @JsonProperty("login_info")
    private LoginInfo mLoginInfo;

    @JsonProperty("connection_type")
    private Profile.ConnectionType mConnectionType;

    @JsonProperty("user_agent")
    private String mUserAgent;

    @JsonProperty("version")
    private String mVersion;

    @JsonProperty("advertisement")
    private Advertisement mAdvertisement;

    @JsonProperty("ui_context")
    private StatHandler.StatContext mStatContext;

    @JsonProperty("not_in_data_app")
    private boolean notInDataApp;

    @JsonProperty("system_app_flag")
    private boolean systemAppFlag;

    @JsonProperty("is_any_talk_on_device")
    private boolean isAnyTalkOnDevice;

    /**
     * statContext is stored as given. The context is used only for the three AndroidUtils package
     * checks below, while login info and the advertising id get their own context or globals.
     */
    public static UserRequestContext create(Context context, StatHandler.StatContext statContext) {
        UserRequestContext userRequestContext = new UserRequestContext();
        userRequestContext.mLoginInfo = LoginInfo.create();
        userRequestContext.mConnectionType = getConnectionType();
        userRequestContext.mUserAgent = Config.Api.USER_AGENT;
        // The version is a fixed literal and is not read from the installed package.
        userRequestContext.mVersion = "1.3.12.702";
        userRequestContext.mAdvertisement = Advertisement.create();
        userRequestContext.mStatContext = statContext;
        userRequestContext.notInDataApp = AndroidUtils.isSystemAppByFolder(context, "com.myfriends");
        userRequestContext.systemAppFlag = AndroidUtils.isSystemAppByFlag(context, "com.myfriends");
        userRequestContext.isAnyTalkOnDevice = AndroidUtils.isSystemAppByAnyTalkNear(context, "com.anytalkapp");
        return userRequestContext;
    }

    /**
     * Tablets report ANDROID_HD and all other devices report ANDROID.
     */
    private static Profile.ConnectionType getConnectionType() {
        return AndroidUtils.isTablet()
                ? Profile.ConnectionType.ANDROID_HD
                : Profile.ConnectionType.ANDROID;
    }
}
