/*
 * Keeps one process-wide disk LRU cache of photos, keyed "photo_" plus the photo id. It lives in a
 * "photos" subfolder of the external cache directory, or of the internal one when no external
 * directory exists. newInstance must be called before get or put; until then both log a warning
 * and return null or false. If opening fails, the cache stays null, and each later get or put
 * retries the open through the application context. put streams an Okio source into the entry's
 * single value and commits only when the whole copy finishes.
 */
package gs.kama.myfriends.app.cache;

import android.content.Context;
import android.support.annotation.Nullable;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.util.L;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import org.apache.commons.io.IOUtils;

/**
 * Helper fo put/get files to/from cache.
 */
public class PhotoCache {
    private static final String KEY = "photo_";
    /**
     * volatile so an instance created on one thread is visible to threads calling get or put.
     */
    private static volatile PhotoCache sInstance;

    public static PhotoCache newInstance(Context context) {
        // The previous instance is closed first so its cache is released before a new one opens
        // the same directory.
        if (sInstance != null) {
            close();
        }
        sInstance = new PhotoCache(context);
        return sInstance;
    }

    public static void close() {
        // An instance whose cache never opened is left in place here, since sInstance is cleared
        // only inside this branch.
        if (sInstance != null && sInstance.cache != null) {
            try {
                sInstance.cache.close();
            } catch (IOException e) {
                // nothing
            }
            sInstance = null;
        }
    }

    /**
     * Get saved file or null.
     * @param photoId key for cache
     * @return a {@link File}, or null.
     */
    @Nullable
    public static File get(long photoId) {
        File file = null;
        if (sInstance == null) {
            L.w("Cannot get cache, you need create it first.");
        } else if (!sInstance.tryOpen()) {
            L.w("Cannot get cache, cache dir is not opened.");
        } else {
            try {
                final DiskLruCache.Snapshot snapshot = sInstance.cache.get(KEY + photoId);
                if (snapshot != null) {
                    // Index 0 is the only value, because the cache is opened with one value per
                    // entry.
                    file = snapshot.getFile(0);
                }
            } catch (IOException e) {
                L.e("Cannot read cached file.", e);
            }
        }
        return file;
    }

    public static boolean put(long photoId, BufferedSource source) {
        boolean ok = false;
        if (sInstance == null) {
            L.w("Cannot put cache, you need create it first.");
        } else if (!sInstance.tryOpen()) {
            L.w("Cannot put cache, cache dir is not opened.");
        } else {
            try {
                final DiskLruCache.Editor editor = sInstance.cache.edit(KEY + photoId);
                // A null editor means nothing is written and put returns false.
                if (editor != null) {
                    putBuffered(editor, source);
                    // putBuffered catches write errors and aborts the edit, so true means an
                    // editor was obtained, not necessarily that the entry was committed.
                    ok = true;
                }
            } catch (NullPointerException | IOException e) {
                L.e("Cannot save content to cache.", e);
            }
        }
        return ok;
    }

    private static void putBuffered(DiskLruCache.Editor editor, BufferedSource source) throws IOException {
        boolean completeWrite = false;
        OutputStream out = null;
        BufferedSink sink = null;
        try {
            out = editor.newOutputStream(0);
            sink = Okio.buffer(Okio.sink(out));
            sink.writeAll(source);
            completeWrite = true;
        } catch (Exception ex) {
          L.e("Cant put buffered.", ex);
        } finally {
            // The sink is closed first so its buffered bytes are flushed into the stream before
            // the edit is committed or aborted. The editor is always released in the finally
            // block.
            IOUtils.closeQuietly(sink);
            IOUtils.closeQuietly(out);
            if (completeWrite) {
                editor.commit();
            } else {
                editor.abort();
            }
        }
    }

    private DiskLruCache cache;

    private PhotoCache(Context context) {
        this.cache = open(context);
    }

    private boolean tryOpen() {
        if (cache == null) {
            // Retries the open lazily with the application context when the constructor's attempt
            // returned null.
            cache = open(App.getAppContext());
        }
        return cache != null;
    }

    @Nullable
    private DiskLruCache open(Context context) {
        DiskLruCache cache = null;
        try {
            File dir = createCacheDirectory(context);
            if (dir == null) {
                L.w("Cannot create cache folder. Cache will disable.");
            } else {
                L.i("Cache dir for photos: " + dir);
                // The size limit is 200 * 1024 * 1024 = 209,715,200 bytes, with app version 1 and
                // one value per key.
                cache = DiskLruCache.open(dir, 1, 1, 200 * 1024 * 1024, 10_000);
            }
        } catch (IOException e) {
            L.w("Cannot open cache folder. Cache will disable.", e);
        }
        return cache;
    }

    @Nullable
    private File createCacheDirectory(Context context) {
        // Prefers external storage and falls back to internal; null is returned only when neither
        // directory is available.
        File cache = context.getExternalCacheDir();
        if (cache == null) {
            L.w("Cannot find external cache dir, force use internal cache.");
            cache = context.getCacheDir();
        }
        if (cache == null) {
            L.w("Cannot find cache dir.");
            return null;
        }

        cache = new File(cache, "photos");
        // Checking exists first means mkdirs runs only when the folder is missing, so an existing
        // folder is not taken for a failed creation.
        if (!cache.exists() && !cache.mkdirs()) {
            L.w("Cannot create cache subfolder.");
            cache = null;
        }
        return cache;
    }
}
