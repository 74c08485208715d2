package gs.kama.myfriends.app.api.network.robospice;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;

import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.model.notification.NotificationItem;
import gs.kama.myfriends.app.api.network.request.notification.NotificationsRequest;
import gs.kama.myfriends.app.ui.activity.MainActivity;

/**
 * Answers of the service's requests reach the screens that asked for them.
 */
public class NetworkServiceTest extends StandInTest {

    /**
     * A page left while its request loads stops its spice helper; an answer that another page's
     * request has waiting on the main thread at that moment still reaches that page.
     */
    @Test
    public void aScreenStoppingWhileItsRequestLoadsKeepsTheOtherScreensAnswers() throws Exception {
        server.getState().addUser("bo.answers@example.com", "secret1", "Bo", "MALE");
        MainActivity main = signIn("bo.answers@example.com", "secret1");

        final CountDownLatch release = new CountDownLatch(1);
        final boolean[] loading = new boolean[1];
        SpiceManagerHelper leaving = new SpiceManagerHelper(main);
        leaving.start();
        leaving.executeRequest(new SpiceRequest<String>(String.class) {
            @Override
            public String loadDataFromNetwork() throws Exception {
                loading[0] = true;
                release.await();
                return "late";
            }
        }, null);
        waitUntil("the leaving page's request to load", () -> loading[0]);

        final NotificationItem.List[] answer = new NotificationItem.List[1];
        main.getSpiceHelper().executeRequest(new NotificationsRequest(), new RequestListener<NotificationItem.List>() {
            @Override
            public void onRequestSuccess(NotificationItem.List result) {
                answer[0] = result;
            }

            @Override
            public void onRequestFailure(SpiceException e) {
                throw new AssertionError("NotificationsRequest", e);
            }
        });
        // The answer comes in and waits for the main thread; then the page is left.
        Thread.sleep(1000);
        leaving.stop();
        release.countDown();
        waitUntil("the notifications", () -> answer[0] != null);
    }
}
