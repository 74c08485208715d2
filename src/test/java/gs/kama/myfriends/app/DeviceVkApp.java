package gs.kama.myfriends.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.vk.sdk.VKServiceActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import standin.signin.SocialSignIn;

/**
 * The device's part of signing in with VK, which Robolectric lacks: the VK app installed on the
 * device, which answers the VK SDK's sign-in with a token of the account signed in there (issued
 * by the sign-in stand-in, SocialSignIn), and the activity manager that hands the results back.
 */
public final class DeviceVkApp {

    private DeviceVkApp() {
    }

    public static void install() {
        ShadowPackageManager packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = "com.vkontakte.android";
        packages.installPackage(app);
        ResolveInfo sdkAuth = new ResolveInfo();
        sdkAuth.activityInfo = new ActivityInfo();
        sdkAuth.activityInfo.packageName = app.packageName;
        sdkAuth.activityInfo.name = app.packageName + ".SDKAuthActivity";
        packages.addResolveInfoForIntent(new Intent("com.vkontakte.android.action.SDK_AUTH"), sdkAuth);
    }

    /**
     * The VK SDK's screen that the caller started asks the VK app for access, the user allows it,
     * and the caller gets the SDK screen's result.
     */
    public static void allowAccess(Activity caller) {
        ShadowActivity.IntentForResult service = Shadows.shadowOf(caller).getNextStartedActivityForResult();
        Activity sdk = Robolectric.buildActivity(VKServiceActivity.class, service.intent).setup().get();
        ShadowActivity.IntentForResult vkApp = Shadows.shadowOf(sdk).getNextStartedActivityForResult();
        SocialSignIn.Grant grant = SocialSignIn.authorize("vk", String.valueOf(vkApp.intent.getExtras().get("client_id")), false);
        Shadows.shadowOf(sdk).receiveResult(vkApp.intent, Activity.RESULT_OK,
                new Intent().putExtra("access_token", grant.token).putExtra("user_id", grant.userId));
        Shadows.shadowOf(caller).receiveResult(service.intent, Shadows.shadowOf(sdk).getResultCode(), Shadows.shadowOf(sdk).getResultIntent());
    }
}
