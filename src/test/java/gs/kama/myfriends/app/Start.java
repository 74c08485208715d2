package gs.kama.myfriends.app;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import gs.kama.myfriends.app.ui.activity.SplashActivity;

/**
 * The start (README): starts the server stand-in, runs the launcher as a device would and prints
 * what the screen it leads to shows. Run with: mvn -B -q test -Dtest=Start
 */
public class Start extends StandInTest {

    @Test
    public void start() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the splash screen to finish", splash::isFinishing);
        Intent intent = Shadows.shadowOf(splash).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        waitUntil("the screen", () -> true);
        System.out.println("=== " + type.getSimpleName() + " shows:");
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
