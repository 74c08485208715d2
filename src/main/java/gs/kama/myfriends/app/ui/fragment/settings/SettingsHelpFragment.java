/*
 * Help page that passes its "help" URL suffix, title key and analytics screen name to
 * AbstractSettingsUserHelpFragment.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

public class SettingsHelpFragment extends AbstractSettingsUserHelpFragment {

    public static final String HELP_URL_SUFFIX = "help";

    public static SettingsHelpFragment newInstance() {
        return new SettingsHelpFragment();
    }

    @Override
    protected String getSuffixURL() {
        return HELP_URL_SUFFIX;
    }

    @Override
    protected String getTitleKey() {
        return "$settingsPage.linkHelp";
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Help settings Screen";
    }

}
