package gs.kama.myfriends.app.api.network.request.common;

import android.text.TextUtils;

import gs.kama.myfriends.app.api.exception.LanguageNotSupportedException;
import gs.kama.myfriends.app.api.network.model.Error;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.service.CommonApiService;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.locale.LocalizationStorage;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;

import java.io.IOException;

import retrofit.client.Response;

/**
 * Request for downloading localization from server.
 * If localization version is not supplied - it will be loaded from server.
 * If some errors occurred - it will load last cached version.
 *
 * @see Localization
 */
public class LocalizationRequest extends BaseRequest<Localization, CommonApiService> {

	private String mLanguage;
	private final String mVersion;

	public LocalizationRequest(String language, String version) {
		super(Localization.class, CommonApiService.class);

		mLanguage = language;
		mVersion = version;

		setOffline(true);
	}

	@Override
	public Localization loadData() throws Exception {
		Localization results = loadLocalization(mLanguage, mVersion);

		if (results == null) {
			results = loadLastCachedLocalization(mLanguage);
		}

		return results;
	}

	private Localization loadLocalization(String language, String version) throws IOException {
		Localization results = null;

		// If cannot get version - load latest version
		if (TextUtils.isEmpty(version)) {
			// With no version given, the latest one is asked of the server; this call may switch
			// mLanguage to "en" when the requested language is not supported.
			version = getLanguageVersion(language);

			// Set version label to default language
			language = mLanguage;

			if (TextUtils.isEmpty(version)) {
				// We cannot get language version. CONGRATULATIONS!!!
				return loadLastCachedLocalization(language);
			}
		}

		if (LocalizationStorage.isExists(language, version)) {
			// Load cached localization with version
			results = LocalizationStorage.load(language, version);
		} else {
			// If not cached - download it
			try {
				results = loadLocalizationFromNetwork(language, version);
			} catch (LanguageNotSupportedException e) {
				L.w("Current language: '" + language + "' is not supported. Try to load default language - english.");
				// Language not supported - load default
				mLanguage = "en";

				// Guards against endless recursion: English is retried once, and a failure for
				// English itself stops here.
				if (!"en".equals(language)) {
					results = loadLocalization(mLanguage, version);
				} else {
					L.w("Default language is not supported. Very strange, skip load localization.");
				}
			}
		}

		return results;
	}

	private String getLanguageVersion(String language) {
		String results = null;

		try {
			// Try to get current language
			results = getService().getLocalizationVersion(language).get();
		} catch (Exception e) {
			// Only the "localeLanguageNotSupportedError" server error triggers the English retry;
			// any other failure yields null.
			Error error = ExceptionFinder.getError(e);

			if (error != null && "localeLanguageNotSupportedError".equals(error.getMessage())) {
				// Set default language to english
				mLanguage = "en";

				try {
					// Try to get default locale version
					return getService().getLocalizationVersion(mLanguage).get();
				} catch (Exception exp) {
					L.e("Cannot get language version for default locale.", exp);
				}
			}

			// Also reached when the English retry fails, so an unsupported language with no
			// English version returns null.
			L.e("Cannot get language version, use latest downloaded language!", e);
			results = null;
		}

		return results;
	}

	private Localization loadLastCachedLocalization(String language) {
		Localization results = null;

		if (LocalizationStorage.isExists(language)) {
			L.w("Loading latest downloaded language...");
			results = LocalizationStorage.load(language);
		} else {
			L.e("Cannot load language without version.");
			// Never returns null: an empty Localization built from null stands in when nothing is
			// cached.
			results = new Localization(null);
		}

		return results;
	}

	private Localization loadLocalizationFromNetwork(String language, String version) throws IOException, LanguageNotSupportedException {
		Localization results;

		L.i("Downloading localization from network: " + language + " | " + version);
		Response response = getService().getLocalization(language, version);

		// Only a 2xx response replaces the cache; older versions of this language are removed
		// before the new one is saved.
		if (response.getStatus() >= 200 && response.getStatus() < 300) {
			// Only success responses can be cached
			// Remove previously cached languages
			LocalizationStorage.removeLegacy(language);
			// Save cache
			LocalizationStorage.save(response.getBody().in(), language, version);
		}

		// Read server response
		results = LocalizationStorage.load(language, version);
		return results;
	}
}
