/*
 * Checks PhoneValidator through a helper that passes the text and whether it is empty. Numbers
 * written with a country code and valid for that country pass. A missing code, a short or long
 * number, or an empty field fails.
 */
package gs.kama.myfriends.app.ui.view.validation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The phone field takes full international numbers that are valid for their country.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneValidatorTest {

    private final PhoneValidator mValidator = new PhoneValidator("$validation.phone");

    private boolean valid(String text) {
        // The second argument tells the validator whether the field is empty; the empty case must
        // still come out invalid.
        return mValidator.isValid(text, text.isEmpty());
    }

    @Test
    public void internationalNumbersValidForTheirCountryPass() {
        assertTrue(valid("+1 650-253-0000"));
        assertTrue(valid("+44 20 7946 0958"));
    }

    @Test
    public void numbersWithoutCountryCodeOrOfWrongLengthFail() {
        assertFalse(valid("650 253 0000"));
        assertFalse(valid("+1 650 253"));
        // A correct prefix with too many digits fails, as does the short number above.
        assertFalse(valid("+44 20 7946 09581234"));
        assertFalse(valid(""));
    }
}
