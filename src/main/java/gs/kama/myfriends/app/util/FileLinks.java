/*
 * Builds absolute links to documents on the server. getFileUrl maps a WebFile constant to a fixed
 * file name, then appends the segments file, the value of Localization.getLanguage() and that name
 * to Config.Api.BASE_URL. Each built link is logged at info level before it is returned.
 */
package gs.kama.myfriends.app.util;

import android.net.Uri;

import gs.kama.myfriends.app.Config;
import gs.kama.myfriends.app.locale.Localization;

public abstract class FileLinks
{
	private static final String FILE_PRIVACY_POLICY = "privacy-policy.html";
	private static final String FILE_TERMS_OF_USE = "terms-of-use.html";
	private static final String FILE_SUPPORT = "support";

	public enum WebFile
	{
		PRIVACY_POLICY,
		TERMS_OF_USE,
		SUPPORT
	}

	public static String getFileUrl(final WebFile file)
	{
		String res;
		switch (file)
		{
			case TERMS_OF_USE:
				res = FILE_TERMS_OF_USE;
				break;
			case SUPPORT:
					res = FILE_SUPPORT;
				break;
			case PRIVACY_POLICY:
				res = FILE_PRIVACY_POLICY;
				break;
			// This falls back to the support file and logs a warning for any constant not listed
			// above; a null file throws a NullPointerException at the switch and never gets here.
			default:
				res = FILE_SUPPORT;
				L.w("Unknown file: " + file);
				break;
		}

		Uri uri = Uri.parse(Config.Api.BASE_URL);
		final Uri.Builder uriBuilder = uri.buildUpon();
		// Uri.Builder appends each segment after the base path. For language en and
		// PRIVACY_POLICY, the base path gains /file/en/privacy-policy.html.
		uriBuilder.appendPath("file");
		uriBuilder.appendPath(Localization.getLanguage());
		uriBuilder.appendPath(res);
		final String url = uriBuilder.build().toString();
		L.i("link: " + url);
		return url;
	}
}
