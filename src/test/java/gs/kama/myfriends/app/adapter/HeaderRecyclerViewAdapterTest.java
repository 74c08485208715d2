/*
 * Checks how SearchResultAdapter places a header row before its items and a loading footer row
 * after them. setUp builds an adapter with a city header and a footer, then hides the footer. Each
 * test adds items parsed from JSON by the app's own mapper, then reads positions, view types and
 * the observer callbacks the adapter fires. In every case checked, the hidden footer still takes a
 * row, so n items give n + 2 positions.
 */
package gs.kama.myfriends.app.adapter;

import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import gs.kama.myfriends.app.api.model.search.SearchResult;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.model.CityHeader;
import gs.kama.myfriends.app.model.FooterLoading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Adapter positions of a list with a header row first and a loading footer row last, as the
 * search results show them.
 */
@RunWith(RobolectricTestRunner.class)
public class HeaderRecyclerViewAdapterTest {

    /**
     * Set anew by setUp, so no test sees another's items or observers.
     */
    private SearchResultAdapter mAdapter;

    @Before
    public void setUp() {
        mAdapter = new SearchResultAdapter(RuntimeEnvironment.getApplication(), null);
        mAdapter.setHeader(new CityHeader());
        mAdapter.setFooter(new FooterLoading());
        // The footer starts hidden so the second test can show that showing it flips the flag but
        // leaves the count as it was.
        mAdapter.hideFooter();
    }

    /**
     * Builds a JSON array of search items whose id and name are both the given string, each with
     * one photo, and reads it through the mapper NetworkService uses, so the items pass through
     * the models' real Jackson mapping.
     */
    private static List<SearchResult.SearchItem> items(String... names) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            // A comma goes in only once something follows the opening bracket: for the first name
            // the builder holds just "[" (length 1), so no comma; from the second name on, the
            // length is above 1.
            json.append(json.length() > 1 ? "," : "").append("{\"profileInfo\":{\"id\":\"").append(name)
                    .append("\",\"name\":\"").append(name).append("\"},\"photosCount\":1}");
        }
        return NetworkService.createDefaultObjectMapper().readValue(json.append("]").toString(),
                new TypeReference<List<SearchResult.SearchItem>>() {
                });
    }

    @Test
    public void itemsSitBetweenTheHeaderAndTheFooter() throws Exception {
        mAdapter.addItems(items("ann", "bo"));

        // Two items plus the header row and the footer row make 4 positions.
        assertEquals(4, mAdapter.getItemCount());
        assertEquals(HeaderRecyclerViewAdapter.TYPE_HEADER, mAdapter.getItemViewType(0));
        assertEquals("ann", mAdapter.getItem(1).getProfile().getName());
        assertEquals("bo", mAdapter.getItem(2).getProfile().getName());
        assertEquals(HeaderRecyclerViewAdapter.TYPE_FOOTER, mAdapter.getItemViewType(3));
        // getItem gives null for the header and footer positions, here 0 and 3.
        assertNull(mAdapter.getItem(0));
        assertNull(mAdapter.getItem(3));
    }

    @Test
    public void hiddenFooterKeepsItsRowAndShowingItRedrawsOnlyThatRow() throws Exception {
        mAdapter.addItems(items("ann"));
        final List<Integer> changed = new ArrayList<>();
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart);
            }
        });

        assertFalse(mAdapter.isShowFooter());
        // Even hidden, the footer is counted: one item plus header and footer is 3, and showing it
        // keeps 3.
        assertEquals(3, mAdapter.getItemCount());
        mAdapter.showFooter();
        assertTrue(mAdapter.isShowFooter());
        assertEquals(3, mAdapter.getItemCount());
        // Header at 0 and item at 1 put the footer at 2, the only row reported changed.
        assertEquals(2, (int) changed.get(0));
    }

    @Test
    public void addedItemsAreAnnouncedAtTheirAdapterPositions() throws Exception {
        mAdapter.addItems(items("ann", "bo"));
        final List<Integer> inserted = new ArrayList<>();
        mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted.add(positionStart);
            }
        });

        mAdapter.addItems(items("cy"));

        assertEquals("cy", mAdapter.getItem(3).getProfile().getName());
        // The first two items sit at positions 1 and 2, so the new one is announced at 3: its list
        // index 2 plus one for the header.
        assertEquals(3, (int) inserted.get(0));
    }
}
