/*
 * Runs the feed's user journeys against the test server, from sign-in onward, and checks the
 * result both in the server's state and on screen. Each test seeds users, posts, follows, likes or
 * comments in the server state, signs in to get the main activity, and drives the drawer, the feed
 * tabs, post menus, the comments sheet, search and share screens. The helpers find views by
 * walking visible view trees, read post ids from a feed list's cursor adapter, and pick the page
 * of the feed pager that is in front. A feed's row for a post is reached with rowOf, which scrolls
 * the post into view before it is tapped. Tests that change the server's social networks put the
 * usual list back in a finally block.
 */
package gs.kama.myfriends.app.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import gs.kama.myfriends.app.DeviceGallery;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.DeviceVkApp;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.model.CounterType;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.adapter.BaseCursorRecyclerAdapter;
import gs.kama.myfriends.app.adapter.PostActionsAdapter;
import gs.kama.myfriends.app.ui.activity.SplashActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;
import gs.kama.myfriends.app.ui.activity.post.ImagePickActivity;
import gs.kama.myfriends.app.ui.activity.post.NewPostActivity;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.dialog.SocialShareDialog;
import gs.kama.myfriends.app.util.asne.vkontakte.VKShareActivity;
import standin.signin.SocialSignIn;
import gs.kama.myfriends.app.ui.dialog.feed.CommentsBottomSheetDialog;
import gs.kama.myfriends.app.ui.fragment.feed.FeedFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedSearchFragment;
import gs.kama.myfriends.app.ui.fragment.feed.FeedListFragment;
import gs.kama.myfriends.app.ui.view.LikeTextView;
import gs.kama.myfriends.app.ui.view.PostActionsView;
import gs.kama.myfriends.app.ui.view.photocrop.PhotoCropLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import gs.kama.myfriends.app.ui.fragment.common.Counters;
import gs.kama.myfriends.app.ui.activity.MainActivity;

/**
 * The feed jobs from the start, signed in: the feed's tabs, posts, likes, comments, hashtags,
 * search, sharing and the navigation drawer.
 */
public class FeedJobsTest extends StandInTest {

    /** A small photo as a camera would give it. */
    static byte[] jpeg() {
        // A freshly created image is all black; only the JPEG bytes matter to the callers.
        try {
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            // An in-memory stream does not fail on write, so the checked exception is rethrown
            // unchecked and callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** Picks the drawer item with the text and waits until its screen is the content. */
    public static Fragment pick(MainActivity main, String text) {
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // Opens without animation, so the list rows exist at once.
        drawer.openDrawer(Gravity.START, false);
        ListView list = (ListView) main.findViewById(R.id.navigate_list);
        waitUntil("the drawer item " + text, () -> position(list, text) >= 0);
        // Records the current content screen, so the wait below can tell when the pick has
        // replaced it.
        Fragment before = main.getNavigationManager().getContentFragment();
        int position = position(list, text);
        // ListView children are only the rows on screen, so the child index is the adapter
        // position minus the first visible position.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        // The drawer's closing slide ends (Robolectric draws no animation frames).
        drawer.closeDrawer(Gravity.START, false);
        // A finishing activity also ends the wait, because "Sign out" leaves the main screen
        // instead of changing its content.
        waitUntil("the screen of " + text, () -> main.getNavigationManager().getContentFragment() != before || main.isFinishing());
        return main.getNavigationManager().getContentFragment();
    }

    private static int position(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A plain TextView row is compared directly; any other row is searched through its
            // descendants. The result is an adapter position, or -1 when no laid-out row has the
            // exact text.
            if (row instanceof TextView ? text.equals(((TextView) row).getText().toString()) : visibleText(row, text)) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    private static boolean visibleText(View view, String text) {
        // True when this view, or any TextView below it in depth-first order, has exactly the
        // text. Visibility is not checked here.
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (visibleText(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void drawerShowsTheAccountOpensEveryScreenAndSignsOut() {
        server.getState().addUser("cid.drawer@example.com", "secret1", "Cid", "MALE");
        server.getState().addUser("dee.drawer@example.com", "secret1", "Dee", "FEMALE");
        // One post with one like from another user, so the signed-in user has a like to count.
        long post = server.getState().feed().addPost("dee.drawer@example.com", jpeg(), "My first post");
        server.getState().feed().like("cid.drawer@example.com", post);
        server.getState().setCoins("dee.drawer@example.com", 25);
        MainActivity main = signIn("dee.drawer@example.com", "secret1");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
        // The drawer header has to show the user's name, the 25 coins set above and the contest
        // points before any item is picked.
        waitUntil("the account in the drawer", () -> visibleTexts(main).contains("Dee Known")
                && "25".equals(((TextView) main.findViewById(R.id.user_coins)).getText().toString())
                && ((TextView) main.findViewById(R.id.contest_points)).getText().toString().contains("2"));
        // The like on the user's post counts as one new like.
        waitUntil("the new like counted", () -> Counters.get(CounterType.LIKES) == 1);
        // Pairs of drawer item text and the simple class name of the screen that item has to show.
        String[][] items = {{"Wishes", "WishesFragment"}, {"Search", "SearchFragment"}, {"Messages", "ChatsFragment"},
                {"Notifications", "NotificationsFragment"}, {"Feed", "FeedFragment"}};
        for (String[] item : items) {
            assertEquals(item[1], pick(main, item[0]).getClass().getSimpleName());
        }
        // Settings is picked after a tap on the name row.
        main.findViewById(R.id.nameTextView).performClick();
        assertEquals("SettingsFragment", pick(main, "Settings").getClass().getSimpleName());
        // When "Sign out" is not among the drawer's rows, the name row is tapped once more before
        // picking it.
        if (position((ListView) main.findViewById(R.id.navigate_list), "Sign out") < 0) {
            main.findViewById(R.id.nameTextView).performClick();
        }
        pick(main, "Sign out");
        // Signing out has to start the splash screen.
        assertEquals(SplashActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    // --- Finding what the screen shows ---

    static <T extends View> List<T> views(View root, Class<T> type) {
        // Collects matching views in pre-order, including the root itself. A view that is not
        // VISIBLE is skipped together with its whole subtree, so GONE and INVISIBLE parts are
        // never searched.
        List<T> found = new ArrayList<>();
        if (root.getVisibility() == View.VISIBLE) {
            if (type.isInstance(root)) {
                found.add(type.cast(root));
            }
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    found.addAll(views(((ViewGroup) root).getChildAt(i), type));
                }
            }
        }
        return found;
    }

    /** The view with the id that is shown. */
    static View shown(View root, int id) {
        // Returns the first match in pre-order that isShown; an id used by several views resolves
        // to the first one on screen.
        for (View view : views(root, View.class)) {
            if (view.getId() == id && view.isShown()) {
                return view;
            }
        }
        throw new AssertionError("no view shown with id " + id);
    }

    /** Whether the app saved the user's subscription to the post (as PostActionsView does). */
    static boolean savedSubscribed(long actionId) throws Exception {
        // Reads the app's own local database through ORMLite rather than the server, so the check
        // covers what the app stored.
        Dao<ActionWrapper, String> dao = DefaultDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).getDao(ActionWrapper.class);
        ActionWrapper wrapper = dao.queryBuilder().where().eq("action_id", actionId).queryForFirst();
        // No row for the post counts as not subscribed.
        return wrapper != null && wrapper.isSubscribed();
    }

    /** The list row (a RecyclerView child) that shows the text. */
    static View row(View root, String text) {
        // Each RecyclerView on screen is searched in turn, and within it each laid-out child. The
        // match is an exact text on some TextView in the row.
        for (RecyclerView list : views(root, RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleText(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Shows the friends' feed tab (the posts of the users one follows, and one's own). */
    static void friendsTab(MainActivity main) {
        // Page 1 of the feed pager.
        showTab(main, 1, Action.FeedType.SELF);
    }

    /** Shows the tab of one's own posts. */
    static void ownTab(MainActivity main) {
        // Page 2 of the feed pager.
        showTab(main, 2, Action.FeedType.OWN);
    }

    private static void showTab(MainActivity main, int tab, Action.FeedType type) {
        // Uses the first visible ViewPager inside the content screen.
        views(main.getNavigationManager().getContentFragment().getView(), ViewPager.class).get(0).setCurrentItem(tab);
        // Switching pages is not enough; the wait ends only when the page in front reports the
        // wanted feed type.
        waitUntil("the tab " + type, () -> shownFeed(main).getFeedType() == type);
    }

    /** The ids of the posts the list holds, top to bottom. */
    static List<Long> ids(RecyclerView list) {
        // Walks the whole adapter, not just laid-out rows, so posts scrolled off screen count too.
        BaseCursorRecyclerAdapter adapter = (BaseCursorRecyclerAdapter) list.getAdapter();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Cursor cursor = adapter.getCursorPosition(i);
            // Items without a cursor become -1, and only ids above zero are kept. For example, 36
            // cursor rows plus a loading row give 36 ids.
            long id = cursor == null ? -1 : cursor.getLong(cursor.getColumnIndex("_id"));
            if (id > 0) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The row of the post, scrolled into view. */
    static View rowOf(RecyclerView list, long id) {
        waitUntil("the row of " + id, () -> {
            // Lists lay out on the next frames.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The adapter position is the post's index among the ids plus two. For example, the
            // first post in the list is at adapter position 2.
            int position = ids(list).indexOf(id) + 2;
            list.scrollToPosition(position);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // Computes the position again after the wait, from the list as it now stands.
        return list.findViewHolderForAdapterPosition(ids(list).indexOf(id) + 2).itemView;
    }

    /** The ids of the posts the feed tab that is showing lists (none when it shows no list). */
    static List<Long> shownIds(MainActivity main) {
        List<RecyclerView> lists = views(shownFeed(main).getView(), RecyclerView.class);
        // An empty list when the tab in front has no visible RecyclerView, so callers can check
        // contents before the list exists.
        return lists.isEmpty() ? new ArrayList<>() : ids(lists.get(0));
    }

    /** The list of the feed tab that is showing. */
    static RecyclerView feedList(MainActivity main) {
        // Assumes the tab has a visible list; with none, get(0) throws.
        return views(shownFeed(main).getView(), RecyclerView.class).get(0);
    }

    /** The feed list of the feed tab that is showing. */
    static FeedListFragment shownFeed(MainActivity main) {
        FeedFragment feed = (FeedFragment) main.getNavigationManager().getContentFragment();
        ViewPager pager = views(feed.getView(), ViewPager.class).get(0);
        // The pager keeps neighbouring pages attached, so only a FeedListFragment that sits
        // directly in the pager and has its user-visible hint set counts as shown.
        for (Fragment child : feed.getChildFragmentManager().getFragments()) {
            if (child instanceof FeedListFragment && child.getView() != null && child.getView().getParent() == pager
                    && child.getUserVisibleHint()) {
                return (FeedListFragment) child;
            }
        }
        throw new AssertionError("no feed list shown");
    }

    /** Opens the "more" menu of the post's row and picks the item, as a tap on it does. */
    public static void pickPostAction(View row, PostActionsAdapter.PostActionItem item) throws Exception {
        PostActionsView more = (PostActionsView) row.findViewById(R.id.more);
        tap(more);
        // The menu's popup is held in a private field of PostActionsView, read here through
        // reflection.
        Field field = PostActionsView.class.getDeclaredField("mPopupWindow");
        field.setAccessible(true);
        // The popup is created on the tap, so the field is null until then.
        waitUntil("the post menu", () -> field.get(more) != null && ((ListPopupWindow) field.get(more)).isShowing());
        ListPopupWindow popup = (ListPopupWindow) field.get(more);
        for (int i = 0; i < popup.getListView().getAdapter().getCount(); i++) {
            // Compares adapter items by identity with the enum constant.
            if (popup.getListView().getAdapter().getItem(i) == item) {
                popup.performItemClick(i);
                return;
            }
        }
        throw new AssertionError(item + " not in the menu");
    }

    /** Types the text and pauses, as a user does (searches wait for typing to stop). */
    static void type(EditText field, String text) {
        field.setText(text);
        // Idles the main looper two seconds after the text changes, so tasks posted in that
        // window, such as a delayed search, run before the caller checks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static String text(View view) {
        // Throws ClassCastException when the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void feedTabsPageRefreshAndOpenAPost() {
        String bob = server.getState().addUser("bob.tabs@example.com", "secret1", "Bob", "MALE");
        List<Long> bobs = new ArrayList<>();
        for (int i = 1; i <= 35; i++) {
            // 35 posts by the followed user, more than one page of the friends' feed. The ids are
            // kept in order, so index 34 is the newest and index 0 the oldest.
            bobs.add(server.getState().feed().addPost("bob.tabs@example.com", jpeg(), "Tabs post " + i));
        }
        String eve = server.getState().addUser("eve.tabs@example.com", "secret1", "Eve", "FEMALE");
        server.getState().follow(eve, bob);
        long own = server.getState().feed().addPost("eve.tabs@example.com", jpeg(), "Eve's own post");
        MainActivity main = signIn("eve.tabs@example.com", "secret1");
        // Recommended: other users' posts; the friends' feed: the followed user's and one's own.
        waitUntil("recommended posts", () -> shownIds(main).contains(bobs.get(34)) && !shownIds(main).contains(own));
        friendsTab(main);
        // The first page holds 30 posts and includes the user's own post.
        waitUntil("the first page", () -> shownIds(main).size() == 30 && shownIds(main).contains(own));
        RecyclerView friends = feedList(main);
        // Scrolling to the last item asks the list for its next page.
        friends.scrollToPosition(friends.getAdapter().getItemCount() - 1);
        // 35 followed posts plus the user's own post give 36, and the oldest followed post has to
        // be among them.
        waitUntil("the next page", () -> ids(friends).size() == 36 && ids(friends).contains(bobs.get(0)));
        long fresh = server.getState().feed().addPost("bob.tabs@example.com", jpeg(), "Fresh post");
        shownFeed(main).onRefresh();
        // After the refresh, the post added last is the first id in the list.
        waitUntil("the refreshed feed", () -> ids(friends).get(0) == fresh);
        ownTab(main);
        // The own tab lists exactly the one post of the signed-in user.
        waitUntil("the own feed", () -> shownIds(main).equals(java.util.Collections.singletonList(own)));
        tap(rowOf(feedList(main), own).findViewById(R.id.image));
        waitUntil("the post's details", () -> main.getNavigationManager().getContentFragment() instanceof PhotoDetailsListFragment);
    }

    @Test
    public void newPostWithAPhotoAppearsInTheFeed() throws Exception {
        server.getState().addUser("fay.post@example.com", "secret1", "Fay", "FEMALE");
        MainActivity main = signIn("fay.post@example.com", "secret1");
        ownTab(main);
        // The user allowed the camera earlier.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The button is found among the content screen's views that are shown, so a hidden copy on
        // another page is not used.
        tap(shown(main.getNavigationManager().getContentFragment().getView(), R.id.new_photo_button));
        // The tap only starts the camera screen; the test plays that screen's part below.
        Intent camera = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera screen hands its photo over, with where it was opened from.
        File photo = new File(main.getCacheDir(), "taken.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(jpeg());
        }
        // Carries the camera intent's extras along, so the new-post screen knows where it was
        // opened from, and adds the URI of the photo file.
        Intent intent = new Intent(main, NewPostActivity.class).putExtras(camera.getExtras())
                .putExtra("EXTRA_KEY_OUTPUT_URI", Uri.fromFile(photo));
        NewPostActivity post = Robolectric.buildActivity(NewPostActivity.class, intent).setup().get();
        ((EditText) post.findViewById(R.id.descriptionEditText)).setText("Lake view #summer with @bob");
        tap(post.findViewById(R.id.new_post_button));
        waitUntil("the post on the server", () -> server.getState().feed().postsOf("fay.post@example.com").size() == 1);
        List<Long> posts = server.getState().feed().postsOf("fay.post@example.com");
        // The server stores the description as typed, hashtag and mention included.
        assertEquals("Lake view #summer with @bob", server.getState().feed().post(posts.get(0)).get("text"));
        // The own tab only shows the new post after a refresh.
        shownFeed(main).onRefresh();
        waitUntil("the new post in the own feed", () -> shownIds(main).contains(posts.get(0)));

        // A picture from the gallery, through the gallery screen and the photo editor.
        DeviceGallery.takePicture(800, 800);
        tap(shown(main.getNavigationManager().getContentFragment().getView(), R.id.gallery_button));
        Intent gallery = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePickActivity.class.getName(), gallery.getComponent().getClassName());
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, gallery).setup().get();
        // The next button is enabled only once the picture has been placed in the crop square.
        waitUntil("the picture in the crop square", () -> pick.findViewById(R.id.next_button).isEnabled());
        tap(pick.findViewById(R.id.next_button));
        ShadowActivity.IntentForResult[] editor = new ShadowActivity.IntentForResult[1];
        // Robolectric lists the screens started from any activity; the editor is the one given an output.
        waitUntil("the photo editor", () -> (editor[0] = Shadows.shadowOf(pick).getNextStartedActivityForResult()) != null
                && editor[0].intent.hasExtra("output"));
        // The editor returns RESULT_OK for its request, and the gallery screen then starts the
        // new-post screen with the edited photo.
        Shadows.shadowOf(pick).receiveResult(editor[0].intent, Activity.RESULT_OK, new Intent());
        NewPostActivity second = Robolectric.buildActivity(NewPostActivity.class, Shadows.shadowOf(pick).getNextStartedActivity()).setup().get();
        ((EditText) second.findViewById(R.id.descriptionEditText)).setText("From the gallery");
        tap(second.findViewById(R.id.new_post_button));
        // The second post is counted next to the first, so this check needs two posts.
        waitUntil("the second post on the server", () -> server.getState().feed().postsOf("fay.post@example.com").size() == 2);
    }

    /** With the gallery pushed up until the crop picture runs under the screen's top, a sideways drag on its visible part moves it. */
    @Test
    public void dragOnAPartlyScrolledAwayCropPictureMovesIt() throws Exception {
        server.getState().addUser("ida.crop@example.com", "secret1", "Ida", "FEMALE");
        MainActivity main = signIn("ida.crop@example.com", "secret1");
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DeviceGallery.takePicture(800, 600);
        // The gallery screen is built directly with a plain intent, without going through the
        // feed's button.
        ImagePickActivity pick = Robolectric.buildActivity(ImagePickActivity.class, new Intent(main, ImagePickActivity.class)).setup().get();
        waitUntil("the picture in the crop square", () -> pick.findViewById(R.id.next_button).isEnabled());
        // Reads the picture's horizontal offset before any drag, for the comparison at the end.
        float left = pictureLeft(pick);
        // The grid, pushed up 100 px, takes the app bar along: the picture's top 80 px leave the screen. Then a finger
        // near the screen's top drags the picture 40 px left.
        drag(pick, 160, 450, 160, 350);
        // A drag from x = 200 to x = 160 at y = 20, near the screen's top on the part of the
        // picture still visible.
        drag(pick, 200, 20, 160, 20);
        // The picture moves by exactly the 40 px of the drag, with half a pixel of tolerance.
        assertEquals(left - 40, pictureLeft(pick), 0.5f);
    }

    /** A finger's drag across the screen, held still a moment before it lifts (no fling). */
    private static void drag(Activity activity, float fromX, float fromY, float toX, float toY) {
        // All events of one drag share one down time.
        long down = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Ten moves, 20 ms apart, along a straight line. For example, from y = 450 to y = 350 the
        // fifth move is at y = 400.
        for (int i = 1; i <= 10; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, fromY + (toY - fromY) * i / 10, 0));
        }
        // The last move comes 200 ms after the down and the lift at 1000 ms, so the finger rests
        // 800 ms before it lifts.
        activity.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Where the crop picture's left edge is, in the crop square's pixels. */
    private static float pictureLeft(ImagePickActivity pick) {
        float[] values = new float[9];
        ((PhotoCropLayout) pick.findViewById(R.id.image)).getImageView().getImageMatrix().getValues(values);
        // MTRANS_X of the image view's matrix is the horizontal translation, which is the
        // picture's left edge in the view's pixels.
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void likeSubscribeComplainAndDeleteOwnPost() throws Exception {
        server.getState().addUser("gus.like@example.com", "secret1", "Gus", "MALE");
        // Another user's post, which shows among the recommended posts of the user who signs in.
        long gusPost = server.getState().feed().addPost("gus.like@example.com", jpeg(), "Gus at the sea");
        server.getState().addUser("hal.like@example.com", "secret1", "Hal", "MALE");
        // The signed-in user's own post, deleted at the end of the test.
        long halPost = server.getState().feed().addPost("hal.like@example.com", jpeg(), "Hal in the hills");
        // Gus's post is among the recommended ones (the newest of other users).
        MainActivity main = signIn("hal.like@example.com", "secret1");
        waitUntil("Gus's post", () -> shownIds(main).contains(gusPost));
        // The likes view is found once and reused, so both taps act on the same row's view.
        View likes = rowOf(feedList(main), gusPost).findViewById(R.id.likes);
        tap(likes);
        // The server's likes list for the post has to hold the liker's account.
        waitUntil("the like on the server", () -> ((List<?>) server.getState().feed().post(gusPost).get("likes")).contains("hal.like@example.com"));
        // The on-screen count has to follow the server and show one like.
        waitUntil("the like shown", () -> ((LikeTextView) likes).getLikeable().getLikeCount() == 1);
        // A second tap on the same view takes the like back.
        tap(likes);
        waitUntil("the unlike on the server", () -> ((List<?>) server.getState().feed().post(gusPost).get("likes")).isEmpty());

        pickPostAction(rowOf(feedList(main), gusPost), PostActionsAdapter.PostActionItem.POST_SUBS);
        // A subscription counts only when both the server and the app's local database hold it.
        waitUntil("the subscription saved", () -> ((List<?>) server.getState().feed().post(gusPost).get("subscribers")).contains("hal.like@example.com")
                && savedSubscribed(gusPost));
        pickPostAction(rowOf(feedList(main), gusPost), PostActionsAdapter.PostActionItem.POST_UNSUBS);
        waitUntil("the unsubscription saved", () -> !((List<?>) server.getState().feed().post(gusPost).get("subscribers")).contains("hal.like@example.com")
                && !savedSubscribed(gusPost));

        pickPostAction(rowOf(feedList(main), gusPost), PostActionsAdapter.PostActionItem.COMPLAIN);
        waitUntil("the reasons", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the first reason in the complaint dialog's list.
        reasons.getListView().performItemClick(reasons.getListView().getChildAt(0), 0, 0);
        // The server records that reason as "SPAM", under "activities" with the post's id as a
        // string.
        waitUntil("the complaint", () -> server.getState().complaintsAbout("activities", String.valueOf(gusPost)).contains("SPAM"));

        ownTab(main);
        waitUntil("the own post", () -> shownIds(main).contains(halPost));
        pickPostAction(rowOf(feedList(main), halPost), PostActionsAdapter.PostActionItem.DELETE);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) confirm).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The server no longer has the post, and the own tab no longer lists it.
        waitUntil("the post deleted", () -> server.getState().feed().post(halPost) == null && !shownIds(main).contains(halPost));
    }

    @Test
    public void commentsLoadMoreAddWithAMentionAndDeleteOwn() {
        String ivy = server.getState().addUser("ivy.talk@example.com", "secret1", "Ivy", "FEMALE");
        long post = server.getState().feed().addPost("ivy.talk@example.com", jpeg(), "Ivy's garden");
        String jon = server.getState().addUser("jon.talk@example.com", "secret1", "Jon", "MALE");
        for (int i = 1; i <= 12; i++) {
            // Twelve comments, two more than the sheet's first page of ten.
            server.getState().feed().comment("jon.talk@example.com", post, "Comment " + i);
        }
        String kim = server.getState().addUser("kim.talk@example.com", "secret1", "Kim", "FEMALE");
        // Following the post's author puts the post in the friends' feed of the user who signs in.
        server.getState().follow(kim, ivy);
        MainActivity main = signIn("kim.talk@example.com", "secret1");
        friendsTab(main);
        waitUntil("Ivy's post", () -> shownIds(main).contains(post));
        View root = openComments(main, post);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The list's first row is the post itself.
        waitUntil("the ten newest comments", () -> ids(list).size() == 1 + 10);
        list.scrollToPosition(0);
        // The load-more row is at adapter position 0, so the list is scrolled there before it is
        // looked up.
        waitUntil("the load-more row", () -> list.findViewHolderForAdapterPosition(0) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_comments_text_view));
        // The post row plus all twelve comments.
        waitUntil("all twelve", () -> ids(list).size() == 1 + 12);

        // A reply to Jon's comment mentions him.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("Jon's last comment", () -> findRowContaining(root, "Comment 12") != null);
        // Taps the newest comment's row, which brings up the reply button.
        tap(findRowContaining(root, "Comment 12"));
        tap(shown(root, R.id.reply_button));
        EditText comment = null;
        // Keeps the last visible EditText with the comment id, in pre-order.
        for (EditText field : views(root, EditText.class)) {
            comment = field.getId() == R.id.comment ? field : comment;
        }
        // Appends rather than replaces, so the mention that the reply put in the field stays in
        // front of the text.
        comment.append("thanks!");
        tap(shown(root, R.id.send_button));
        waitUntil("the comment on the server", () -> ((List<?>) server.getState().feed().post(post).get("comments")).size() == 13);
        List<?> texts = (List<?>) server.getState().feed().post(post).get("comments");
        // The new comment is the thirteenth, at index 12.
        String sent = (String) texts.get(12);
        // The stored text starts with a reply marker made from the replied user's id and display
        // name, and ends with the typed words.
        assertTrue(sent, sent.startsWith("${reply:" + jon + ":Jon Known}") && sent.endsWith("thanks!"));
        // The reply adds one to the comment counter of the user who was replied to.
        assertEquals(1, server.getState().feed().counter("jon.talk@example.com", "ACTIVITY_COMMENTS"));
        // The post's comment count on screen follows the server, ending in 13.
        waitUntil("the count shown", () -> text(shown(root, R.id.comments_count)).endsWith("13"));

        // Kim deletes her own comment.
        waitUntil("Kim's comment listed", () -> ids(list).size() == 1 + 13);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitUntil("Kim's comment shown", () -> findRowContaining(root, "thanks!") != null);
        tap(findRowContaining(root, "thanks!"));
        tap(shown(root, R.id.delete_button));
        // After the delete, the server holds 12 comments and the count on screen ends in 12.
        waitUntil("the comment deleted", () -> ((List<?>) server.getState().feed().post(post).get("comments")).size() == 12
                && text(shown(root, R.id.comments_count)).endsWith("12"));

        // Blank text is not sent: the send button stays off.
        final EditText field = comment;
        // Three spaces only.
        field.setText("   ");
        // The send button has to be off for blank text.
        assertFalse(shown(root, R.id.send_button).isEnabled());
        tap(shown(root, R.id.send_button));
        // Tapping the disabled button sends nothing, so the count stays at 12.
        waitUntil("nothing sent", () -> ((List<?>) server.getState().feed().post(post).get("comments")).size() == 12);
    }

    @Test
    public void loadMoreCommentsShowsTheOneCommentPastTheFirstPage() {
        server.getState().addUser("ora.more@example.com", "secret1", "Ora", "FEMALE");
        long post = server.getState().feed().addPost("ora.more@example.com", jpeg(), "Ora's porch");
        // Eleven comments, with the oldest named so that it can be found after loading.
        for (int i = 1; i <= 11; i++) {
            server.getState().feed().comment("ora.more@example.com", post, i == 1 ? "The first note" : "Note " + i);
        }
        MainActivity main = signIn("ora.more@example.com", "secret1");
        ownTab(main);
        waitUntil("the own post", () -> shownIds(main).contains(post));
        View root = openComments(main, post);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The list's first row is the post itself, with the load-more header.
        waitUntil("the ten newest comments", () -> ids(list).size() == 1 + 10);
        list.scrollToPosition(0);
        // Lets the list lay out the scrolled-to row before it is looked for.
        pass(100);
        waitUntil("the load-more row", () -> list.findViewHolderForAdapterPosition(0) != null);
        View more = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_comments_text_view);
        // One comment is left to load: the header is there to tap, not collapsed.
        assertTrue("load-more header height " + more.getHeight(), more.getHeight() > 1);
        tap(more);
        // The post row plus all eleven comments.
        waitUntil("all eleven", () -> ids(list).size() == 1 + 11);
        list.scrollToPosition(0);
        // The oldest comment comes in at the top, so the list is scrolled there.
        waitUntil("the oldest comment shown", () -> findRowContaining(root, "The first note") != null);
    }

    /** Taps the post's comments button and returns the comments sheet's view once it is shown. */
    static View openComments(MainActivity main, long post) {
        // Takes the feed list before the tap, because the sheet is added to that fragment's child
        // fragment manager.
        FeedListFragment feed = shownFeed(main);
        tap(rowOf(feedList(main), post).findViewById(R.id.comments));
        waitUntil("the comments", () -> feed.getChildFragmentManager().findFragmentByTag(CommentsBottomSheetDialog.TAG) != null);
        CommentsBottomSheetDialog sheet = (CommentsBottomSheetDialog) feed.getChildFragmentManager().findFragmentByTag(CommentsBottomSheetDialog.TAG);
        // The sheet has its own dialog window, so its views are searched from that window's decor
        // view, not the activity's.
        return sheet.getDialog().getWindow().getDecorView();
    }

    /**
     * Unlike row, matches a TextView whose text contains the text anywhere, and only among views
     * that views() reaches, so non-visible ones are skipped. Returns null when no laid-out row
     * matches.
     */
    static View findRowContaining(View root, String text) {
        for (RecyclerView list : views(root, RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++) {
                for (TextView view : views(list.getChildAt(i), TextView.class)) {
                    if (view.getText().toString().contains(text)) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void hashtagOpensItsFeedAndSearchFindsTagsAndPeople() {
        String leo = server.getState().addUser("leo.tags@example.com", "secret1", "Leo", "MALE");
        // A nickname, so the people search below has a handle to find.
        server.getState().setNickname(leo, "leo_paints");
        long tagged = server.getState().feed().addPost("leo.tags@example.com", jpeg(), "Sunset #painting today");
        String mia = server.getState().addUser("mia.tags@example.com", "secret1", "Mia", "FEMALE");
        server.getState().follow(mia, leo);
        MainActivity main = signIn("mia.tags@example.com", "secret1");
        friendsTab(main);
        waitUntil("Leo's post", () -> shownIds(main).contains(tagged));
        TextView description = (TextView) rowOf(feedList(main), tagged).findViewById(R.id.description);
        // The hashtag in the description is a clickable span; the first span is clicked as a tap
        // on it would be.
        ClickableSpan[] tags = ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class);
        tags[0].onClick(description);
        // The hashtag's feed replaces the content screen and lists only the tagged post.
        waitUntil("the hashtag's feed", () -> main.getNavigationManager().getContentFragment() instanceof FeedFragment
                && main.getNavigationManager().getContentFragment() != null
                && shownIds(main).equals(java.util.Collections.singletonList(tagged)));

        // Opens the feed search through the activity's options menu.
        Shadows.shadowOf(main).clickMenuItem(Menu.FIRST + 1002);
        waitUntil("the feed search", () -> main.getNavigationManager().getContentFragment() instanceof FeedSearchFragment);
        View screen = main.getWindow().getDecorView();
        // The part "pain" of the tag has to find "#painting".
        type((EditText) shown(screen, R.id.search_edit_text), "pain");
        waitUntil("the tag found", () -> row(screen, "#painting") != null);
        ViewPager pager = views(main.getNavigationManager().getContentFragment().getView(), ViewPager.class).get(0);
        // Page 1 of the search pager is the people search, which finds the user by nickname.
        pager.setCurrentItem(1);
        type((EditText) shown(screen, R.id.search_edit_text), "leo_paints");
        waitUntil("the person found", () -> findRowContaining(screen, "leo_paints") != null);
        // Back on page 0, the tag search is typed again and has to find the tag again.
        pager.setCurrentItem(0);
        type((EditText) shown(screen, R.id.search_edit_text), "pain");
        waitUntil("the tag found again", () -> row(screen, "#painting") != null);
        // Tapping the found tag opens that tag's feed.
        tap(row(screen, "#painting"));
        waitUntil("the tag's feed", () -> main.getNavigationManager().getContentFragment() instanceof FeedFragment);
    }

    @Test
    public void backFromAHashtagFeedReturnsToTheFeedUnderIt() {
        server.getState().addUser("lev.back@example.com", "secret1", "Lev", "MALE");
        long tagged = server.getState().feed().addPost("lev.back@example.com", jpeg(), "Dusk #backtrack");
        MainActivity main = signIn("lev.back@example.com", "secret1");
        ownTab(main);
        waitUntil("the own post", () -> shownIds(main).contains(tagged));
        // Keeps the feed screen, so after Back it can be compared by identity.
        Fragment feed = main.getNavigationManager().getContentFragment();
        TextView description = (TextView) rowOf(feedList(main), tagged).findViewById(R.id.description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        waitUntil("the hashtag's feed", () -> main.getNavigationManager().getContentFragment() != feed);

        main.onBackPressed();
        // Back has to show the same feed fragment instance, not a new one.
        waitUntil("the feed under it", () -> main.getNavigationManager().getContentFragment() == feed);
        // Back must not close the main screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void theMainScreenShowsOnlyThePagesBar() {
        server.getState().addUser("una.bar@example.com", "secret1", "Una", "FEMALE");
        MainActivity main = signIn("una.bar@example.com", "secret1");
        Fragment page = pick(main, "Messages");
        // Collects every visible Toolbar in the window.
        List<android.support.v7.widget.Toolbar> bars = views(main.getWindow().getDecorView(), android.support.v7.widget.Toolbar.class);
        assertEquals(1, bars.size());
        // The one toolbar has to belong to the page's own view: finding its id in the page returns
        // that same view.
        assertTrue(page.getView().findViewById(bars.get(0).getId()) == bars.get(0));
    }

    @Test
    public void shareOwnPostHandsItOverToTheNetwork() throws Exception {
        server.getState().addUser("nia.share@example.com", "secret1", "Nia", "FEMALE");
        long post = server.getState().feed().addPost("nia.share@example.com", jpeg(), "Worth sharing");
        MainActivity main = signIn("nia.share@example.com", "secret1");
        ownTab(main);
        waitUntil("the own post", () -> shownIds(main).contains(post));
        shareTo(main, post, SocialNetworkType.FACEBOOK);
        Intent handOver = Shadows.shadowOf(main).getNextStartedActivity();
        // The share has to start an activity of the Facebook SDK, whose class names begin with
        // "com.facebook.".
        assertTrue(String.valueOf(handOver), handOver != null && handOver.getComponent().getClassName().startsWith("com.facebook."));
    }

    /**
     * Where the region offers VK and Odnoklassniki: the post's photo with its text goes to the user's
     * Odnoklassniki feed, and after the VK app signs the user in, VK's share dialog holds the post.
     */
    @Test
    public void shareToOdnoklassnikiAndVkHandsThePostOver() throws Exception {
        // Makes VK and Odnoklassniki available as share targets; the finally block puts the usual
        // list back.
        server.getState().setSocialTypes("VK", "FACEBOOK", "ODNOKLASSNIKI");
        try {
            server.getState().addUser("oda.share@example.com", "secret1", "Oda", "FEMALE");
            long post = server.getState().feed().addPost("oda.share@example.com", jpeg(), "Worth sharing");
            MainActivity main = signIn("oda.share@example.com", "secret1");
            ownTab(main);
            waitUntil("the own post", () -> shownIds(main).contains(post));
            // The Odnoklassniki sign-in completes as this account, so the share needs no sign-in
            // screen.
            SocialSignIn.signInAs("ok", "6401");
            shareTo(main, post, SocialNetworkType.ODNOKLASSNIKI);
            // The picture loader hands the loaded photo over a moment later.
            waitUntil("the topic on Odnoklassniki", () -> { pass(100); return !server.getState().ok().topics("6401").isEmpty(); });
            // Exactly one topic with one text: the post's text with "#myfriends" appended.
            assertEquals(Arrays.asList(Arrays.asList("Worth sharing #myfriends")), server.getState().ok().topics("6401"));

            // With the VK app installed, the share goes through the app's sign-in.
            DeviceVkApp.install();
            shareTo(main, post, SocialNetworkType.VK);
            // The share screen is built from the intent the share started, set up and then paused.
            ActivityController<VKShareActivity> vk = Robolectric.buildActivity(VKShareActivity.class,
                    Shadows.shadowOf(main).getNextStartedActivity()).setup().pause();
            // Access is granted while the screen is paused, and the screen is resumed after, so it
            // comes back from the VK app with the grant.
            DeviceVkApp.allowAccess(vk.get());
            vk.resume();
            // Idles 100 ms on each check while the share dialog is prepared.
            waitUntil("VK's share dialog", () -> { pass(100); return vk.get().getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG") != null; });
            DialogFragment dialog = (DialogFragment) vk.get().getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
            // The share dialog's visible texts have to hold the post's text with the hashtag
            // added.
            assertTrue(visibleTexts(dialog.getDialog()).toString(), visibleTexts(dialog.getDialog()).contains("Worth sharing #myfriends"));
        } finally {
            server.getState().setSocialTypes("FACEBOOK", "TWITTER", "GOOGLE", "INSTAGRAM");
        }
    }

    /** Shares the post in the feed on screen to the network in the share sheet. */
    private static void shareTo(MainActivity main, long post, SocialNetworkType network) throws Exception {
        // The installed app holds the permissions its manifest asks for.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // Opens the share sheet from the post's menu.
        pickPostAction(rowOf(feedList(main), post), PostActionsAdapter.PostActionItem.SHARE);
        // The share sheet is the newest dialog and a SocialShareDialog.
        waitUntil("the networks", () -> ShadowDialog.getLatestDialog() instanceof SocialShareDialog);
        View row = null;
        // Keeps the last TextView whose tag is the network's enum constant, compared by identity.
        for (TextView text : views(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class)) {
            row = text.getTag() == network ? text : row;
        }
        // The tap starts the share to that network; with no matching row, a null is tapped.
        tap(row);
    }
}
