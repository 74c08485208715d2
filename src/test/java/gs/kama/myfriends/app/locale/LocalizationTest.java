/*
 * Checks how downloaded localizations are stored per language and version, and how string lookups
 * resolve. Saving parses a JSON answer whose result holds a messages map. An error answer instead
 * throws LanguageNotSupportedException and leaves nothing on disk. Once a localization is set on
 * the App, Localization.getString resolves keys marked by a leading dollar sign. A key missing
 * from the messages falls back to the app resources, then to the key without the sign, and text
 * without the sign comes back as given.
 */
package gs.kama.myfriends.app.locale;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.exception.LanguageNotSupportedException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/**
 * Downloaded localizations on disk and the lookups that every localized view makes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalizationTest {

    /**
     * Single quotes are turned into double quotes before UTF-8 encoding, so the tests can write
     * JSON inline; no message text here may contain an apostrophe.
     */
    private static InputStream body(String json) {
        return new ByteArrayInputStream(json.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void savedLocalizationLoadsByVersionAndAsTheNewest() throws Exception {
        // Language "xx" version "3" is saved, then loaded by its exact version and, through the
        // one-argument load, as the newest saved version.
        LocalizationStorage.save(body("{'result':{'messages':{'greeting':'Hello'}}}"), "xx", "3");

        ((App) RuntimeEnvironment.getApplication()).setLocalization(LocalizationStorage.load("xx", "3"));
        // "$greeting" resolves to the messages entry "greeting"; the dollar sign marks a lookup.
        assertEquals("Hello", Localization.getString("$greeting"));
        assertNotNull(LocalizationStorage.load("xx"));
    }

    @Test
    public void notSupportedAnswerIsRejectedAndNotStored() {
        // The result is null and the errors name localeLanguageNotSupportedError, so save must
        // throw before writing: neither version "1" nor any version of "yy" may exist afterwards.
        try {
            LocalizationStorage.save(body("{'result':null,'errors':[{'code':400,'message':'localeLanguage"
                    + "NotSupportedError'}]}"), "yy", "1");
            fail("An error answer was taken for a localization");
        } catch (LanguageNotSupportedException expected) {
            assertFalse(LocalizationStorage.isExists("yy", "1"));
            assertNull(LocalizationStorage.load("yy"));
        }
    }

    @Test
    public void removeLegacyDropsEverySavedVersion() throws Exception {
        // Two versions of "zz" are saved so that removeLegacy must drop both; had one been left,
        // load("zz") would return it.
        LocalizationStorage.save(body("{'result':{'messages':{'a':'1'}}}"), "zz", "1");
        LocalizationStorage.save(body("{'result':{'messages':{'a':'2'}}}"), "zz", "2");
        LocalizationStorage.removeLegacy("zz");
        assertNull(LocalizationStorage.load("zz"));
    }

    /**
     * Only "other" is in the messages, so "$app_name" is taken from the app resources
     * ("MyFriends"), and "$no.such.key", found nowhere, yields the key without its dollar sign.
     */
    @Test
    public void missingKeysFallBackToResourcesThenToTheBareKey() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).setLocalization(new ObjectMapper().readValue(
                "{\"result\":{\"messages\":{\"other\":\"Other\"}}}", Localization.class));
        assertEquals("MyFriends", Localization.getString("$app_name"));
        assertEquals("no.such.key", Localization.getString("$no.such.key"));
        assertEquals("Plain text", Localization.getString("Plain text"));
    }
}
