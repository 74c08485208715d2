package gs.kama.myfriends.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.util.NavigationManager;
import stubs.server.StubServer;

import static org.junit.Assert.fail;

/**
 * Base of the tests that run the app against the server stand-in, started in this JVM on the port
 * that Config's setting names. What Android does and Robolectric doesn't is done here: the bound
 * NetworkService is created and its binder handed to Robolectric. Foursquare's token service is the
 * stand-in's HTTPS listener, whose self-signed certificate the device trusts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected static StubServer server;

    static {
        int port = Integer.getInteger(StubServer.PORT_PROPERTY, StubServer.DEFAULT_PORT);
        System.setProperty("myfriends.server", "http://127.0.0.1:" + port);
        System.setProperty("myfriends.ok", "http://127.0.0.1:" + port + "/ok");
    }

    @Before
    public void startStandIn() throws Exception {
        if (Boolean.getBoolean("myfriends.log")) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        server = StubServer.start(Integer.getInteger(StubServer.PORT_PROPERTY, StubServer.DEFAULT_PORT));
        System.setProperty("myfriends.foursquare", server.getTlsUrl());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(StubServer.tlsKeyStore());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        Application app = RuntimeEnvironment.getApplication();
        // The binder is handed over before the service is created (creating it runs the main looper,
        // where a screen's bind may already wait for it).
        org.robolectric.android.controller.ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, NetworkService.class), service.get().onBind(new Intent(app, NetworkService.class)));
        service.create();
    }

    /**
     * Each test's app starts as a new process would: with a new default event bus (the screens of
     * an earlier test stay subscribed to the old one) and a new database helper (the old one holds
     * the earlier test's database).
     */
    @After
    public void endProcess() throws Exception {
        // Answers still on their way are handled in this test, not in the next one's set-up.
        for (int i = 0; i < 10; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        endProcessSingletons();
    }

    public static void endProcessSingletons() throws Exception {
        java.lang.reflect.Field bus = de.greenrobot.event.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        java.lang.reflect.Field helper = gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper.class.getDeclaredField("sInstance");
        helper.setAccessible(true);
        helper.set(null, null);
    }

    /**
     * Starts the app as a device does and waits for the screen that the splash screen opens.
     */
    protected static <T extends Activity> T launch(Class<T> expected) {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the splash screen to finish", splash::isFinishing);
        return next(splash, expected);
    }

    /**
     * Signs in on the auth screen's form with the login and password, as the user types them.
     */
    protected static void submitSignIn(AuthActivity auth, String login, String password) {
        ((TextView) auth.findViewById(R.id.login_text)).setText(login);
        ((TextView) auth.findViewById(R.id.password_text)).setText(password);
        tap(auth.findViewById(R.id.login_button));
    }

    /**
     * A user the stand-in knows, signed in from the start: the main screen.
     */
    protected static MainActivity signIn(String email, String password) {
        final AuthActivity auth = launch(AuthActivity.class);
        submitSignIn(auth, email, password);
        waitUntil("the main screen", auth::isFinishing);
        return next(auth, MainActivity.class);
    }

    /**
     * Taps the view as a user does, a moment after the last tap (the app ignores taps that come
     * too fast).
     */
    protected static void tap(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        view.performClick();
    }

    /** Opens the drawer item as a tap on it does, and returns the page once it is shown. */
    protected static <T extends Fragment> T open(MainActivity main, NavigationItem.NavigationItemId item, Class<T> page) {
        main.getEventBus().post(new NavigationEvent.ItemSelected(item));
        return page(page);
    }

    /** The page on screen once it is of the given type. */
    protected static <T extends Fragment> T page(final Class<T> page) {
        waitUntil(page.getSimpleName(), () -> page.isInstance(NavigationManager.getInstance().getContentFragment()));
        return page.cast(NavigationManager.getInstance().getContentFragment());
    }

    /** Lets the main looper's clock run on, so delayed work (debounced searches, click guards) runs. */
    protected static void pass(long millis) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** True when a visible text inside the view contains the part. */
    protected static boolean shows(View view, String part) {
        for (String text : texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    /** The texts of the visible text views inside the view, top to bottom. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * The first time in a process some screens show a one-time hint (a tap-target prompt) and keep
     * the control it points at off until the user taps the hint away: this lets it show and taps it.
     */
    protected static void tapHintAway(Activity activity) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View top = decor.getChildAt(decor.getChildCount() - 1);
        if (top.getClass().getName().contains("MaterialTapTargetPrompt")) {
            long now = android.os.SystemClock.uptimeMillis();
            top.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /**
     * Runs the main looper until the condition holds (requests run on the service's threads).
     */
    protected static void waitUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 40000;
        try {
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
        fail("Timed out waiting for " + what);
    }

    /**
     * The activity that the given one started last, built and resumed.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("Expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The texts of the visible text views on the screen, top to bottom.
     */
    protected static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow());
    }

    protected static List<String> visibleTexts(android.app.Dialog dialog) {
        return visibleTexts(dialog.getWindow());
    }

    private static List<String> visibleTexts(android.view.Window window) {
        List<String> texts = new ArrayList<>();
        collectTexts(window.getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Runs the app's request through the screen's spice helper and returns its result once the service is done with it. */
    @SuppressWarnings("unchecked")
    protected static <T> T run(MainActivity main, SpiceRequest<T> request) {
        final Object[] outcome = new Object[2];
        main.getSpiceHelper().executeRequest(request, new RequestListener<T>() {
            @Override
            public void onRequestSuccess(T result) {
                outcome[0] = result == null ? Boolean.FALSE : result;
                outcome[1] = result;
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                outcome[0] = e;
            }
        });
        // The service lets go of a request only after posting its result; an equal request sent
        // before that would join the finished one and never be answered.
        SpiceManager manager = main.getSpiceHelper().getSpiceManager();
        waitUntil(request.getClass().getSimpleName(), () -> outcome[0] != null && manager.getPendingRequestCount() == 0);
        if (outcome[0] instanceof SpiceException) {
            throw new AssertionError(request.getClass().getSimpleName(), (SpiceException) outcome[0]);
        }
        return (T) outcome[1];
    }

}
