package gs.kama.myfriends.app.auth;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import de.greenrobot.event.EventBus;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.dialog.SocialLoginBottomSheetDialog;
import gs.kama.myfriends.app.util.AccountUtils;
import standin.signin.GoogleTokenService;
import standin.signin.SocialSignIn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social sign-in of users the server knows by their network account, with each offered network
 * (FACEBOOK, TWITTER, GOOGLE, INSTAGRAM): the app goes on to the main screen. On a narrow phone.
 */
@Config(qualifiers = "w160dp", shadows = SocialSignInTest.PlayServicesOnTheDevice.class)
public class SocialSignInTest extends StandInTest {

    @Test
    public void knownTwitterUserSignsInWithTheMainButtonToTheMainScreen() {
        server.getState().setSocialTypes("TWITTER", "FACEBOOK");
        String id = server.getState().addSocialUser("twitter", "4101", "Tia", "FEMALE");
        SocialSignIn.signInAs("twitter", "4101");
        AuthActivity auth = launch(AuthActivity.class);
        tap(auth.findViewById(R.id.social_login_button));
        waitUntil("the main screen", auth::isFinishing);
        next(auth, MainActivity.class);
        assertEquals(id, AccountUtils.getCurrentUserId());
    }

    /**
     * The row shows one network and the "more" button, whose sheet lists them all. The device has a
     * Google account and Play services, and the app may read the accounts.
     */
    @Test
    public void knownUsersSignInWithEachNetworkFromTheMoreSheet() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(app)).addAccount(new Account("sam@gmail.com", "com.google"));
        ComponentName tokenService = new ComponentName(GoogleTokenService.PACKAGE, GoogleTokenService.CLASS);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(tokenService), tokenService, new GoogleTokenService());

        for (SocialNetworkType network : new SocialNetworkType[]{SocialNetworkType.GOOGLE,
                SocialNetworkType.TWITTER, SocialNetworkType.INSTAGRAM, SocialNetworkType.FACEBOOK}) {
            String name = network.name().toLowerCase();
            String id = server.getState().addSocialUser(name, "51" + network.ordinal(), "Sam", "MALE");
            SocialSignIn.signInAs(name, "51" + network.ordinal());
            AuthActivity auth = launch(AuthActivity.class);
            ViewGroup row = (ViewGroup) auth.findViewById(R.id.social_button_list);
            waitUntil("the social buttons", () -> row.getChildCount() > 1);
            tap(row.getChildAt(row.getChildCount() - 1));
            waitUntil("the more sheet", () -> sheet(auth) != null);
            ViewGroup list = (ViewGroup) sheet(auth).getView();
            tap(list.findViewWithTag(network));
            waitUntil("the main screen", auth::isFinishing);
            MainActivity main = next(auth, MainActivity.class);
            assertEquals(name, id, AccountUtils.getCurrentUserId());
            EventBus.getDefault().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Logout));
            next(main, SplashActivity.class);
        }
    }

    private static DialogFragment sheet(AuthActivity auth) {
        return (DialogFragment) auth.getSupportFragmentManager().findFragmentByTag(SocialLoginBottomSheetDialog.TAG);
    }

    /**
     * The host's part: the device's Google Play services (Google-signed, up to date) for the SDK's
     * token calls, whose token service is the stand-in.
     */
    @Implements(GooglePlayServicesUtilLight.class)
    public static class PlayServicesOnTheDevice {
        @Implementation
        protected static void ensurePlayServicesAvailable(Context context, int minApkVersion) {
        }
    }
}
