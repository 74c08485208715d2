package gs.kama.myfriends.app;

import org.junit.Test;
import org.robolectric.Robolectric;

import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;

/**
 * The start (README): starts the server stand-in, runs the launcher as a device would and prints
 * what the first screen shows. Run with: mvn -B -q test -Dtest=Start
 */
public class Start extends StandInTest {

    @Test
    public void start() {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the splash screen to finish", () -> splash.isFinishing());
        AuthActivity auth = next(splash, AuthActivity.class);
        waitUntil("the auth screen", () -> true);
        System.out.println("=== " + auth.getClass().getSimpleName() + " shows:");
        for (String text : visibleTexts(auth)) {
            System.out.println("  " + text);
        }
    }
}
