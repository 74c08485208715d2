package gs.kama.myfriends.app.ui.activity.auth.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.util.AccountUtils;

/**
 * Where the app goes after signing in, signing out or losing its session: each route starts a new
 * task so that back does not return to the screens left behind.
 */
public final class AuthRouteUtils {

    /**
     * Path of the password recovery link that the server mails or texts.
     */
    private static final String PASSWORD_RECOVERY_PATH = "/password/recover";

    private AuthRouteUtils() {
    }

    /**
     * The session is gone: the splash screen signs in again from the stored account.
     */
    public static void toSplashActivity(Activity activity) {
        startNewTask(activity, SplashActivity.class);
    }

    /**
     * After signing out: the stored account has no password any more, so the splash screen leads to
     * the auth screen.
     */
    public static void toSplashActivityAsGuest(Activity activity) {
        AccountUtils.setCurrentUserId(null);
        startNewTask(activity, SplashActivity.class);
    }

    public static void toMainActivity(Activity activity) {
        startNewTask(activity, MainActivity.class);
    }

    public static void toMainActivityAsNewUser(Activity activity) {
        startNewTask(activity, MainActivity.class);
    }

    public static boolean containsPasswordRecoveryUrl(Intent intent) {
        Uri data = (intent != null) ? intent.getData() : null;
        return data != null && data.getPath() != null && data.getPath().startsWith(PASSWORD_RECOVERY_PATH);
    }

    private static void startNewTask(Activity activity, Class<? extends Activity> activityClass) {
        if (activity != null) {
            Intent intent = new Intent(activity, activityClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        }
    }
}
