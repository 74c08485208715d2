package gs.kama.myfriends.app.cache;

import com.squareup.okhttp.internal.io.FileSystem;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import okio.Okio;

/**
 * A disk cache of files with a size limit and a file count limit, made over okhttp's
 * {@link com.squareup.okhttp.internal.DiskLruCache} (which limits size only). Entries are plain
 * files that callers read directly through {@link Snapshot#getFile(int)}.
 */
public final class DiskLruCache implements Closeable {

    /** okhttp keeps value i of key k in the clean file "k.i" of the cache directory. */
    private static final String CLEAN_FILE_SUFFIX = ".0";

    private final com.squareup.okhttp.internal.DiskLruCache mCache;
    private final File mDirectory;
    private final int mMaxFileCount;
    private int mFileCount;

    private DiskLruCache(com.squareup.okhttp.internal.DiskLruCache cache, File directory, int maxFileCount) {
        mCache = cache;
        mDirectory = directory;
        mMaxFileCount = maxFileCount;
        mFileCount = countEntries();
    }

    /**
     * Opens the cache in the directory, creating it if needed.
     *
     * @param appVersion   version of the stored data; a change clears the cache
     * @param valueCount   number of files per key
     * @param maxSize      most bytes the cache holds
     * @param maxFileCount most entries the cache holds
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize, int maxFileCount)
            throws IOException {
        if (maxSize <= 0 || maxFileCount <= 0 || valueCount <= 0) {
            throw new IllegalArgumentException("maxSize, maxFileCount and valueCount must be positive");
        }
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Cannot create cache directory " + directory);
        }
        com.squareup.okhttp.internal.DiskLruCache cache = com.squareup.okhttp.internal.DiskLruCache.create(
                FileSystem.SYSTEM, directory, appVersion, valueCount, maxSize);
        cache.initialize();
        return new DiskLruCache(cache, directory, maxFileCount);
    }

    /**
     * Returns a snapshot of the entry for the key, or null when there is none (or it is being
     * written for the first time).
     */
    public Snapshot get(String key) throws IOException {
        com.squareup.okhttp.internal.DiskLruCache.Snapshot snapshot = mCache.get(key);
        if (snapshot == null) {
            return null;
        }
        // Only the entry's files are handed out, so the snapshot's open streams are closed now.
        snapshot.close();
        return new Snapshot(key);
    }

    /**
     * Returns an editor for the key, or null when another edit of it is in progress.
     */
    public Editor edit(String key) throws IOException {
        com.squareup.okhttp.internal.DiskLruCache.Editor editor = mCache.edit(key);
        return editor == null ? null : new Editor(key, editor);
    }

    @Override
    public void close() throws IOException {
        mCache.close();
    }

    private int countEntries() {
        String[] names = mDirectory.list();
        int count = 0;
        if (names != null) {
            for (String name : names) {
                if (name.endsWith(CLEAN_FILE_SUFFIX)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Drops the least recently used entries while there are more than maxFileCount.
     */
    private synchronized void trimToFileCount() throws IOException {
        if (mFileCount <= mMaxFileCount) {
            return;
        }
        // Entries evicted for size are not counted down, so count again before removing any.
        mFileCount = countEntries();
        Iterator<com.squareup.okhttp.internal.DiskLruCache.Snapshot> snapshots = mCache.snapshots();
        while (mFileCount > mMaxFileCount && snapshots.hasNext()) {
            com.squareup.okhttp.internal.DiskLruCache.Snapshot snapshot = snapshots.next();
            String key = snapshot.key();
            snapshot.close();
            if (mCache.remove(key)) {
                mFileCount--;
            }
        }
    }

    /**
     * A readable entry.
     */
    public final class Snapshot {
        private final String mKey;

        private Snapshot(String key) {
            mKey = key;
        }

        /**
         * @return the file holding value index of this entry
         */
        public File getFile(int index) {
            return new File(mDirectory, mKey + "." + index);
        }
    }

    /**
     * Writes the values of an entry; nothing is visible until {@link #commit()}.
     */
    public final class Editor {
        private final String mKey;
        private final com.squareup.okhttp.internal.DiskLruCache.Editor mEditor;

        private Editor(String key, com.squareup.okhttp.internal.DiskLruCache.Editor editor) {
            mKey = key;
            mEditor = editor;
        }

        /**
         * @return a stream writing value index; the caller closes it before commit or abort
         */
        public OutputStream newOutputStream(int index) throws IOException {
            return Okio.buffer(mEditor.newSink(index)).outputStream();
        }

        public void commit() throws IOException {
            boolean isNew = !new File(mDirectory, mKey + CLEAN_FILE_SUFFIX).exists();
            mEditor.commit();
            if (isNew) {
                synchronized (DiskLruCache.this) {
                    mFileCount++;
                }
                trimToFileCount();
            }
        }

        public void abort() throws IOException {
            mEditor.abort();
        }
    }
}
