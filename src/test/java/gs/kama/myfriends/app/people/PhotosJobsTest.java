package gs.kama.myfriends.app.people;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.albums.AlbumFragment;
import gs.kama.myfriends.app.ui.fragment.albums.AlbumsWithPhotoListFragment;
import gs.kama.myfriends.app.ui.fragment.albums.PhotoDetailsListFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import stubs.server.State;

import static org.junit.Assert.assertTrue;

/**
 * Photos and albums of the own profile: the album list with the stand-in's counts, an album's
 * photos and a photo's details.
 */
public class PhotosJobsTest extends PeopleTest {

    @Test
    public void photosTabListsTheAlbumsAndAnAlbumOpensItsPhotos() throws Exception {
        State state = server.getState();
        String me = state.addUser("ph.albums@example.com", "secret1", "Pia", "FEMALE");
        state.feed().addPost("ph.albums@example.com", jpeg(), "first");
        state.feed().addPost("ph.albums@example.com", jpeg(), "second");
        state.addPhoto(me, 0, true);
        MainActivity main = signIn("ph.albums@example.com", "secret1");

        final ProfileFragment profile = open(main, NavigationItem.NavigationItemId.Profile, ProfileFragment.class);
        waitUntil("the profile", () -> profile.getView() != null);
        profile.switchToPage(1);
        waitUntil("the photos tab", () -> fragment(profile) != null && shows(fragment(profile).getView(), "Personal photos"));
        assertTrue(texts(fragment(profile).getView()).containsAll(Arrays.asList("Personal photos", "1", "All photos 3")));

        // The personal album holds the one personal photo; it opens in the photo details.
        fragment(profile).getView().findViewById(R.id.image_view).performClick();
        final AlbumFragment album = page(AlbumFragment.class);
        final RecyclerView grid = (RecyclerView) album.getView().findViewById(R.id.recycler_view);
        waitUntil("the album's photo", () -> grid.getChildCount() >= 1);
        tapFirst(grid);
        page(PhotoDetailsListFragment.class);
    }

    /** Taps the first photo of the grid (its image takes the clicks). */
    private static void tapFirst(RecyclerView grid) {
        View item = grid.getChildAt(0);
        View image = item.findViewById(R.id.image);
        (image != null && image.hasOnClickListeners() ? image : item).performClick();
    }

    private static AlbumsWithPhotoListFragment fragment(ProfileFragment profile) {
        for (android.support.v4.app.Fragment fragment : profile.getChildFragmentManager().getFragments()) {
            if (fragment instanceof AlbumsWithPhotoListFragment && fragment.getView() != null) {
                return (AlbumsWithPhotoListFragment) fragment;
            }
        }
        return null;
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
