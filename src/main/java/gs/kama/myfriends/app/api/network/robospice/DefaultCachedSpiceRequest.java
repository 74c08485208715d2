package gs.kama.myfriends.app.api.network.robospice;

import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;

import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;

/**
 * Cached request that asks a {@link BaseCachedRequest} for its key each time, so a result that
 * was itself read from the cache after an error (key null) is not written to the cache again.
 *
 * @param <RESULT> result type
 */
public class DefaultCachedSpiceRequest<RESULT> extends CachedSpiceRequest<RESULT> {

    public DefaultCachedSpiceRequest(SpiceRequest<RESULT> spiceRequest, Object requestCacheKey, long cacheDuration) {
        super(spiceRequest, requestCacheKey, cacheDuration);
    }

    @Override
    public Object getRequestCacheKey() {
        Object cacheKey = super.getRequestCacheKey();
        if (cacheKey != null && getSpiceRequest() instanceof BaseCachedRequest) {
            cacheKey = ((BaseCachedRequest<?, ?>) getSpiceRequest()).getRequestCacheKey();
        }
        return cacheKey;
    }
}
