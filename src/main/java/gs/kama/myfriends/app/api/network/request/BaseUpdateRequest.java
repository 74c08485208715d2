/*
 * Base for requests that change server data and then evict cached results that may now be stale.
 * Its loadNetworkData runs the normal network load first, including the session recovery from
 * BaseRequest. Only after that succeeds does it remove, from the spice cache, every entry named by
 * getInvalidateCacheRequests. If the load throws, nothing is evicted.
 */
package gs.kama.myfriends.app.api.network.request;

import android.text.TextUtils;

import gs.kama.myfriends.app.util.L;

import java.util.List;

/**
 * Type request for update (add, update, delete) objects.
 *
 * @param <T> return type
 * @param <R> service type
 */
public abstract class BaseUpdateRequest<T, R> extends BaseRequest<T, R> {

    public BaseUpdateRequest(Class<T> clazz, Class<R> networkService) {
        super(clazz, networkService);
    }

    @Override
    T loadNetworkData() throws Exception {
        T result = super.loadNetworkData();
        // Eviction errors are logged and swallowed, so a successful update still returns its
        // result.
        try {
            invalidateCacheDependencies();
        } catch (Exception cannotInvalidateCache) {
            L.e("Invalidate dependency cache failed.", cannotInvalidateCache);
        }
        return result;
    }

    private void invalidateCacheDependencies() {
        List<BaseCachedRequest> invalidateCacheDependencies = getInvalidateCacheRequests();
        // Nothing is evicted when the list is null or empty, or when no spice service is attached.
        if (invalidateCacheDependencies != null && !invalidateCacheDependencies.isEmpty() && getSpiceService() != null) {
            for (BaseCachedRequest<?, ?> cachedRequest : invalidateCacheDependencies) {
                if (cachedRequest != null) {
                    Class<?> clazz = cachedRequest.getResultType();
                    String cacheKey = cachedRequest.getCacheKey();
                    // A cache entry is addressed by the pair of result class and key; null
                    // entries, null classes and empty keys are skipped.
                    if (clazz != null && !TextUtils.isEmpty(cacheKey)) {
                        if (getSpiceService().removeDataFromCache(clazz, cacheKey)) {
                            L.d("Cache removed for class: " + clazz + ", with key: " + cachedRequest.getCacheKey());
                        } else {
                            L.w("Cache remove failed: " + clazz + ", with key: " + cachedRequest.getCacheKey());
                        }
                    }
                }
            }
        }
    }

    /**
     * The returned requests are used only for their result type and cache key; they are not
     * executed.
     */
    protected abstract List<BaseCachedRequest> getInvalidateCacheRequests();
}
