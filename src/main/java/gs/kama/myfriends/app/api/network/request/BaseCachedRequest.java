package gs.kama.myfriends.app.api.network.request;

import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.retry.RetryPolicy;

import gs.kama.myfriends.app.util.L;

/**
 * Base cached request.
 *
 * @param <T> result type
 * @param <R> service type
 */
public abstract class BaseCachedRequest<T, R> extends BaseRequest<T, R> {

    /**
     * Set when the result was loaded from cache after an error, so it is not written back.
     */
    private boolean mDisableWriteCache = false;

    /**
     * Enable caching.
     */
    private boolean mCacheEnabled = true;

    /**
     * A subclass enabling load-from-cache-on-error is marked offline at construction, so this call
     * runs before subclass constructors and must not depend on their fields.
     */
    public BaseCachedRequest(Class<T> clazz, Class<R> service) {
        super(clazz, service);
        if (isLoadFromCacheIfErrorEnabled()) {
            setOffline(true);
        }
    }

    /**
     * Return time mills when cached result will be expired.
     *
     * @return time mills.
     */
    public abstract long getCacheDuration();

    /**
     * Return cache key to store item.
     *
     * @return String, cache key.
     */
    public abstract String getCacheKey();

    /**
     * Return cache enabled state.
     *
     * @return true by default.
     */
    public boolean isCacheEnabled() {
        return mCacheEnabled;
    }

    /**
     * Enable/disable caching.
     *
     * @param enabled state.
     * @return the same request.
     */
    public BaseCachedRequest<T, R> setCacheEnabled(boolean enabled) {
        mCacheEnabled = enabled;
        return this;
    }

    /**
     * Load result from cache if the network request failed.
     *
     * @return false by default.
     */
    protected boolean isLoadFromCacheIfErrorEnabled() {
        return false;
    }

    /**
     * Load from cache first, after load request and update cache.
     *
     * @return false by default.
     */
    public boolean isLoadFromCacheFirstEnabled() {
        return false;
    }

    @Override
    T loadNetworkData() throws Exception {
        try {
            return super.loadNetworkData();
        } catch (Exception e) {
            // check state and try get cached data
            if (isLoadFromCacheIfErrorEnabled() && isLastExecution()) {
                SpiceService spiceService = getSpiceService();
                if (spiceService != null) {
                    // get data from cache
                    T result = (T) spiceService.getDataFromCache(getResultType(), getCacheKey());
                    if (result != null) {
                        L.e("Cannot proceed request, loaded result from cache.", e);
                        // disable future caching
                        mDisableWriteCache = true;
                        onLoadedFromCacheAfterError(result);
                        return result;
                    }
                }
            }
            // With no service, no cached entry or fallback disabled, the original exception is
            // rethrown unchanged.
            throw e;
        }
    }

    /**
     * Will be invoked if some error occurred but data loaded from cache.
     *
     * @param result loaded data.
     */
    protected void onLoadedFromCacheAfterError(T result) {
    }

    /**
     * Returns null once a result came from the error fallback, which stops the caching layer from
     * storing it again; otherwise the subclass key.
     */
    public final Object getRequestCacheKey() {
        return isLoadFromCacheIfErrorEnabled() && mDisableWriteCache ? null : getCacheKey();
    }

    /**
     * Is it last try to load data from network.
     *
     * @return this method will return <b>true</b> if permitted retry count is executed.
     */
    private boolean isLastExecution() {
        RetryPolicy policy = getRetryPolicy();
        // A missing policy counts as a single attempt; a count of 1 or less means no retries
        // remain.
        return policy == null || policy.getRetryCount() <= 1;
    }
}
