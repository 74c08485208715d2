/*
 * Hosts a profile's paged tabs and fills a custom action bar title set in onCreate. For another
 * user, the title shows that user's name, an online-status icon and a premium badge for VIP
 * accounts. For the owner, it shows the localized "$menu.profile" text, hides the status icon, and
 * takes the VIP flag from ProfileWrapper.current(). switchToPage lets children such as the avatar
 * fragment jump to a page.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.ui.view.pager.PagerSlidingTabStrip;
import gs.kama.myfriends.app.util.AccountUtils;

/**
 * Screen to show a profile with its pages.
 */
public class ProfileFragment extends AbstractProfileFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarCustomViewTitle(R.layout.actionbar_title_profile);
    }

    @Override
    protected PagerSlidingTabStrip getPagerSlidingTabs() {
        return getTabs();
    }

    @Override
    protected String getTitleKey() {
        return "$menu.profile";
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Profile Screen";
    }

    /**
     * Returns silently if the profile, custom view, title or status view is missing. The premium
     * icon is only ever made visible here, never hidden.
     */
    @Override
    protected void showProfileActionBar(ProfileWrapper profile) {
        if (profile == null){
            return;
        }
        final View customViewTitle = getActionBar().getCustomView();
        if (customViewTitle == null){
            return;
        }
        final TextView title = (TextView) customViewTitle.findViewById(R.id.title);

        if (title == null) {
            return;
        }

        final View mUserStatus = customViewTitle.findViewById(R.id.user_status_icon);
        if (mUserStatus == null) {
            return;
        }
        // mUserId, not the passed profile's id, decides which branch runs.
        if (!AccountUtils.isCurrentUserId(mUserId)) { //viewing other
            showStatusUser(mUserStatus);
            title.setText(profile.getProfile().getName());
            if (profile.isVipAccount()) {
                customViewTitle.findViewById(R.id.icon_premium).setVisibility(View.VISIBLE);
            }
        } else { //viewing own
            mUserStatus.setVisibility(View.GONE);

            title.setText(getLocalizedText(getTitleKey()));

            ProfileWrapper profileWrapper = ProfileWrapper.current();
            if (profileWrapper != null && profileWrapper.isVipAccount()) {
                customViewTitle.findViewById(R.id.icon_premium).setVisibility(View.VISIBLE);
            }

        }
    }

    @Override
    public void switchToPage(int position) {
        // Does nothing until the pager exists; the position is a page index, such as 3 used by the
        // gift tap.
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }


}
