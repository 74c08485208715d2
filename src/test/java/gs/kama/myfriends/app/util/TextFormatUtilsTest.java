/*
 * Checks three TextFormatUtils helpers: plural form choice, the error text built from a localized
 * title, and capitalizing a leading character.
 */
package gs.kama.myfriends.app.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.locale.Localization;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The text rules the screens use: plural forms of counts, the loading-failed text and capitals.
 */
@RunWith(RobolectricTestRunner.class)
public class TextFormatUtilsTest {

    @Test
    public void pluralFormsFollowOneFewMany() {
        // The counts are grouped by expected form: 1, 21 and 101 take form 0; 2, 4 and 24 take
        // form 1; 0, 5 and the 11–14 and 111 cases take form 2, even though they end in 1 to 4.
        int[] counts = {1, 21, 101, 2, 4, 24, 0, 5, 11, 12, 14, 111, 25};
        int[] forms = new int[counts.length];
        for (int i = 0; i < counts.length; i++) {
            forms[i] = TextFormatUtils.getPlural(counts[i]);
        }
        assertArrayEquals(new int[]{0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 2, 2, 2}, forms);
    }

    @Test
    public void errorTextIsTheLocalizedBoldTitleAboveTheDescription() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).setLocalization(new ObjectMapper().readValue(
                "{\"result\":{\"messages\":{\"popup.loading.failed\":\"Loading failed\"}}}", Localization.class));

        // The title comes from the localization installed just above; the argument becomes the
        // second line.
        SpannableStringBuilder text = TextFormatUtils.getErrorText("No connection");

        assertEquals("Loading failed\nNo connection", text.toString());
        StyleSpan[] bold = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        // The bold span ends at 14, the title's length, so the newline and the description stay
        // plain, as the next check confirms.
        assertEquals("Loading failed".length(), text.getSpanEnd(bold[0]));
        assertEquals(0, text.getSpans("Loading failed\n".length(), text.length(), StyleSpan.class).length);
        // Exclusive on both sides, so text typed at either edge of the title does not become bold.
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, text.getSpanFlags(bold[0]));
    }

    @Test
    public void onlyALeadingLetterIsCapitalized() {
        assertEquals("Moscow", TextFormatUtils.capitalizeFirstChar("moscow"));
        // A leading character that is not a letter is left as it is, and nothing after it is
        // changed.
        assertEquals("#moscow", TextFormatUtils.capitalizeFirstChar("#moscow"));
        // An empty string comes back empty, without an exception.
        assertEquals("", TextFormatUtils.capitalizeFirstChar(""));
    }
}
