/*
 * Checks the server rules the people screens build on, using the app's own request classes sent
 * from a signed-in activity through run. A query for FEMALE users aged 30 to 40 in the city zone
 * must find only matching users. A snapshot id from a first page keeps later pages in one result
 * set. Follow and unfollow change the follow flag and the follower and friend counts seen through
 * ProfileRequest and FriendsRequest. Moving a photo into the personal album and deleting it change
 * the per-album photo counts.
 */
package gs.kama.myfriends.app.people;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.profile.Gender;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.api.model.search.SearchResult;
import gs.kama.myfriends.app.api.network.request.photo.PhotoAlbumAddRequest;
import gs.kama.myfriends.app.api.network.request.photo.PhotoDeleteRequest;
import gs.kama.myfriends.app.api.network.request.photo.SelfAlbumsRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.search.SearchRequest;
import gs.kama.myfriends.app.api.network.request.subscription.FollowRequest;
import gs.kama.myfriends.app.api.network.request.subscription.FriendsRequest;
import gs.kama.myfriends.app.api.network.request.subscription.UnfollowRequest;
import gs.kama.myfriends.app.api.network.service.body.PhotoChangeAlbumBody;
import gs.kama.myfriends.app.api.network.service.body.SearchBody;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import stubs.server.State;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the people jobs rest on: the search query the app builds and what the stand-in finds
 * for it, follow state and counts, photo counts per album.
 */
public class PeopleRulesTest extends PeopleTest {

    @Test
    public void searchQuerySendsGenderAndAgeRangeAndPagesBySnapshot() {
        State state = server.getState();
        state.addUser("ru.search@example.com", "secret1", "Rula", "MALE");
        state.addUser("ru.search.a@example.com", "secret1", "Ruleann", "FEMALE");
        state.addUser("ru.search.b@example.com", "secret1", "Rulebob", "MALE");
        // Rulecat is female, but her set birth date puts her outside the 30 to 40 range, so only
        // her age rules her out. Rulebob is ruled out by gender alone.
        state.setBirthDate(state.addUser("ru.search.c@example.com", "secret1", "Rulecat", "FEMALE"), "1960-01-01");
        MainActivity main = signIn("ru.search@example.com", "secret1");

        SearchBody.SearchQuery query = new SearchBody.SearchQuery.Builder()
                .withAgeFrom(30).withAgeTo(40).withSex(Gender.FEMALE).withNearestSearch(true).build();
        query.setZone(SearchBody.SearchZone.CITY);
        query.setFrom(0);
        // A limit of 1000 takes every match in one page, so the name checks below see the whole
        // result.
        query.setLimit(1000);
        List<String> names = names(run(main, new SearchRequest(query)));
        assertTrue(names.contains("Ruleann"));
        assertFalse(names.contains("Rulebob"));
        assertFalse(names.contains("Rulecat"));

        // The next page of the same snapshot goes on after the first one.
        query.setLimit(1);
        // With a limit of 1 the first page holds exactly one name. The second request reuses its
        // snapshot id from offset 1, so it must keep that snapshot and not repeat the name.
        SearchResult first = run(main, new SearchRequest(query));
        query.setSnapshotId(first.getSnapshotId());
        query.setFrom(1);
        SearchResult second = run(main, new SearchRequest(query));
        assertEquals(first.getSnapshotId(), second.getSnapshotId());
        assertEquals(1, names(first).size());
        assertFalse(names(second).contains(names(first).get(0)));
    }

    @Test
    public void followingSetsTheStateAndCountsAndAFollowBackMakesFriends() {
        State state = server.getState();
        String me = state.addUser("ru.follow@example.com", "secret1", "Rufa", "FEMALE");
        String bob = state.addUser("ru.follow.b@example.com", "secret1", "Rufbob", "MALE");
        MainActivity main = signIn("ru.follow@example.com", "secret1");

        // After Rufa follows Rufbob, his profile shows her follow, one follower and no friends,
        // because he does not follow back.
        assertTrue(run(main, new FollowRequest(bob)));
        ProfileWrapper seen = run(main, new ProfileRequest(bob));
        assertTrue(seen.getSubscriptionProfileInfo().isFollow());
        assertEquals(1, seen.getSubscriptionProfileInfo().getFollowersCount());
        assertEquals(0, seen.getSubscriptionProfileInfo().getFriendsCount());

        // Rufbob following back on the server makes the pair mutual, so his friends count becomes
        // 1 and her friends list starts with him.
        state.follow(bob, me);
        assertEquals(1, run(main, new ProfileRequest(bob)).getSubscriptionProfileInfo().getFriendsCount());
        assertEquals(bob, run(main, new FriendsRequest(me)).get(0).getProfile().getId());

        // Unfollowing breaks the pair from her side: the flag clears, his friends count returns to
        // 0 and her friends list is empty.
        assertTrue(run(main, new UnfollowRequest(bob)));
        seen = run(main, new ProfileRequest(bob));
        assertFalse(seen.getSubscriptionProfileInfo().isFollow());
        assertEquals(0, seen.getSubscriptionProfileInfo().getFriendsCount());
        assertTrue(run(main, new FriendsRequest(me)).isEmpty());
    }

    @Test
    public void movingAndDeletingPhotosChangesTheAlbumCounts() throws Exception {
        State state = server.getState();
        state.addUser("ru.photos@example.com", "secret1", "Rupa", "FEMALE");
        // Both posts carry a picture, but only the first post's photo id is needed, and photoOf
        // finds it.
        long first = state.feed().addPost("ru.photos@example.com", jpeg(), "one");
        state.feed().addPost("ru.photos@example.com", jpeg(), "two");
        MainActivity main = signIn("ru.photos@example.com", "secret1");
        long photo = photoOf(main, first);

        // Each entry reads album id=photo count, in the server's order. Moving the photo into
        // PERSONAL_PHOTO raises album 1 from 0 to 1 and lowers album 4 from 2 to 1. Deleting it
        // then brings album 1 back to 0 and album 3 from 2 to 1.
        assertEquals("[1=0, 3=2, 4=2]", counts(run(main, new SelfAlbumsRequest())));
        assertTrue(run(main, new PhotoAlbumAddRequest(Album.AlbumType.PERSONAL_PHOTO.getId(), new PhotoChangeAlbumBody.Values().add(photo))));
        assertEquals("[1=1, 3=2, 4=1]", counts(run(main, new SelfAlbumsRequest())));
        assertTrue(run(main, new PhotoDeleteRequest(photo)));
        assertEquals("[1=0, 3=1, 4=1]", counts(run(main, new SelfAlbumsRequest())));
    }

    /** The id of the photo of the post: the one photo whose album list names the post. */
    private static long photoOf(MainActivity main, long postId) {
        // Scans every own photo for the one whose action id equals the post id. If none matches,
        // the AssertionError below fails the test with that post id.
        for (gs.kama.myfriends.app.api.model.Photo photo : run(main, new gs.kama.myfriends.app.api.network.request.photo.SelfPhotosRequest())) {
            if (photo.getActionId() == postId) {
                return photo.getId();
            }
        }
        throw new AssertionError("No photo of post " + postId);
    }

    /**
     * List.toString keeps the albums' order, so the expected strings also check the order the
     * server returns them in.
     */
    private static String counts(Album.List albums) {
        List<String> counts = new ArrayList<>();
        for (Album album : albums) {
            counts.add(album.getId() + "=" + album.getPhotosCount());
        }
        return counts.toString();
    }

    private static List<String> names(SearchResult result) {
        List<String> names = new ArrayList<>();
        for (SearchResult.SearchItem item : result.getSearchItems()) {
            names.add(item.getProfile().getName());
        }
        return names;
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
