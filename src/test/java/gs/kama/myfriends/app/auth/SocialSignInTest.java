package gs.kama.myfriends.app.auth;

import android.Manifest;
import android.app.Activity;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.gorbin.asne.core.OAuthActivity;

import com.google.android.gms.common.GooglePlayServicesUtilLight;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;
import gs.kama.myfriends.app.DeviceVkApp;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.dialog.SocialLoginBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.auth.TosDialogFragment;
import gs.kama.myfriends.app.ui.fragment.auth.UpdateProfileFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import standin.signin.GoogleTokenService;
import standin.signin.SocialSignIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Social sign-in of users the server knows by their network account, with each offered network
 * (FACEBOOK, TWITTER, GOOGLE, INSTAGRAM, and VK, ODNOKLASSNIKI, FOURSQUARE where the region offers
 * them): the app goes on to the main screen. On a narrow phone.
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
            signInAndOut(network, network.name().toLowerCase(), "51" + network.ordinal());
        }
    }

    /**
     * Where the region offers VK, Odnoklassniki and Foursquare, a known user of each signs in to the
     * main screen and a new account goes on to the profile step. The VK app on the device and
     * Foursquare's page (in the sign-in screen's web view) answer as the user allows access.
     */
    @Test
    public void vkOdnoklassnikiAndFoursquareSignInKnownUsersAndANewOneToTheProfileStep() {
        server.getState().setSocialTypes("TWITTER", "VK", "ODNOKLASSNIKI", "FOURSQUARE");
        DeviceVkApp.install();
        try {
            String[] names = {"vk", "ok", "foursquare"};
            SocialNetworkType[] networks = {SocialNetworkType.VK, SocialNetworkType.ODNOKLASSNIKI, SocialNetworkType.FOURSQUARE};
            for (int i = 0; i < networks.length; i++) {
                signInAndOut(networks[i], names[i], "61" + i);
            }
            SocialSignIn.signInAs("vk", "6299");
            AuthActivity auth = signInWith(SocialNetworkType.VK);
            waitUntil("the terms", () -> SignUpTest.findFragment(auth, TosDialogFragment.class) != null);
            tap(SignUpTest.findFragment(auth, TosDialogFragment.class).getDialog().findViewById(R.id.confirmButton));
            waitUntil("the profile step", () -> SignUpTest.content(auth) instanceof UpdateProfileFragment);
        } finally {
            server.getState().setSocialTypes("FACEBOOK", "TWITTER", "GOOGLE", "INSTAGRAM");
        }
    }

    /**
     * Where the region offers Foursquare, a user who denies access on Foursquare's page (the callback
     * comes back with an error and no code) stays on the sign-in screen, which says it could not
     * sign in.
     */
    @Test
    public void deniedAccessOnFoursquaresPageLeavesTheSignInScreenWithItsError() {
        server.getState().setSocialTypes("TWITTER", "FOURSQUARE");
        try {
            AuthActivity auth = launch(AuthActivity.class);
            ViewGroup row = (ViewGroup) auth.findViewById(R.id.social_button_list);
            waitUntil("the Foursquare button", () -> row.findViewWithTag(SocialNetworkType.FOURSQUARE) != null);
            tap(row.findViewWithTag(SocialNetworkType.FOURSQUARE));
            ShadowActivity.IntentForResult page = shadowOf(auth).getNextStartedActivityForResult();
            Activity oauth = Robolectric.buildActivity(OAuthActivity.class, page.intent).setup().get();
            WebView web = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.intent.getStringExtra(OAuthActivity.PARAM_CALLBACK) + "?error=access_denied");
            shadowOf(auth).receiveResult(page.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
            String error = Localization.getString("$authError.login.notFound");
            waitUntil("the sign-in error", () -> ShadowDialog.getLatestDialog() != null
                    && visibleTexts(ShadowDialog.getLatestDialog()).contains(error));
            assertFalse(auth.isFinishing());
        } finally {
            server.getState().setSocialTypes("FACEBOOK", "TWITTER", "GOOGLE", "INSTAGRAM");
        }
    }

    /**
     * With no Google account on the device, a user who comes back to the app with the more sheet
     * open and taps Google at once is told the screen could not sign in.
     */
    @Test
    public void googleTappedAsTheScreenComesBackWithoutAGoogleAccountShowsTheSignInError() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Opened as launch does, keeping the screen's controller so the user can leave and come back.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the splash screen to finish", splash::isFinishing);
        ActivityController<AuthActivity> screen = Robolectric.buildActivity(AuthActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        ViewGroup sheet = openMoreSheet(screen.get());
        screen.pause().stop();
        screen.restart().start().resume();
        // Tapped at once (tap would first run the looper), while the connect the screen's start
        // began is still under way.
        sheet.findViewWithTag(SocialNetworkType.GOOGLE).performClick();
        String error = Localization.getString("$authError.login.notFound");
        waitUntil("the sign-in error", () -> ShadowDialog.getLatestDialog() != null
                && visibleTexts(ShadowDialog.getLatestDialog()).contains(error));
    }

    /**
     * A user the server knows by the network's account (the server's network name) signs in with it
     * from the more sheet, reaches the main screen as that user and signs out.
     */
    private static void signInAndOut(SocialNetworkType network, String name, String account) {
        String id = server.getState().addSocialUser(name, account, "Sam", "MALE");
        SocialSignIn.signInAs(name, account);
        AuthActivity auth = signInWith(network);
        waitUntil("the main screen", auth::isFinishing);
        MainActivity main = next(auth, MainActivity.class);
        assertEquals(name, id, AccountUtils.getCurrentUserId());
        EventBus.getDefault().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Logout));
        next(main, SplashActivity.class);
    }

    /** On a new auth screen, taps the network in the more sheet and plays the device's part of its sign-in. */
    private static AuthActivity signInWith(SocialNetworkType network) {
        AuthActivity auth = launch(AuthActivity.class);
        tap(openMoreSheet(auth).findViewWithTag(network));
        if (network == SocialNetworkType.VK) {
            DeviceVkApp.allowAccess(auth);
        } else if (network == SocialNetworkType.FOURSQUARE) {
            ShadowActivity.IntentForResult page = shadowOf(auth).getNextStartedActivityForResult();
            Activity oauth = Robolectric.buildActivity(OAuthActivity.class, page.intent).setup().get();
            WebView web = (WebView) ((ViewGroup) oauth.findViewById(android.R.id.content)).getChildAt(0);
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.intent.getStringExtra(OAuthActivity.PARAM_CALLBACK) + "?code=c0de");
            shadowOf(auth).receiveResult(page.intent, shadowOf(oauth).getResultCode(), shadowOf(oauth).getResultIntent());
        }
        return auth;
    }

    /** Taps the auth screen's "more" button and returns the sheet's list once it shows. */
    private static ViewGroup openMoreSheet(AuthActivity auth) {
        ViewGroup row = (ViewGroup) auth.findViewById(R.id.social_button_list);
        waitUntil("the social buttons", () -> row.getChildCount() > 1);
        tap(row.getChildAt(row.getChildCount() - 1));
        waitUntil("the more sheet", () -> sheet(auth) != null);
        return (ViewGroup) sheet(auth).getView();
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
