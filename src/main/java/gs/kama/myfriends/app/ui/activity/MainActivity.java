package gs.kama.myfriends.app.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.search.SearchFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishesFragment;
import gs.kama.myfriends.app.util.AccountUtils;

/**
 * The signed-in user's main screen: the page picked in the navigation drawer fills the content
 * frame; the feed comes first.
 */
public class MainActivity extends DrawerMainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEventBus().register(this);
        if (savedInstanceState == null) {
            getNavigationManager().replace(FeedFragment.newInstance(0), false);
        }
    }

    @Override
    protected void onDestroy() {
        getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(NavigationEvent.ItemSelected event) {
        NavigationItem.NavigationItemId id = event.getNavigationItemId();
        if (id == NavigationItem.NavigationItemId.Logout) {
            AccountUtils.logout(this);
            return;
        }
        Fragment page = createPage(id);
        if (page != null) {
            getNavigationManager().replace(page);
        }
    }

    private Fragment createPage(NavigationItem.NavigationItemId id) {
        switch (id) {
            case Profile:
                return AbstractProfileFragment.newInstance(AccountUtils.getCurrentUserId(),
                        AbstractProfileFragment.ProfileViewSource.menu);
            case Feed:
                return FeedFragment.newInstance(0);
            case Search:
                return SearchFragment.newInstance();
            case Wishes:
                return WishesFragment.newInstance();
            case Dialogs:
                return ChatsFragment.newInstance();
            case Notifications:
                return NotificationsFragment.newInstance();
            case Friends:
                return FriendsFragment.newInstance();
            case Settings:
                return SettingsFragment.newInstance();
            default:
                return null;
        }
    }

    public void setSelectedPage(NavigationItem.NavigationItemId page) {
        getDrawerFragment().setSelectedItem(page);
    }

    public void openRightDrawer() {
        openDrawer(Gravity.END);
    }

    public void closeRightDrawer() {
        closeDrawer(Gravity.END);
    }
}
