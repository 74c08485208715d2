/*
 * Drives the own profile's photos tab against posts and photos put on the test server. It covers
 * the album list with its counts and an album's grid opening photo details. It also covers the
 * details menu actions (like, make personal, make avatar, delete) and a camera photo posted from
 * inside an album. Each test opens Profile, switches its pager to page 1, and finds the
 * AlbumsWithPhotoListFragment among the profile's children with the fragment helper. Server
 * effects are read from State, and screen effects are polled with waitUntil, waitForTexts and
 * page.
 */
package gs.kama.myfriends.app.people;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import gs.kama.myfriends.app.DeviceGallery;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.PostActionsAdapter;
import gs.kama.myfriends.app.feed.FeedJobsTest;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.activity.post.CameraActivity;
import gs.kama.myfriends.app.ui.activity.post.NewPostActivity;
import gs.kama.myfriends.app.ui.fragment.albums.AlbumFragment;
import gs.kama.myfriends.app.ui.fragment.albums.AlbumsWithPhotoListFragment;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.view.LikeTextView;
import gs.kama.myfriends.app.util.NavigationManager;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Photos and albums of the own profile: the album list with the stand-in's counts, an album's
 * photos and a photo's details with the actions of its menu, and a photo taken into an album.
 */
public class PhotosJobsTest extends PeopleTest {

    @Test
    public void photosTabListsTheAlbumsAndAnAlbumOpensItsPhotos() throws Exception {
        State state = server.getState();
        String me = state.addUser("ph.albums@example.com", "secret1", "Pia", "FEMALE");
        state.feed().addPost("ph.albums@example.com", jpeg(), "first");
        state.feed().addPost("ph.albums@example.com", jpeg(), "second");
        // Two post photos plus this added one make the tab expected to read "All photos 3", with a
        // personal album count of 1.
        state.addPhoto(me, 0, true);
        MainActivity main = signIn("ph.albums@example.com", "secret1");

        final ProfileFragment profile = open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        waitUntil("the profile", () -> profile.getView() != null);
        // Page 1 of the profile pager is the photos tab, which is waited for by its "Personal
        // photos" label.
        profile.switchToPage(1);
        waitUntil("the photos tab", () -> fragment(profile) != null && shows(fragment(profile).getView(), "Personal photos"));
        // texts gives the strings shown, so containsAll checks the album label, its count and the
        // all-photos line together.
        assertTrue(texts(fragment(profile).getView()).containsAll(Arrays.asList("Personal photos", "1", "All photos 3")));

        // The personal album holds the one personal photo; it opens in the photo details.
        fragment(profile).getView().findViewById(R.id.image_view).performClick();
        final AlbumFragment album = page(AlbumFragment.class);
        final RecyclerView grid = (RecyclerView) album.getView().findViewById(R.id.recycler_view);
        // At least one grid child must exist before index 0 is tapped.
        waitUntil("the album's photo", () -> grid.getChildCount() >= 1);
        tapPhoto(grid, 0);
        page(PhotoDetailsListFragment.class);
    }

    @Test
    public void photoDetailsLikeMoveToPersonalMakeAvatarAndDelete() throws Exception {
        State state = server.getState();
        String me = state.addUser("ph.menu@example.com", "secret1", "Pam", "FEMALE");
        long post = state.feed().addPost("ph.menu@example.com", jpeg(), "at the lake");
        MainActivity main = signIn("ph.menu@example.com", "secret1");

        // The photo among all photos of the photos tab opens in the photo details.
        final ProfileFragment profile = open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        waitUntil("the profile", () -> profile.getView() != null);
        profile.switchToPage(1);
        waitUntil("the photos tab", () -> fragment(profile) != null);
        final RecyclerView grid = (RecyclerView) fragment(profile).getView().findViewById(R.id.recycler_view);
        // The photo tapped is the grid's second child, so the wait needs at least two children and
        // an image in that second one.
        waitUntil("the photo", () -> grid.getChildCount() >= 2 && grid.getChildAt(1).findViewById(R.id.image) != null);
        tapPhoto(grid, 1);
        final View details = page(PhotoDetailsListFragment.class).getView();
        final LikeTextView likes = (LikeTextView) details.findViewById(R.id.likes);
        // A non-null likeable means the post behind the photo has loaded, so the like below acts
        // on it.
        waitUntil("the photo's post", () -> likes.getLikeable() != null);
        tap(details.findViewById(R.id.pager));

        tap(likes);
        // The server keeps likes in the post's "likes" list by email, which the wait reads.
        waitUntil("the like on the server", () -> ((List<?>) state.feed().post(post).get("likes")).contains("ph.menu@example.com"));
        // Each action is picked through the feed tests' menu helper and confirmed on the server
        // before the next one, so no two actions overlap.
        FeedJobsTest.pickPostAction(details, PostActionsAdapter.PostActionItem.MAKE_PERSONAL);
        waitUntil("the photo in the personal album", () -> state.postsInAlbum(me, "PERSONAL_PHOTO").contains(post));
        FeedJobsTest.pickPostAction(details, PostActionsAdapter.PostActionItem.AVATAR);
        waitUntil("the avatar under moderation", () -> state.avatarCandidate("ph.menu@example.com") != null);
        FeedJobsTest.pickPostAction(details, PostActionsAdapter.PostActionItem.DELETE);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deleting the photo empties the FEED_PHOTO album, and the content fragment must stop
        // being the photo details.
        waitUntil("the photo deleted and its details closed", () -> state.postsInAlbum(me, "FEED_PHOTO").isEmpty()
                && !(NavigationManager.getInstance().getContentFragment() instanceof PhotoDetailsListFragment));
    }

    /**
     * The DeviceGallery.Lens shadow stands in for the camera used by the camera screen in this
     * test.
     */
    @Test
    @Config(shadows = DeviceGallery.Lens.class)
    public void aPhotoTakenInAnAlbumIsUploadedIntoIt() throws Exception {
        State state = server.getState();
        String me = state.addUser("ph.upload@example.com", "secret1", "Uma", "FEMALE");
        MainActivity main = signIn("ph.upload@example.com", "secret1");
        // The user allowed the camera and the storage earlier.
        Shadows.shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        final ProfileFragment profile = open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        waitUntil("the profile", () -> profile.getView() != null);
        profile.switchToPage(1);
        waitUntil("the photos tab", () -> fragment(profile) != null && shows(fragment(profile).getView(), "Personal photos"));
        // Opens the album the new photo must land in; the check below expects it in
        // PERSONAL_PHOTO.
        fragment(profile).getView().findViewById(R.id.image_view).performClick();
        final AlbumFragment album = page(AlbumFragment.class);
        tap(album.getView().findViewById(R.id.new_photo_button));

        // The camera screen shoots after its one-second countdown; the photo editor (another app)
        // keeps the picture as it is and hands it back.
        CameraActivity camera = next(main, CameraActivity.class);
        tap(camera.findViewById(R.id.shutter_button));
        // Two seconds cover the one-second countdown with time to spare.
        pass(2000);
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(camera).getNextStartedActivityForResult();
        // The editor's intent must carry an "output" extra. Answering it with RESULT_OK and an
        // empty Intent lets the flow go on to the new post screen.
        assertTrue("the photo editor", editor != null && editor.intent.hasExtra("output"));
        Shadows.shadowOf(camera).receiveResult(editor.intent, Activity.RESULT_OK, new Intent());
        // next waits for the new post screen started from the camera screen.
        NewPostActivity post = next(camera, NewPostActivity.class);
        ((EditText) post.findViewById(R.id.descriptionEditText)).setText("my new album photo");
        tap(post.findViewById(R.id.new_post_button));

        final RecyclerView grid = (RecyclerView) album.getView().findViewById(R.id.recycler_view);
        // Besides the one post in PERSONAL_PHOTO, the album grid must show two children, the first
        // holding an image.
        waitUntil("the photo in the album", () -> state.postsInAlbum(me, "PERSONAL_PHOTO").size() == 1
                && grid.getChildCount() == 2 && grid.getChildAt(0).findViewById(R.id.image) != null);
        // The stored post's text must be the description typed above.
        assertEquals("my new album photo", state.feed().post(state.postsInAlbum(me, "PERSONAL_PHOTO").get(0)).get("text"));
    }

    /** Taps the grid's photo at the child index (its image takes the clicks). */
    private static void tapPhoto(RecyclerView grid, int index) {
        // The image is clicked when it has its own listener; otherwise the whole item takes the
        // click.
        View item = grid.getChildAt(index);
        View image = item.findViewById(R.id.image);
        (image != null && image.hasOnClickListeners() ? image : item).performClick();
    }

    /**
     * Fragments without a view are skipped so callers can use the result's view at once. The
     * result is null until the photos tab is created and laid out.
     */
    private static AlbumsWithPhotoListFragment fragment(ProfileFragment profile) {
        for (android.support.v4.app.Fragment fragment : profile.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AlbumsWithPhotoListFragment && fragment.getView() != null) {
                return (AlbumsWithPhotoListFragment) fragment;
            }
        }
        return null;
    }

    /**
     * An 8 by 8 RGB image, black because nothing is drawn on it, is encoded as JPEG in memory to
     * serve as a post's picture bytes.
     */
    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
