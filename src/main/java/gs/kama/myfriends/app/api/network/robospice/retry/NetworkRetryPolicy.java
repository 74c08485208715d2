package gs.kama.myfriends.app.api.network.robospice.retry;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.retry.DefaultRetryPolicy;
import com.octo.android.robospice.retry.RetryPolicy;

import gs.kama.myfriends.app.util.ExceptionFinder;

import java.io.IOException;

/**
 * Retries a request only when it failed on the network (an IOException in the cause chain), with
 * a growing delay. Any other failure, such as an error list from the server, would come back the
 * same, so no retries are left after it.
 */
public class NetworkRetryPolicy implements RetryPolicy {

    private static final float BACKOFF_MULT = 2f;

    private int mRetryCount = DefaultRetryPolicy.DEFAULT_RETRY_COUNT;
    private long mDelayBeforeRetry = DefaultRetryPolicy.DEFAULT_DELAY_BEFORE_RETRY;

    @Override
    public int getRetryCount() {
        return mRetryCount;
    }

    @Override
    public void retry(SpiceException e) {
        if (e != null && ExceptionFinder.getException(e, IOException.class) == null) {
            mRetryCount = 0;
        } else {
            mRetryCount--;
            mDelayBeforeRetry = (long) (mDelayBeforeRetry * BACKOFF_MULT);
        }
    }

    @Override
    public long getDelayBeforeRetry() {
        return mDelayBeforeRetry;
    }
}
