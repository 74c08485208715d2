/*
 * Fetches the current account's total photo count; the cache key is only the class name, so every
 * instance shares one cached value.
 */
package gs.kama.myfriends.app.api.network.request.photo;

import gs.kama.myfriends.app.api.model.IntegerWrapper;

public class SelfPhotosCountRequest extends PhotosCountRequest {

    @Override
    public String getCacheKey() {
        return SelfPhotosCountRequest.class.getSimpleName();
    }

    @Override
    public IntegerWrapper loadData() throws Exception {
        return new IntegerWrapper(getCacheKey(), getService().getSelfPhotosCount().get());
    }
}
