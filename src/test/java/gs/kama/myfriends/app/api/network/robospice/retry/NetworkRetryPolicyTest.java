/*
 * Checks NetworkRetryPolicy against two failures, each wrapped in a SpiceException over a
 * RuntimeException. A socket timeout costs one retry and doubles the delay: with a starting delay
 * d, the next one is 2d. A ServiceErrorException drops the retry count to zero at once.
 */
package gs.kama.myfriends.app.api.network.robospice.retry;

import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Test;

import java.net.SocketTimeoutException;
import java.util.Collections;

import gs.kama.myfriends.app.api.exception.ServiceErrorException;
import gs.kama.myfriends.app.api.network.model.Error;

import static org.junit.Assert.assertEquals;

/**
 * Requests are retried only after network failures, each time waiting longer.
 */
public class NetworkRetryPolicyTest {

    @Test
    public void networkFailuresAreRetriedWithGrowingDelay() {
        NetworkRetryPolicy policy = new NetworkRetryPolicy();
        int count = policy.getRetryCount();
        long delay = policy.getDelayBeforeRetry();

        policy.retry(new SpiceException(new RuntimeException(new SocketTimeoutException())));

        assertEquals(count - 1, policy.getRetryCount());
        assertEquals(delay * 2, policy.getDelayBeforeRetry());
    }

    @Test
    public void serverErrorsAreNotRetried() {
        NetworkRetryPolicy policy = new NetworkRetryPolicy();
        policy.retry(new SpiceException(new RuntimeException(
                new ServiceErrorException(Collections.<Error>singletonList(new Error())))));
        // Zero left means no further attempt is made, whatever the starting count was.
        assertEquals(0, policy.getRetryCount());
    }
}
