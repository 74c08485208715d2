/*
 * Checks AlbumWithPhotoAdapter positions over a cursor. The first row is the albums row, the photo
 * rows follow, and the last position is a footer the adapter adds beyond the cursor's rows. A
 * MatrixCursor supplies the columns, and each row marks itself ALBUM or PHOTO in content_type.
 */
package gs.kama.myfriends.app.adapter.photo;

import android.database.MatrixCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Positions of a cursor adapter whose first row is a header and whose last is the loading footer
 * it adds itself: the albums row, the photos, the footer.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumWithPhotoAdapterTest {

    private static final String[] COLUMNS = {"_id", "photo_id", "storage_id", "total_photos_count", "content_type"};

    /**
     * JUnit makes a new test instance for each test, so each test gets its own adapter.
     */
    private final AlbumWithPhotoAdapter mAdapter =
            new AlbumWithPhotoAdapter(RuntimeEnvironment.getApplication(), "1001", null, null);

    @Test
    public void photosSitBetweenTheAlbumsRowAndTheFooter() {
        MatrixCursor rows = new MatrixCursor(COLUMNS);
        rows.addRow(new Object[]{7, 0, 0, 2, "ALBUM"});
        rows.addRow(new Object[]{1, 502, 9002, 1, "PHOTO"});
        rows.addRow(new Object[]{2, 501, 9001, 1, "PHOTO"});
        mAdapter.swapCursor(rows);

        // Three cursor rows plus the added footer give 4 positions.
        assertEquals(4, mAdapter.getItemCount());
        int albums = mAdapter.getItemViewType(0);
        int photo = mAdapter.getItemViewType(1);
        int footer = mAdapter.getItemViewType(3);
        assertEquals(photo, mAdapter.getItemViewType(2));
        assertNotEquals(albums, photo);
        assertNotEquals(footer, photo);
        // The last photo id comes from the last photo row (501), not from the largest id (502).
        assertEquals(501, mAdapter.getLastPhotoId());
        assertFalse(mAdapter.isEmpty());
    }

    @Test
    public void onlyTheFooterMeansEmpty() {
        // With an empty cursor only the footer is left: a count of 1, isEmpty true and a last
        // photo id of 0.
        mAdapter.swapCursor(new MatrixCursor(COLUMNS));
        assertEquals(1, mAdapter.getItemCount());
        assertTrue(mAdapter.isEmpty());
        assertEquals(0, mAdapter.getLastPhotoId());
    }
}
