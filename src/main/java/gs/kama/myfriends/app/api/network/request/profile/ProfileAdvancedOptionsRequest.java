/*
 * Fetches the advanced options from the profile API service as a cached request, kept under one
 * fixed key for two hours.
 */
package gs.kama.myfriends.app.api.network.request.profile;

import android.text.format.DateUtils;

import gs.kama.myfriends.app.api.model.AdvancedOptions;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.service.ProfileApiService;

public class ProfileAdvancedOptionsRequest extends BaseCachedRequest<AdvancedOptions, ProfileApiService> {

    public ProfileAdvancedOptionsRequest() {
        super(AdvancedOptions.class, ProfileApiService.class);
    }

    @Override
    public String getCacheKey() {
        // The key has no user part, so every instance shares one cache entry whichever account is
        // signed in.
        return "advanced_options";
    }

    @Override
    public long getCacheDuration() {
        // 2 × 3,600,000 ms gives 7,200,000 ms.
        return DateUtils.HOUR_IN_MILLIS * 2l;
    }

    @Override
    public AdvancedOptions loadData() throws Exception {
        return getService().getAdvancedOptions().get();
    }
}
