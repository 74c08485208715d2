/*
 * RoboSpice retry policy with zero retries and zero delay, so a failure is reported at once;
 * retry() does nothing, so the count stays zero.
 */
package gs.kama.myfriends.app.api.network.robospice.retry;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.RetryPolicy;

public class NoRetryPolicy implements RetryPolicy {

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public long getDelayBeforeRetry() {
        return 0;
    }

    @Override
    public void retry(SpiceException e) {
    }
}
