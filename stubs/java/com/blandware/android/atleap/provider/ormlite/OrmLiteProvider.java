// Stand-in for com.blandware.android.atleap.provider.ormlite.OrmLiteProvider (atleap-core
// library, not served by any registry): a ContentProvider over an ORMLite SQLite helper.
package com.blandware.android.atleap.provider.ormlite;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.field.DatabaseField;

import java.lang.reflect.Field;

/**
 * Serves query, insert, update, delete and bulkInsert for the URIs its
 * {@link OrmLiteUriMatcher} maps. Writes go to the table of the matched class (or the table named
 * by a path registered with addTablesSQL); a path ending in "/#" or "/*" narrows every operation
 * to the row whose id column equals the URI's last segment. Every write notifies the URI's
 * observers.
 */
public abstract class OrmLiteProvider extends ContentProvider {

    /**
     * The database helper is made by createHelper the first time any operation needs the database.
     * Each operation looks up the URI's entry in the matcher: a query uses the entry's raw SQL
     * when it has some, and writes throw for entries without a table. For item paths, an id=?
     * condition is added, filled from the URI's last segment. bulkInsert runs every row in one
     * transaction and sends one notification at the end.
     */
    private OrmLiteSqliteOpenHelper mDatabaseHelper;

    /**
     * @return the helper whose database this provider serves
     */
    protected abstract OrmLiteSqliteOpenHelper createHelper();

    public abstract OrmLiteUriMatcher getUriMatcher();

    public abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized OrmLiteSqliteOpenHelper getDatabaseHelper() {
        if (mDatabaseHelper == null) {
            mDatabaseHelper = createHelper();
        }
        return mDatabaseHelper;
    }

    @Override
    public String getType(Uri uri) {
        OrmLiteUriMatcher.Entry entry = getUriMatcher().getEntry(uri);
        String base = entry.isItem() ? ContentResolver.CURSOR_ITEM_BASE_TYPE : ContentResolver.CURSOR_DIR_BASE_TYPE;
        return base + "/vnd." + getAuthority() + "." + stripIdPattern(entry.path);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        OrmLiteUriMatcher.Entry entry = getUriMatcher().getEntry(uri);
        SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
        Cursor cursor;
        if (entry.rawSQL != null) {
            cursor = db.rawQuery(entry.rawSQL, selectionArgs);
        } else if (entry.isItem()) {
            cursor = db.query(entry.tablesSQL, projection, addIdSelection(entry, selection),
                    addIdArg(selectionArgs, uri), null, null, sortOrder);
        } else {
            cursor = db.query(entry.tablesSQL, projection, selection, selectionArgs, null, null, sortOrder);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = insertRow(uri, values);
        notifyChange(uri);
        return result;
    }

    private Uri insertRow(Uri uri, ContentValues values) {
        OrmLiteUriMatcher.Entry entry = getWritableEntry(uri);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        long rowId = db.insertOrThrow(entry.tablesSQL, null, values);
        Uri.Builder builder = new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(getAuthority())
                .appendEncodedPath(stripIdPattern(entry.path));
        String idColumn = entry.clazz != null ? getIdColumnName(entry.clazz) : null;
        if (idColumn != null && values.getAsString(idColumn) != null) {
            return builder.appendPath(values.getAsString(idColumn)).build();
        }
        return ContentUris.appendId(builder, rowId).build();
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (insertRow(uri, value) != null) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        OrmLiteUriMatcher.Entry entry = getWritableEntry(uri);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        int count;
        if (entry.isItem()) {
            count = db.update(entry.tablesSQL, values, addIdSelection(entry, selection), addIdArg(selectionArgs, uri));
        } else {
            count = db.update(entry.tablesSQL, values, selection, selectionArgs);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        OrmLiteUriMatcher.Entry entry = getWritableEntry(uri);
        SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
        int count;
        if (entry.isItem()) {
            count = db.delete(entry.tablesSQL, addIdSelection(entry, selection), addIdArg(selectionArgs, uri));
        } else {
            count = db.delete(entry.tablesSQL, selection, selectionArgs);
        }
        notifyChange(uri);
        return count;
    }

    private OrmLiteUriMatcher.Entry getWritableEntry(Uri uri) {
        OrmLiteUriMatcher.Entry entry = getUriMatcher().getEntry(uri);
        if (entry.tablesSQL == null) {
            throw new UnsupportedOperationException("Uri is read-only: " + uri);
        }
        return entry;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private String addIdSelection(OrmLiteUriMatcher.Entry entry, String selection) {
        String idColumn = entry.clazz != null ? getIdColumnName(entry.clazz) : null;
        if (idColumn == null) {
            throw new IllegalStateException("No id column for path " + entry.path);
        }
        String idSelection = idColumn + "=?";
        return TextUtils.isEmpty(selection) ? idSelection : "(" + selection + ") AND " + idSelection;
    }

    private static String[] addIdArg(String[] selectionArgs, Uri uri) {
        String id = uri.getLastPathSegment();
        if (selectionArgs == null || selectionArgs.length == 0) {
            return new String[]{id};
        }
        String[] args = new String[selectionArgs.length + 1];
        System.arraycopy(selectionArgs, 0, args, 0, selectionArgs.length);
        args[selectionArgs.length] = id;
        return args;
    }

    /**
     * The column of the class's (or a superclass's) field annotated as id or generated id; the
     * field name when the annotation names no column.
     */
    private static String getIdColumnName(Class<?> clazz) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                DatabaseField annotation = field.getAnnotation(DatabaseField.class);
                if (annotation != null && (annotation.id() || annotation.generatedId())) {
                    return TextUtils.isEmpty(annotation.columnName()) ? field.getName() : annotation.columnName();
                }
            }
        }
        return null;
    }

    private static String stripIdPattern(String path) {
        return path.endsWith("/#") || path.endsWith("/*") ? path.substring(0, path.length() - 2) : path;
    }
}
