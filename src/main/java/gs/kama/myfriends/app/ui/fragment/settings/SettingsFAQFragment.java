/*
 * Settings page that shows the FAQ help content, giving its base class the "faq" URL suffix, a
 * title key and an analytics screen name; a prepared bundle can name one item under an expand key.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.os.Bundle;

public class SettingsFAQFragment extends AbstractSettingsUserHelpFragment {

	public static final String FAQ_URL_SUFFIX = "faq";

	private static final String AVATAR_DECLINED_ID = "avatar-declined";

	public static SettingsFAQFragment newInstance(Bundle arguments) {
		SettingsFAQFragment fragment = new SettingsFAQFragment();
		if (arguments != null) {
			fragment.setArguments(arguments);
		}
		return fragment;
	}

	@Override
	protected String getSuffixURL() {
		return FAQ_URL_SUFFIX;
	}

	@Override
	protected String getTitleKey() {
		return "$settingsPage.linkFAQ";
	}

	@Override
	protected String getGoogleAnalyticsScreenView() {
		return "FAQ settings Screen";
	}

	/**
	 * Builds arguments for newInstance holding AVATAR_DECLINED_ID under the key
	 * extra_item_id_expand.
	 */
	public static Bundle getBundleAvatarDeclined() {
		Bundle bundle = new Bundle();
		bundle.putString("extra_item_id_expand", AVATAR_DECLINED_ID);

		return bundle;
	}
}
