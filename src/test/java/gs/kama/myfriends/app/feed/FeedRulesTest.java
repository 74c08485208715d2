/*
 * Checks three rules the feed relies on: how the hashtag text view turns reply and hashtag markers
 * into link spans, how the comments screen loads older comments ten per tap on its first row, and
 * the 1000-character limit on a trimmed comment, which decides whether send is enabled. The paging
 * test seeds a user, a post and 25 comments in the test server's State before signing in. It then
 * reaches the comments list through helpers shared with FeedJobsTest.
 */
package gs.kama.myfriends.app.feed;

import static gs.kama.myfriends.app.feed.FeedJobsTest.ids;
import static gs.kama.myfriends.app.feed.FeedJobsTest.jpeg;
import static gs.kama.myfriends.app.feed.FeedJobsTest.shownIds;
import static gs.kama.myfriends.app.feed.FeedJobsTest.shown;
import static gs.kama.myfriends.app.feed.FeedJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.view.HashTagsTextView;

/**
 * The rules the feed jobs rest on: hashtags and mentions in a text, the comment length limit,
 * and the "from" cursors of the comment pages.
 */
public class FeedRulesTest extends StandInTest {

    /** The spans a shown text gets: a hashtag and a mention become links, the rest stays text. */
    @Test
    public void hashtagsAndMentionsBecomeLinks() {
        HashTagsTextView view = new HashTagsTextView(RuntimeEnvironment.getApplication());
        // The reply marker shows only its name and the hashtag marker shows as #beach, as the next
        // assertion checks. In mail#not the # follows letters with no space, so it must stay plain
        // text.
        view.setText("${reply:1042:Ann Lee} look #sun_set, ${hashtag:beach} and mail#not");
        assertEquals("Ann Lee look #sun_set, #beach and mail#not", view.getText().toString());
        Spanned text = (Spanned) view.getText();
        List<String> links = new ArrayList<>();
        // Collects the covered text of every clickable span, so the checks depend on which
        // substrings are links and not on the order of the spans.
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
        }
        assertTrue(links.toString(), links.contains("Ann Lee") && links.contains("#sun_set") && links.contains("#beach"));
        assertFalse(links.toString(), links.contains("#not") || links.contains("mail#not"));
    }

    /**
     * A comment may hold 1000 characters after trimming; comment pages go back from the oldest
     * comment shown, ten at a time.
     */
    @Test
    public void commentLengthLimitAndPages() {
        server.getState().addUser("oli.rules@example.com", "secret1", "Oli", "MALE");
        long post = server.getState().feed().addPost("oli.rules@example.com", jpeg(), "Rules post");
        // 25 comments make two full pages of ten and a last page of five.
        for (int i = 1; i <= 25; i++) {
            server.getState().feed().comment("oli.rules@example.com", post, "Note " + i);
        }
        MainActivity main = signIn("oli.rules@example.com", "secret1");
        FeedJobsTest.ownTab(main);
        waitUntil("the post", () -> shownIds(main).contains(post));
        View root = FeedJobsTest.openComments(main, post);
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The list's first row is the post; then the comments, oldest first.
        waitUntil("the newest ten", () -> ids(list).size() == 1 + 10);
        // Each pass taps the more-comments view in row 0 and expects ten more comments, capped at
        // 25: page 2 expects 20 and page 3 expects min(25, 30) = 25.
        for (int page = 2; page <= 3; page++) {
            int expected = Math.min(25, page * 10);
            // Scrolling to the top lays out row 0, so its view holder and its more-comments view
            // can be found.
            list.scrollToPosition(0);
            waitUntil("the load-more row", () -> list.findViewHolderForAdapterPosition(0) != null);
            tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.more_comments_text_view));
            waitUntil("page " + page, () -> ids(list).size() == 1 + expected);
        }
        // Rows 1 to 25 are the comments, and they must already be in ascending id order. Older
        // pages must therefore have been added above the rows already shown.
        List<Long> comments = ids(list).subList(1, 26);
        List<Long> sorted = new ArrayList<>(comments);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, comments);

        // Keeps the last EditText whose id is the comment field, and stays null if none matches.
        EditText field = null;
        for (EditText edit : views(root, EditText.class)) {
            field = edit.getId() == R.id.comment ? edit : field;
        }
        // Two spaces, then 1000 letters. With two trailing spaces the text is 1004 characters raw
        // and 1000 after trimming, so send stays enabled. With one more letter instead, it trims
        // to 1001 and send is disabled.
        StringBuilder longest = new StringBuilder("  ");
        for (int i = 0; i < 1000; i++) {
            longest.append('a');
        }
        field.setText(longest + "  ");
        assertTrue(shown(root, R.id.send_button).isEnabled());
        field.setText(longest + "a");
        assertFalse(shown(root, R.id.send_button).isEnabled());
    }
}
