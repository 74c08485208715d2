// Stand-in for com.blandware.android.atleap.provider.ormlite.OrmLiteUriMatcher (atleap-core
// library, not served by any registry): maps content URI paths to ORMLite tables and SQL.
package com.blandware.android.atleap.provider.ormlite;

import android.content.UriMatcher;
import android.net.Uri;

import com.j256.ormlite.table.DatabaseTableConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses register their paths in {@link #instantiate()}:
 * <ul>
 * <li>{@link #addClass(String, Class)}: the path serves the class's table; a path ending in
 * "/#" or "/*" addresses one row by the table's id column, taken from the last path segment;</li>
 * <li>{@link #addTablesSQL(String, String)}: the path is queried over a FROM clause (joins);</li>
 * <li>{@link #addRawSQL(String, String)}: the path runs a whole SELECT, whose '?' take the
 * query's selection arguments;</li>
 * <li>{@link #addClass(Class)}: the class is known to the matcher (see {@link #getClasses()})
 * without a path of its own.</li>
 * </ul>
 * One instance is kept per authority.
 */
public abstract class OrmLiteUriMatcher {

    private static final Map<String, OrmLiteUriMatcher> sInstances = new HashMap<>();

    protected final String mAuthority;
    private final UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private final List<Entry> mEntries = new ArrayList<>();
    private final List<Class<?>> mClasses = new ArrayList<>();

    /**
     * Returns the matcher kept for the authority, creating it (through the class's constructor
     * taking the authority) and calling {@link #instantiate()} on first use.
     */
    @SuppressWarnings("unchecked")
    public static synchronized <U extends OrmLiteUriMatcher> U getInstance(Class<U> clazz, String authority) {
        OrmLiteUriMatcher matcher = sInstances.get(authority);
        if (matcher == null) {
            try {
                matcher = clazz.getConstructor(String.class).newInstance(authority);
            } catch (Exception e) {
                throw new IllegalStateException("Cannot create " + clazz.getName(), e);
            }
            matcher.instantiate();
            sInstances.put(authority, matcher);
        }
        return (U) matcher;
    }

    public OrmLiteUriMatcher(String authority) {
        mAuthority = authority;
    }

    /**
     * Registers the paths and classes of this matcher.
     */
    public abstract void instantiate();

    public void addClass(Class<?> clazz) {
        if (clazz == null) {
            throw new IllegalArgumentException("Class cannot be null");
        }
        if (!mClasses.contains(clazz)) {
            mClasses.add(clazz);
        }
    }

    public void addClass(String path, Class<?> clazz) {
        addClass(clazz);
        Entry entry = new Entry(path);
        entry.clazz = clazz;
        entry.tablesSQL = DatabaseTableConfig.extractTableName(clazz);
        addEntry(entry);
    }

    public void addTablesSQL(String path, String tablesSQL) {
        Entry entry = new Entry(path);
        entry.tablesSQL = tablesSQL;
        addEntry(entry);
    }

    public void addRawSQL(String path, String rawSQL) {
        Entry entry = new Entry(path);
        entry.rawSQL = rawSQL;
        addEntry(entry);
    }

    private void addEntry(Entry entry) {
        if (entry.path == null || entry.path.length() == 0) {
            throw new IllegalArgumentException("Path cannot be empty");
        }
        for (Entry existing : mEntries) {
            if (existing.path.equals(entry.path)) {
                throw new IllegalArgumentException("There is such path: " + entry.path);
            }
        }
        mEntries.add(entry);
        mUriMatcher.addURI(mAuthority, entry.path, mEntries.size() - 1);
    }

    /**
     * @return every class registered, with or without a path
     */
    public List<Class<?>> getClasses() {
        return new ArrayList<>(mClasses);
    }

    /**
     * @throws UnsupportedOperationException when no path matches the URI
     */
    public Entry getEntry(Uri uri) {
        int match = mUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        return mEntries.get(match);
    }

    /**
     * What one path serves: a class's table, a FROM clause or a raw SELECT.
     */
    public static class Entry {
        public final String path;
        /** The class whose table the path serves, or null for SQL paths. */
        public Class<?> clazz;
        /** Table name or FROM clause, or null for a raw SELECT. */
        public String tablesSQL;
        /** Whole SELECT statement, or null. */
        public String rawSQL;

        Entry(String path) {
            this.path = path;
        }

        /**
         * @return true when the path addresses a single row by id ("/#" or "/*" at its end)
         */
        public boolean isItem() {
            return path.endsWith("/#") || path.endsWith("/*");
        }
    }
}
