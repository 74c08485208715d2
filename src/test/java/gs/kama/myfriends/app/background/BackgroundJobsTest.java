/*
 * Robolectric tests drive the app's background work end to end: each test signs a user in through
 * the splash, auth and main screens, then checks what the shared server state has recorded. Every
 * screen controller made through open is kept in mScreens, so start can close finished screens as
 * a device would and closeAll can tear everything down after each test. The event service is built
 * by hand from the start intent the app recorded, then driven by advancing the main looper's
 * clock. Helpers send push broadcasts, switch connectivity, look up posted notifications and
 * follow their pending intents to the fragment the main screen shows.
 */
package gs.kama.myfriends.app.background;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;

import com.google.android.gms.iid.InstanceID;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEvent;
import gs.kama.myfriends.app.analytics.grafana.EventWrapper;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.gcm.GcmMessageType;
import gs.kama.myfriends.app.gcm.MyInstanceIDService;
import gs.kama.myfriends.app.gcm.notifications.NotificationHandler;
import gs.kama.myfriends.app.api.network.request.auth.AuthPasswordRecoveryRequest;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationStorage;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.service.ApplicationEventService;
import gs.kama.myfriends.app.service.handler.LocationHandler;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.activity.auth.PasswordRecoveryActivity;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import stubs.server.BackgroundApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The jobs that run without a screen: the event service, push messages, network changes, the
 * app's own links and the analytics services, from the start against the server stand-in.
 */
public class BackgroundJobsTest extends StandInTest {

    /**
     * Stays null until startEventService runs, so closeAll destroys the service only in tests that
     * created it.
     */
    private ServiceController<ApplicationEventService> mEventService;
    /**
     * Holds every controller made by open, in creation order; entries are never removed, so close
     * has to skip screens that are already destroyed.
     */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    /**
     * Runs after each test: screens are closed first, then the service, so no screen outlives the
     * service it may be bound to.
     */
    @After
    public void closeAll() {
        // close is idempotent through its isDestroyed check, so screens already closed by start or
        // openLink are skipped here.
        for (ActivityController<?> screen : mScreens) {
            close(screen);
        }
        if (mEventService != null) {
            mEventService.destroy();
        }
    }

    @Test
    public void eventServiceRunsItsJobsForTheSignedInUser() throws Exception {
        server.getState().addUser("bea.service@example.com", "secret1", "Bea", "FEMALE");
        server.getState().addUser("bea.friend@example.com", "secret1", "Kim", "FEMALE");
        // The post's image bytes come from a resource file read by a relative path, which Java
        // resolves against the working directory, so the test has to run from the module root.
        server.getState().feed().addPost("bea.friend@example.com",
                Files.readAllBytes(Paths.get("src/main/res/drawable-mdpi/push_icon_mf.png")), "Morning walk");
        // Started before sign-in, so the service's first connection attempt happens while nobody
        // is signed in and only its retry can open the socket.
        startEventService();
        signInKeepingScreens("bea.service@example.com", "secret1");

        // Once the service retries (15 s after its first try, before sign-in) the comet socket opens:
        // a message written to the user is marked delivered by the service.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        // The 16 seconds idled above are one second past the 15-second retry delay, so the retry
        // has surely fired before the socket count is polled.
        waitUntil("the comet socket", () -> server.getState().chats().sockets("bea.service@example.com") > 0);
        server.getState().chats().write("bea.friend@example.com", "bea.service@example.com", "Hi Bea");
        waitUntil("the message delivered",
                () -> "DELIVERED".equals(server.getState().chats().lastState("bea.service@example.com", "bea.friend@example.com")));

        // A minute later the service pings, and posts the screen and launch statistics it holds.
        long seen = background().lastSeen("bea.service@example.com");
        // The earlier lastSeen value is taken before this 61-second advance, so the ping check
        // below needs a strictly newer timestamp, not merely an existing one.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitUntil("a ping", () -> background().lastSeen("bea.service@example.com") > seen);
        waitUntil("the feed statistics", () -> background().seen("bea.service@example.com", "RECOMMENDED_FEED") > 0);
        waitUntil("the launch statistics at the gateway",
                () -> background().statisticsTypes().contains("APP_LAUNCHING_FINISHED"));

        // The device's fused location provider reports a position (the host's part): it reaches the server.
        Location here = new Location("fused");
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        // The handler is a private field read by reflection; renaming mLocationHandler makes
        // getDeclaredField throw NoSuchFieldException.
        Field handler = ApplicationEventService.class.getDeclaredField("mLocationHandler");
        handler.setAccessible(true);
        ((LocationHandler) handler.get(mEventService.get())).onLocationChanged(here);
        waitUntil("the position at the server", () -> background().position("bea.service@example.com") != null);
        // Index 1 of the stored position holds the longitude, compared within 1e-6 of the 13.405
        // reported above.
        assertEquals(13.405, background().position("bea.service@example.com")[1], 1e-6);
    }

    @Test
    public void pushTokenReachesTheServerAndEachPushOpensItsScreen() throws Exception {
        // The user's own id is kept because some pushes open the signed-in user's profile rather
        // than the friend's.
        String id = server.getState().addUser("pia.push@example.com", "secret1", "Pia", "FEMALE");
        String friendId = server.getState().addUser("pia.friend@example.com", "secret1", "Max", "MALE");
        ActivityController<MainActivity> main = signInKeepingScreens("pia.push@example.com", "secret1");

        // The push service hands the install a token: it goes to the server as this device's.
        Robolectric.setupService(MyInstanceIDService.class).onTokenRefresh();
        waitUntil("the device subscribed", () -> subscribed("pia.push@example.com"));
        // The token the install's InstanceID returns for the app's sender id must equal the
        // pushSubscriptionId stored for this device, proving the refreshed token was sent.
        assertEquals(InstanceID.getInstance(app()).getToken(app().getString(R.string.gcm_sender_id), "GCM"),
                background().device("pia.push@example.com", App.ID).get("pushSubscriptionId"));

        // In the background the away reminder is set; when it fires its notification shows.
        main.pause().stop();
        // Pausing and stopping the main screen above puts the app in the background, which is when
        // the away reminder alarm has to be scheduled.
        ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sends the alarm's PendingIntent directly instead of advancing the clock, so the test
        // does not depend on the reminder's delay.
        alarm.operation.send();
        idle();
        assertNotNull(notification(GcmMessageType.AWAY));

        // Each push is broadcast first; assertOpens then finds its notification, checks its text
        // and follows its tap intent.
        assertOpens(push("UNREAD_CHATS", "opponentId", friendId), GcmMessageType.UNREAD_CHATS, ChatFragment.class);
        assertOpens(push("NEW_GUESTS", null, null), GcmMessageType.NEW_GUESTS, NotificationsFragment.class);
        assertOpens(push("NEW_EVENTS", null, null), GcmMessageType.NEW_EVENTS, NotificationsFragment.class);
        assertOpens(push("BONUS", null, null), GcmMessageType.BONUS, NotificationsFragment.class);
        // NEW_GIFT and AVATAR_DECLINED are expected to open the signed-in user's own profile,
        // while follows and wishes open the friend's.
        Fragment gift = assertOpens(push("NEW_GIFT", "opponentId", friendId), GcmMessageType.NEW_GIFT, AbstractProfileFragment.class);
        assertEquals(id, gift.getArguments().getString("EXTRA_KEY_USER_ID"));
        // The type is sent in lower case yet expected under NEW_FOLLOWS, so the app's lookup of
        // this type must not depend on case.
        Fragment follower = assertOpens(push("new_follows", "followerId", friendId), GcmMessageType.NEW_FOLLOWS, AbstractProfileFragment.class);
        assertEquals(friendId, follower.getArguments().getString("EXTRA_KEY_USER_ID"));
        Fragment wish = assertOpens(push("NEW_WISH", "opponentId", friendId), GcmMessageType.NEW_WISH, AbstractProfileFragment.class);
        assertEquals(friendId, wish.getArguments().getString("EXTRA_KEY_USER_ID"));
        Fragment avatar = assertOpens(push("AVATAR_DECLINED", null, null), GcmMessageType.AVATAR_DECLINED, AbstractProfileFragment.class);
        assertEquals(id, avatar.getArguments().getString("EXTRA_KEY_USER_ID"));
        // These three are only checked for a posted notification; SOMETHING_NEW is no known type
        // and must still show, under UNKNOWN.
        push("MARKETING", null, null);
        push("COMEBACK_MESSAGE", null, null);
        push("SOMETHING_NEW", null, null);
        assertNotNull(notification(GcmMessageType.MARKETING));
        assertNotNull(notification(GcmMessageType.COMEBACK_MESSAGE));
        assertNotNull(notification(GcmMessageType.UNKNOWN));
    }

    @Test
    public void deviceLanguageChangeReloadsTheTexts() {
        // open fills in the class name, so an empty intent becomes a launch of the splash screen.
        ActivityController<SplashActivity> splash = open(new Intent(), SplashActivity.class);
        waitUntil("the splash screen to finish", splash.get()::isFinishing);
        AuthActivity auth = start(splash.get(), AuthActivity.class).get();
        App app = (App) app();
        // At start the texts of the version the server names were downloaded and stored.
        assertTrue(LocalizationStorage.isExists("en", App.getMetadata().getLocalizationVersion()));
        assertEquals("New password", Localization.getString("$pageSettingsGeneral.placeholderNewPassword"));
        // The old Localization object is kept so the reload can be detected by identity rather
        // than by text.
        Localization before = app.getLocalization();

        // The JVM default locale is global across tests, so it is put back in finally even when an
        // assertion fails.
        Locale deviceLocale = Locale.getDefault();
        try {
            RuntimeEnvironment.setQualifiers("de");
            Locale.setDefault(Locale.GERMAN);
            // The locale broadcast alone marks the metadata offline; nothing is fetched until the
            // next user action.
            app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            idle();
            assertTrue(App.getMetadata().isOffline());

            // The next action on the auth screen loads the settings and texts again, now the German ones.
            auth.findViewById(R.id.login_button).performClick();
            // Both conditions are needed: a new Localization object, and metadata that is no
            // longer offline.
            waitUntil("the texts reloaded", () -> app.getLocalization() != before && !App.getMetadata().isOffline());
            assertEquals("Neues Passwort", Localization.getString("$pageSettingsGeneral.placeholderNewPassword"));
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }

    @Test
    public void offlineLogoutIsRefusedUntilTheNetworkReturns() {
        server.getState().addUser("olaf.offline@example.com", "secret1", "Olaf", "MALE");
        startEventService();
        MainActivity main = signInKeepingScreens("olaf.offline@example.com", "secret1").get();
        // The id is read before going offline so the refused logout can be shown to leave the same
        // user signed in.
        String id = AccountUtils.getCurrentUserId();
        // Subscribing the device first gives the later unsubscribe check something to observe.
        Robolectric.setupService(MyInstanceIDService.class).onTokenRefresh();
        waitUntil("the device subscribed", () -> subscribed("olaf.offline@example.com"));

        setNetwork(false);
        main.getEventBus().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Logout));
        idle();
        // With no active network the logout must neither clear the account nor start any screen.
        assertEquals(id, AccountUtils.getCurrentUserId());
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity() == null);

        setNetwork(true);
        main.getEventBus().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Logout));
        idle();
        // Once the network is back the same event signs out and returns to the splash screen.
        assertEquals(SplashActivity.class.getName(),
                Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Signed out, the device no longer gets the user's pushes.
        waitUntil("the device unsubscribed", () -> !subscribed("olaf.offline@example.com"));
    }

    @Test
    public void ownLinksOpenTheirScreens() throws Exception {
        server.getState().addUser("lea.links@example.com", "secret1", "Lea", "FEMALE");
        String friendId = server.getState().addUser("lea.friend@example.com", "secret1", "Tom", "MALE");
        // Contests run only while signing in; finally switches them off even if sign-in fails, so
        // no later test sees a running contest.
        server.getState().contests().setRunning(true);
        // Declared outside the try but assigned exactly once, so it stays effectively final and
        // the lambdas below may capture it.
        MainActivity signedIn;
        try {
            signedIn = signInKeepingScreens("lea.links@example.com", "secret1").get();
        } finally {
            server.getState().contests().setRunning(false);
        }

        // The contest banner opens the contest page in the browser, signed in through a token.
        signedIn.findViewById(R.id.contest_layout).performClick();
        waitUntil("the browser", () -> Shadows.shadowOf(signedIn).peekNextStartedActivity() != null);
        String page = Shadows.shadowOf(signedIn).getNextStartedActivity().getDataString();
        // The browser link must start with the API base URL's login path carrying an auth token.
        assertTrue(page, page.startsWith(Config.Api.BASE_URL + "/auth/login?authToken="));
        HttpURLConnection browser = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed so the 302 status and its Location header can be read
        // directly.
        browser.setInstanceFollowRedirects(false);
        assertEquals(302, browser.getResponseCode());
        assertEquals(server.getBaseUrl() + "/contest", browser.getHeaderField("Location"));

        // The server mails a password recovery code, used at the end.
        signedIn.getSpiceHelper().executeRequest(new AuthPasswordRecoveryRequest("lea.links@example.com"));
        // The request runs asynchronously through the spice helper, so the code is read only once
        // the server has recorded it.
        waitUntil("the recovery code sent", () -> server.getState().lastCodeSentTo("lea.links@example.com") != null);
        String code = server.getState().lastCodeSentTo("lea.links@example.com");

        // Links opened while signed in: the splash screen hands each to the main screen.
        Fragment profile = openLink("https://social-app.example/users/" + friendId);
        assertTrue(profile instanceof AbstractProfileFragment);
        assertEquals(friendId, profile.getArguments().getString("EXTRA_KEY_USER_ID"));
        Fragment post = openLink("https://social-app.example/users/" + friendId + "/feed/77");
        assertTrue(post instanceof PhotoDetailsListFragment);
        // For the feed link the number after feed is expected as the action id, here 77.
        assertEquals(77, post.getArguments().getLong("EXTRA_KEY_ACTION_ID"));
        Fragment photo = openLink("https://social-app.example/users/" + friendId + "/albums/5/photos/1-2-88");
        assertTrue(photo instanceof PhotoDetailsListFragment);
        // For the photo link the expected photo id is 88, the last of the dash-separated parts
        // 1-2-88.
        assertEquals(88, photo.getArguments().getLong("EXTRA_KEY_PHOTO_ID"));

        // The password recovery link from the server's mail opens the recovery screen with its
        // code, which is checked at once: the screen asks for the new password.
        ActivityController<SplashActivity> splash = open(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://social-app.example/password/recover?login=lea.links%40example.com&code=" + code)),
                SplashActivity.class);
        // The recovery link goes through the splash screen and then the main screen, which in turn
        // starts the recovery screen.
        waitUntil("the splash screen to finish", splash.get()::isFinishing);
        MainActivity main = start(splash.get(), MainActivity.class).get();
        PasswordRecoveryActivity screen = start(main, PasswordRecoveryActivity.class).get();
        // The placeholder text of the new-password field serves as the marker that the code was
        // accepted.
        String newPassword = Localization.getString("$pageSettingsGeneral.placeholderNewPassword");
        waitUntil("the new password step", () -> visibleTexts(screen).contains(newPassword));
    }

    @Test
    public void analyticsServicesReceiveTheSignInEvents() throws Exception {
        server.getState().addUser("ali.analytics@example.com", "secret1", "Ali", "MALE");
        signInKeepingScreens("ali.analytics@example.com", "secret1");

        List<String> actions = new ArrayList<>();
        // Each sent hit is a map of parameters; its &ea entry is compared with each event's
        // getAction.
        for (Map<String, String> hit : App.getTrackerGoogleAnalytics().getSentHits()) {
            actions.add(hit.get("&ea"));
        }
        assertTrue(actions.contains(GoogleAnalyticsEvent.LOGIN_FORM_SUBMIT.getAction()));
        assertTrue(actions.contains(GoogleAnalyticsEvent.LOGIN_FORM_SUBMIT_SUCCESS.getAction()));
        // Statistics events wait in the app's database for the event service to post them.
        List<String> pending = new ArrayList<>();
        for (EventWrapper event : Grafana.getInstance().getPendingEvents()) {
            // Each pending event is turned into a JSON tree with the app's default mapper and its
            // event_type field is read as text.
            pending.add(NetworkService.createDefaultObjectMapper().valueToTree(event.getEvent()).path("event_type").asText());
        }
        // The list is passed as the failure message so a miss shows which events were pending.
        assertTrue(pending.toString(), pending.contains("LOGIN_VERIFICATION_CLICKED"));
    }

    // --- The device's part ---

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static BackgroundApi background() {
        return server.getState().background();
    }

    /**
     * waitUntil is called with a condition that always holds, then every main-looper task already
     * due is run; delayed tasks stay pending because the clock does not move.
     */
    private static void idle() {
        waitUntil("nothing", () -> true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates the event service the app asked for (Robolectric only records the start). */
    private void startEventService() {
        // Started services are popped in the order the app started them, skipping others until the
        // event service's intent appears; an empty queue fails the assertion.
        Intent intent;
        do {
            intent = Shadows.shadowOf(app()).getNextStartedService();
            assertNotNull("the app started no event service", intent);
        } while (!ApplicationEventService.class.getName().equals(intent.getComponent().getClassName()));
        // Robolectric only records startService, so the service is created here with the recorded
        // intent and one start command with id 1.
        mEventService = Robolectric.buildService(ApplicationEventService.class, intent).create().startCommand(0, 1);
    }

    /** Signs in from the start; screens that finish are stopped and destroyed as on a device. */
    private ActivityController<MainActivity> signInKeepingScreens(String email, String password) {
        // The splash intent is explicit, so open's setClassName only repeats the target.
        ActivityController<SplashActivity> splash = open(new Intent(app(), SplashActivity.class), SplashActivity.class);
        waitUntil("the splash screen to finish", splash.get()::isFinishing);
        AuthActivity auth = start(splash.get(), AuthActivity.class).get();
        submitSignIn(auth, email, password);
        waitUntil("the main screen", auth::isFinishing);
        // The controller is returned rather than the activity so callers can pause and stop the
        // main screen.
        return start(auth, MainActivity.class);
    }

    private <T extends Activity> ActivityController<T> open(Intent intent, Class<T> type) {
        // Forcing the class name lets intents that carry only an action and data, such as links
        // and pushes, open the given screen.
        intent.setClassName(app(), type.getName());
        // setup takes the screen through create, start and resume before it is recorded for
        // closing.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        mScreens.add(screen);
        return screen;
    }

    private <T extends Activity> ActivityController<T> start(Activity from, Class<T> type) {
        // Takes the next intent the previous screen started and fails unless it targets the
        // expected screen.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        for (ActivityController<?> screen : mScreens) {
            // A screen started in a new task clears the screens of the one before, as the system does.
            if (screen.get().isFinishing() || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                close(screen);
            }
        }
        return open(intent, type);
    }

    private static void close(ActivityController<?> screen) {
        // Guards against a second teardown, since a screen may be closed by start, openLink or
        // assertOpens and again by closeAll.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    private static void setNetwork(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection; connected uses a Wi-Fi network that is
        // available and connected.
        Shadows.shadowOf(manager).setActiveNetworkInfo(connected
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
                : null);
        // The broadcast lets the app's connectivity receivers react, and idle runs them before the
        // caller continues.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** A data message as the push service delivers it to the app's receiver. */
    private static Intent push(String type, String key, String value) {
        // The action is the one push data messages arrive with, and the package limits delivery to
        // this app's receiver.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        intent.setPackage(app().getPackageName());
        intent.putExtra("messageType", type);
        // Title and text are built from the type, so assertOpens can check that the notification
        // shows this message's text.
        intent.putExtra("title", "Title of " + type);
        intent.putExtra("message", "Text of " + type);
        // A null key sends the message with no extra id, for types that need none.
        if (key != null) {
            intent.putExtra(key, value);
        }
        app().sendBroadcast(intent);
        idle();
        return intent;
    }

    /** Opens one of the app's links as the device does; returns the main screen's content. */
    private Fragment openLink(String url) {
        // Each link is opened from a fresh splash screen; start closes the earlier finished splash
        // first.
        ActivityController<SplashActivity> splash = open(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), SplashActivity.class);
        waitUntil("the splash screen to finish", splash.get()::isFinishing);
        ActivityController<MainActivity> main = start(splash.get(), MainActivity.class);
        idle();
        // The content fragment is read before close, while the main screen still holds it.
        Fragment content = main.get().getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        close(main);
        return content;
    }

    private static boolean subscribed(String login) {
        Map<String, Object> device = background().device(login, App.ID);
        // A device the server has never registered is null and counts as not subscribed; only
        // Boolean.TRUE counts as subscribed.
        return device != null && Boolean.TRUE.equals(device.get("subscribed"));
    }

    private static Notification notification(GcmMessageType type) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id comes from NotificationHandler for the type, so at most one notification per type
        // is found, and null when none was posted.
        return Shadows.shadowOf(manager).getNotification(NotificationHandler.getNotificationId(type));
    }

    /** Taps the type's notification: the main screen opens on the fragment of that type. */
    private Fragment assertOpens(Intent push, GcmMessageType type, Class<? extends Fragment> expected) {
        Notification shown = notification(type);
        assertNotNull("no notification for " + type, shown);
        // The notification text must equal the pushed message, which ties the notification to this
        // push.
        assertEquals(push.getStringExtra("message"), shown.extras.getString(Notification.EXTRA_TEXT));
        // The tap is simulated by opening the intent saved in the notification's PendingIntent as
        // a new main screen.
        Intent tap = Shadows.shadowOf(shown.contentIntent).getSavedIntent();
        ActivityController<MainActivity> main = open(tap, MainActivity.class);
        idle();
        Fragment content = main.get().getSupportFragmentManager().findFragmentById(R.id.contentFrame);
        // The failure message names the type and what opened instead.
        assertTrue(type + " opened " + content, expected.isInstance(content));
        close(main);
        return content;
    }
}
