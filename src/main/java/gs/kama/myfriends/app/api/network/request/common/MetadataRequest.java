/*
 * Fetches metadata from the server, stores it on the application object, and then hands the
 * localization version it carries to a LocalizationRequest, which loads or refreshes the strings
 * and stores them on the application too. The localization step runs in a finally block, so it
 * also happens when the metadata call throws. In that case it gets a null version, and
 * LocalizationRequest then asks the server for the latest version or falls back to the cache.
 */
package gs.kama.myfriends.app.api.network.request.common;

import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.network.request.BaseCachedRequest;
import gs.kama.myfriends.app.api.network.service.CommonApiService;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.L;

/**
 * Request for downloading metadata from server
 *
 * @see Metadata
 */
public class MetadataRequest extends BaseCachedRequest<Metadata, CommonApiService> {

	public MetadataRequest() {
		super(Metadata.class, CommonApiService.class);

		setOffline(true);
	}

	@Override
	public String getCacheKey() {
		return "metadata";
	}

	@Override
	public long getCacheDuration() {
		return -1L;
	}

	@Override
	public Metadata loadData() throws Exception {
		Metadata results = null;
		try {
			// Load metadata from network
			results = getService().getMetadata().get();
			if (results != null) {
				L.v("Metadata parsed.");

				App app = (App) AppContext.getApplication();
				app.setMetadata(results);
			}
		} finally {
			// Runs even if getMetadata throws, so localization is still loaded with a null version
			// before the exception propagates.
			loadLocalization(results);
		}
		return results;
	}

	private void loadLocalization(Metadata metadata) {
		String language = Localization.getLanguage();
		String localizationVersion = null;

		if (metadata != null) {
			localizationVersion = metadata.getLocalizationVersion();
		}

		loadOrUpdateLocalization(language, localizationVersion);
	}

	private void loadOrUpdateLocalization(String language, String version) {
		try {
			LocalizationRequest localizationRequest = new LocalizationRequest(language, version);
			// The nested request is given this request's service before loading, since its loading
			// methods call getService().
			localizationRequest.setService(getService());
			Localization localization = localizationRequest.loadDataFromNetwork();

			if (localization != null) {
				App app = (App) AppContext.getApplication();
				if (app != null) {
					app.setLocalization(localization);
				}
			}
		} catch (Exception e) {
			// Failures are logged and swallowed so a localization problem cannot make the metadata
			// request fail.
			L.e("Cannot update localization", e);
		}
	}
}
