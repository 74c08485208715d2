package gs.kama.myfriends.app.locale;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.blandware.android.atleap.AppContext;
import com.fasterxml.jackson.databind.ObjectMapper;

import gs.kama.myfriends.app.api.exception.LanguageNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Stores downloaded localization JSON under <filesDir>/lang/<lang>/<version>.json. For example,
 * lang "en" with version "3" maps to .../lang/en/3.json.
 */
public abstract class LocalizationStorage {
    public static final String TAG = LocalizationStorage.class.getSimpleName();

    private static final String DIR = "/lang/";
    private static final String EXTENSION = ".json";

    /**
     * True when the language directory exists, even if it holds no files.
     */
    public static boolean isExists(String lang) {
        File locale = getLocalizationDir(lang);
        return locale.exists();
    }

    public static boolean isExists(String lang, String version) {
        File locale = getLocalizationFile(lang, version);
        return locale.exists();
    }

    /**
     * Save localization file under the given language and version.
     *
     * @param in      Localized file input stream <i>{@link InputStream}</i>
     * @param lang    Language code <i>{@link String}</i>
     * @param version Version of a new file
     * @return True if saved successful
     */
    public static boolean save(InputStream in, String lang, String version) throws LanguageNotSupportedException {
        // The directory must exist before the write, or writeStringToFile fails for a first-time
        // language.
        File dir = getLocalizationDir(lang);
        dir.mkdirs();

        File file = getLocalizationFile(lang, version);
        try {
            // The whole stream is read into memory so it can be checked before anything touches
            // disk.
            String content = IOUtils.toString(in);
            // A body containing this marker is an error reply, not a localization. It is rejected
            // before writing, so no file is created for it. The finally block still closes the
            // stream.
            if (!TextUtils.isEmpty(content) && content.contains("localeLanguageNotSupportedError")) {
                throw new LanguageNotSupportedException();
            }

            FileUtils.writeStringToFile(file, content);
        } catch (IOException e) {
            Log.e(TAG, "Cannot save localization file.", e);
            // Read or write failures are logged and reported as false, not thrown.
            return false;
        } finally {
            IOUtils.closeQuietly(in);
        }
        Log.i(TAG, "Localization saved to file: " + file);
        return true;
    }

    /**
     * Retrieve the latest localization file saved in a directory.
     * NB: This method blocks.
     *
     * @param lang <i>{@link String}</i> language code
     * @return Returns <i>{@link Localization}</i> instance if file exists, null in other case.
     */
    public static Localization load(String lang) {
        return load(lang, null);
    }

    /**
     * Retrieve the file saved in a directory with a specified version.
     * NB: This method blocks.
     *
     * @param lang    <i>{@link String}</i> language code
     * @param version version of a file
     * @return Returns <i>{@link Localization}</i> instance if file exists, null in other case.
     */
    public static Localization load(String lang, String version) {
        File file;
        // A null or empty version means the newest file in the language directory, whatever its
        // name or extension.
        if (TextUtils.isEmpty(version)) {
            file = getLatestFileFromDir(getLocalizationDir(lang));
        } else {
            file = getLocalizationFile(lang, version);
        }
        Localization localization = null;
        if (file != null && file.exists()) {
            ObjectMapper mapper = new ObjectMapper();
            try {
                Log.v(TAG, "Loading localization from file: " + file);
                // Returns null when parsing fails, the same as when the file is missing.
                localization = mapper.readValue(file, Localization.class);
            } catch (IOException e) {
                Log.e(TAG, "Cannot load localization file.", e);
            }
        } else {
            Log.w(TAG, String.format("Localization '%s' not found.", lang));
        }
        return localization;
    }

    /**
     * Returns null if the directory is missing, is not a directory, or is empty. Ties in
     * lastModified keep the earlier entry in listing order, because the comparison is strict.
     */
    private static File getLatestFileFromDir(File dir) {
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        File lastModifiedFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                lastModifiedFile = files[i];
            }
        }
        return lastModifiedFile;
    }


    /**
     * Removes all previously saved translation files for the given language.
     *
     * @param lang Language code
     */
    public static void removeLegacy(String lang) {
        // Deletes every entry in the directory, including the newest file, so load(lang) returns
        // null until a new save.
        File localeDir = getLocalizationDir(lang);
        File[] files = localeDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    private static File getLocalizationFile(String lang, String version) {
        // File drops the directory's trailing slash, so the added "/" gives a single separator.
        return new File(getLocalizationDir(lang) + "/" + version + EXTENSION);
    }

    private static File getLocalizationDir(String lang) {
        Context context = AppContext.getContext();
        return new File(context.getFilesDir() + DIR + lang + "/");
    }
}
