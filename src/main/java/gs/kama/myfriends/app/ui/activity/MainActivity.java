/*
 * Routes everything that reaches the signed-in user's main screen to a page. onCreate lays the
 * feed down and handles the launching intent, and onNewIntent handles each later one. handleIntent
 * sends pushes to openPush, recovery links to their own screen, and any other link to
 * DeepLinkHandler. Drawer picks and link clicks arrive as event-bus calls and become pages through
 * the navigation manager. The bus registration made in onCreate holds until onDestroy.
 */
package gs.kama.myfriends.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;

import gs.kama.myfriends.app.adapter.notifications.NotificationsPageAdapter;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.event.DeepLinkEvent;
import gs.kama.myfriends.app.event.DeepLinkListener;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.event.photo.PhotoEvent;
import gs.kama.myfriends.app.gcm.Gcm;
import gs.kama.myfriends.app.gcm.GcmMessageType;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.service.handler.StatHandler;
import gs.kama.myfriends.app.ui.activity.auth.PasswordRecoveryActivity;
import gs.kama.myfriends.app.ui.activity.auth.util.AuthRouteUtils;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedFragment;
import gs.kama.myfriends.app.ui.fragment.friends.FriendsFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.search.SearchFragment;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.WishesFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DeepLinkHandler;
import gs.kama.myfriends.app.util.NetworkUtils;
import gs.kama.myfriends.app.util.PhotoUtils;

/**
 * The signed-in user's main screen: the page picked in the navigation drawer fills the content
 * frame; the feed comes first. A tapped push notification (its "messageType" extra) or one of
 * the app's own links (the intent's data) opens its screen over it.
 */
public class MainActivity extends DrawerMainActivity implements DeepLinkListener.ProfileClicked,
        DeepLinkListener.PostClicked, DeepLinkListener.PhotoClicked {

    /** The push type's ordinal, put by NotificationHandler on the notification's intent. */
    private static final String EXTRA_MESSAGE_TYPE = "messageType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered from creation until onDestroy rather than per start, so drawer and link
        // events are still delivered while the activity is stopped.
        getEventBus().register(this);
        // The push token of this install is fetched and sent to the server with the signed-in user.
        Gcm.subscribe(this);
        // Only on first creation: after a recreation the restored pages are kept, and handling the
        // intent again would open the push's or link's page a second time.
        if (savedInstanceState == null) {
            // The feed goes in first, so a page opened for the intent sits on top of it.
            getNavigationManager().replace(FeedFragment.newInstance(0), false);
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent instead of the one that first launched the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // A push extra wins over the intent's data; the recovery check runs before the generic
        // link branch so recovery links never reach DeepLinkHandler.
        if (intent.hasExtra(EXTRA_MESSAGE_TYPE)) {
            GcmMessageType[] types = GcmMessageType.values();
            int ordinal = intent.getIntExtra(EXTRA_MESSAGE_TYPE, 0);
            // The ordinal is bounds-checked before indexing: -1, or any value at or past the
            // number of types, becomes UNKNOWN, which openPush leaves on the current page.
            openPush(ordinal >= 0 && ordinal < types.length ? types[ordinal] : GcmMessageType.UNKNOWN,
                    intent.getExtras());
        } else if (AuthRouteUtils.containsPasswordRecoveryUrl(intent)) {
            // The recovery screen gets the whole link and reads its login and code query
            // parameters.
            startActivity(new Intent(this, PasswordRecoveryActivity.class).setData(intent.getData()));
        } else if (intent.getData() != null) {
            DeepLinkHandler.handleUrl(intent.getDataString());
        }
    }

    /**
     * The screen of each push type: its entity when the push names one, else the page listing it.
     */
    private void openPush(GcmMessageType type, Bundle extras) {
        // Every push is counted on opening, including unknown and away ones that open no page.
        getAnalyticsEventSender().pushOpen(type);
        String selfId = AccountUtils.getCurrentUserId();
        String opponentId = extras.getString(Gcm.KEY_OPPONENT_ID);
        switch (type) {
            case UNREAD_CHATS:
                // Push pages replace the current page, while profiles and posts are added as
                // children above it.
                getNavigationManager().replace(ChatsFragment.newInstance(opponentId));
                break;
            case NEW_EVENTS:
                String actionId = extras.getString(Gcm.KEY_ACTIVITY_ID);
                // A missing or empty activity id falls back to the notifications list; a present
                // one must be numeric, since Long.parseLong throws NumberFormatException
                // otherwise.
                if (TextUtils.isEmpty(actionId)) {
                    getNavigationManager().replace(NotificationsFragment.newInstance(NotificationsPageAdapter.POSITION_TAB_OTHERS));
                } else {
                    openPost(Long.parseLong(actionId), StatHandler.StatContext.NOTIFICATIONS);
                }
                break;
            case NEW_GUESTS:
                getNavigationManager().replace(NotificationsFragment.newInstance(NotificationsPageAdapter.POSITION_TAB_GUESTS));
                break;
            case BONUS:
                getNavigationManager().replace(NotificationsFragment.newInstance(NotificationsPageAdapter.POSITION_TAB_OTHERS));
                break;
            case NEW_FOLLOWS:
                openProfile(extras.getString(Gcm.KEY_FOLLOWER_ID), AbstractProfileFragment.ProfileViewSource.notifications);
                break;
            case NEW_WISH:
                openProfile(opponentId, AbstractProfileFragment.ProfileViewSource.wishes);
                break;
            case NEW_GIFT:
                // Gifts and avatar decisions concern the signed-in user, so these open the user's
                // own profile.
                openProfile(selfId, AbstractProfileFragment.ProfileViewSource.gifts);
                break;
            case AVATAR_DECLINED:
                openProfile(selfId, AbstractProfileFragment.ProfileViewSource.notifications);
                break;
            default:
                // Away, come-back, marketing and unknown pushes bring the user back to the feed.
                break;
        }
    }

    private void openProfile(String profileId, AbstractProfileFragment.ProfileViewSource source) {
        // A null or empty id opens nothing, e.g. a follow push without a follower id leaves the
        // current page showing.
        if (!TextUtils.isEmpty(profileId)) {
            getNavigationManager().addChild(AbstractProfileFragment.newInstance(profileId, source));
        }
    }

    @Override
    public void onEventMainThread(DeepLinkEvent.ProfileClickedEvent event) {
        openProfile(event.getProfileId(), event.getViewSource());
    }

    /**
     * The post's photo screen; given only the post's id it loads the post from the server.
     */
    private void openPost(long actionId, StatHandler.StatContext context) {
        // Only the id is known here; both other constructor arguments are zero.
        getNavigationManager().addChild(PhotoDetailsListFragment.newInstance(new Photo(actionId, 0, 0), context));
    }

    @Override
    public void onEventMainThread(DeepLinkEvent.PostClickedEvent event) {
        openPost(event.getActionId(), StatHandler.StatContext.UNKNOWN);
    }

    @Override
    public void onEventMainThread(DeepLinkEvent.PhotoClickedEvent event) {
        // The gallery context depends on whose photo it is: the signed-in user's id gives
        // OWN_GALLERY, any other id OTHER_PROFILE_GALLERY.
        StatHandler.StatContext context = AccountUtils.isCurrentUserId(event.getProfileId())
                ? StatHandler.StatContext.OWN_GALLERY : StatHandler.StatContext.OTHER_PROFILE_GALLERY;
        getNavigationManager().addChild(PhotoDetailsListFragment.newInstance(
                event.getProfileId(), event.getAlbumId(), event.getPhotoId(), context));
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so no bus event reaches the activity while it is
        // being torn down.
        getEventBus().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(NavigationEvent.ItemSelected event) {
        NavigationItem.NavigationItemId id = event.getNavigationItemId();
        // Logout returns early, so no page replaces the current one while the account is being
        // signed out.
        if (id == NavigationItem.NavigationItemId.Logout) {
            // This device stops getting the user's pushes; signing out itself needs the network.
            if (NetworkUtils.isNetworkAvailable(this)) {
                Gcm.unregister();
            }
            // Runs whether or not the network was available, so signing out is not blocked when
            // push unregistration is skipped.
            AccountUtils.logout(this);
            return;
        }
        Fragment page = createPage(id);
        // createPage returns null for any id without a case, and the current page then stays.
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

    /**
     * The avatar pickers' results (camera 4144, gallery 4128) go out on the bus, where the
     * profile's avatar page that started them takes the photo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded; a cancelled camera or gallery pick posts nothing.
        if (resultCode == RESULT_OK && requestCode == PhotoUtils.CAMERA_REQUEST_CODE) {
            getEventBus().post(new PhotoEvent.CameraImagePickEvent(data));
        } else if (resultCode == RESULT_OK && requestCode == PhotoUtils.PICK_FILE_REQUEST_CODE) {
            getEventBus().post(new PhotoEvent.PickFileFromGalleryEvent(data));
        }
    }

    public void setSelectedPage(NavigationItem.NavigationItemId page) {
        // Keeps the drawer's highlight in step with a page opened some other way than through the
        // drawer.
        getDrawerFragment().setSelectedItem(page);
    }

    public void openRightDrawer() {
        // Gravity.END is the right edge in left-to-right layouts and the left edge in
        // right-to-left ones.
        openDrawer(Gravity.END);
    }

    public void closeRightDrawer() {
        closeDrawer(Gravity.END);
    }
}
