package gs.kama.myfriends.app.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.blandware.android.atleap.AppContext;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.util.L;

import java.util.Locale;
import java.util.Map;

/**
 * Localization data and multi-language supporting
 *
 */
public class Localization {
    public static final String PREF_LANGUAGE = "prefLanguage";

    public static final String SIMPLIFIED_CHINESE = "zh-chs";
    public static final String TRADITIONAL_CHINESE = "zh-cht";

    private static final int CAPACITY = 2000;
    private static final char KEY_CHAR = '$';

    private final SparseArray<String> mHolder = new SparseArray<String>(CAPACITY);

    private static Locale sLocale;

    @JsonCreator
    public Localization(@JsonProperty("result") Result object) {
        // A missing result or empty message map leaves the holder empty, so every lookup falls
        // back to resources or the code itself.
        if (object != null) {
            if (object.messages != null && !object.messages.isEmpty()) {
                for (Map.Entry<String, String> entry : object.messages.entrySet()) {
                    // Entries are stored under the hash of "$" plus the code, not the string
                    // itself. Two codes whose prefixed forms share a hash keep only the entry put
                    // last.
                    mHolder.put(getKey(entry.getKey()), entry.getValue());
                }

                if (mHolder.size() > 0) {
                    Log.i(LocalizationStorage.TAG, "Localization loaded with phrases count: " + mHolder.size());
                } else {
                    Log.w(LocalizationStorage.TAG, "Localization is empty.");
                }
            }
        }
    }

    /**
     *
     * @return {@code true} if localization data is available
     */
    public static boolean isAvailable() {
        App app = (App) AppContext.getApplication();
        // Available only once the application exists and holds loaded localization data.
        return app != null && app.getLocalization() != null;
    }

    /**
     * Returns localized phrase by given code. Or the same code if not found.
     *
     * @param code code for locale phrase
     * @return localized phrase
     */
    public static String getString(CharSequence code) {
        String phrase;

        if (code != null) {
            phrase = code.toString();
            int lenght = phrase.length();
            // isKey reads the first character, so empty codes must be returned before any lookup.
            if (lenght != 0) {
                App app = (App) AppContext.getApplication();
                if (app != null) {

                    // getting localized phrase from localization data
                    Localization localization = app.getLocalization();
                    String s = null;
                    if (localization != null) {
                        s = localization.getStringByKey(phrase);
                    }
                    // phrase has not been found by code
                    if (s == null && isKey(phrase)) {
                        // trying to found this phrase between preset resources
                        phrase = phrase.substring(1);
                        int res = getStringResourceId(phrase);
                        if (res != 0) {
                            phrase = app.getString(res);
                            return phrase;
                        }
                        // With no matching resource, the code comes back without its '$', so
                        // "$title" shows as "title".
                        s = phrase;
                    }

                    return s != null ? s : phrase;
                }
            }
        } else {
            phrase = null;
        }

        return phrase;
    }

    /**
     * Returns language code taken from shared prefs or system locale. Else returns default value - "en".
     *
     * @return language code
     */
    public static String getLanguage() {
        String value = "en"; // by default language is English

        Context context = AppContext.getContext();
        if (context == null) {
            L.w("Cannot find current language, context is null");
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            // checking the language recorded in the shared preferences
            String language = pref.getString(PREF_LANGUAGE, null);

            // if no record that user select - then use of locale
            if (TextUtils.isEmpty(language)) {
                Resources resources = context.getResources();
                if (resources != null) {
                    Configuration configuration = resources.getConfiguration();
                    if (configuration != null) {
                        Locale locale = configuration.locale;
                        if (locale != null) {
                            if (locale.getLanguage().equalsIgnoreCase("zh")) {
                                // Chinese is narrowed to "zh-chs" or "zh-cht" because the language
                                // alone cannot tell the scripts apart.
                                language = getZhLanguage(locale);
                            } else {
                                language = locale.getLanguage();
                            }
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(language)) {
                value = language;
            }
        }

        return value;
    }

    private static String getZhLanguage(Locale locale) {
        // Only country "CN" gives simplified Chinese. Every other Chinese locale, including one
        // with no country, gives traditional.
        return locale.getCountry().equalsIgnoreCase("CN") ? SIMPLIFIED_CHINESE : TRADITIONAL_CHINESE;
    }

    /**
     * Records given current language to the shared prefs. As well as recreates underlying locale object.
     *
     * @param value language code
     */
    public static void setLanguage(String value) {
        Context context = AppContext.getContext();

        if (context == null) {
            L.w("Cannot set current language, context is null");
        } else {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

            pref.edit().putString(PREF_LANGUAGE, value).apply();

            // Replaces the cached locale so that getLocale reflects the new choice without reading
            // the prefs again.
            sLocale = new Locale(value);
        }
    }

    /**
     * Returns locale object - entry point for this class. Gets language using {@link #getLanguage()} and
     * creates locale object.
     *
     * @return locale object
     */
    public static Locale getLocale() {
        // Built once and then cached. Later changes come in only through setLanguage, not through
        // a new system locale.
        if (sLocale == null) {
            sLocale = new Locale(getLanguage());
        }

        return sLocale;
    }

    private static boolean isKey(String key) {
        return key.charAt(0) == KEY_CHAR;
    }

    private static int getStringResourceId(String s) {
        Context context = AppContext.getContext();
        Resources resources = context.getResources();
        int res;
        try {
            // getIdentifier returns 0 when no resource has this name, and the caller treats 0 as
            // not found.
            res = resources.getIdentifier(s, "string", context.getPackageName());
        } catch (Exception e) {
            res = 0;
            L.e("Cannot find res id for string key: " + s, e);
        }

        return res;
    }

    private String getStringByKey(String key) {
        // Looks up by the hash of the whole code, '$' included, which matches what getKey stored.
        // A code without the '$' prefix is not looked up and comes back unchanged.
        return isKey(key) ? mHolder.get(key.hashCode()) : key;
    }

    private int getKey(String value) {
        value = makeKeyByCode(value);

        return value.hashCode();
    }

    public static String makeKeyByCode(String code) {
        // Gives the '$'-prefixed form that getString recognises as a lookup key.
        return String.format("%s%s", KEY_CHAR, code);
    }

// ----------------------------------------------------------------------------------------------------------------
// MAPPING CLASSES

    public static class Result {
        @JsonProperty("messages")
        public Map<String, String> messages;

        private Result() {}
    }
}
