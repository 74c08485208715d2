/*
 * Base for cached photo-count requests: subclasses give the cache key and loadData, while this
 * class fixes the IntegerWrapper result type and a cache duration of 1.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.IntegerWrapper;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.service.PhotoApiService;

public abstract class PhotosCountRequest extends BaseCachedRequest<IntegerWrapper, PhotoApiService> {

    public PhotosCountRequest() {
        super(IntegerWrapper.class, PhotoApiService.class);
    }

    @Override
    protected boolean isLoadFromCacheIfErrorEnabled() {
        // Turns on the base class's option to use cached data when loading fails.
        return true;
    }

    @Override
    public long getCacheDuration() {
        return 1L;
    }
}
