/*
 * Gives static access to the database helper for loading entities by id, and sends content-change
 * notifications so observers of the affected URIs re-query.
 */
package gs.kama.myfriends.app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.blandware.android.atleap.AppContext;

import gs.kama.myfriends.app.api.provider.DefaultContract;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import java.sql.SQLException;

public class DbUtils {

    public static DefaultDatabaseHelper getDbHelper(Context context) {
        return DefaultDatabaseHelper.getInstance(context);
    }

    @Nullable
    public static <T, ID> T loadFromDb(Context context, ID id, Class<T> clazz) {
        T result;
        DefaultDatabaseHelper dbHelper = getDbHelper(context);
        try {
            result = dbHelper.queryForIdFromDatabase(id, clazz);
        } catch (SQLException error) {
            L.e("Cannot load object from db.", error);
            result = null;
        }
        return result;
    }

    /**
     * Notifies each URI listed for the class in the contract's notification map, with no specific
     * observer; does nothing when there is no application context or the class has no entry in the
     * map.
     */
    public static void notifyChange(Class<?> clazz) {
        Context context = AppContext.getContext();
        if (context != null && DefaultContract.NOTIFICATION_MAP.containsKey(clazz)) {
            Uri[] uris = DefaultContract.NOTIFICATION_MAP.get(clazz);
            ContentResolver cr = context.getContentResolver();
            for (Uri uri : uris) {
                cr.notifyChange(uri, null);
            }
        }
    }

    /**
     * Same null-context guard as above, but for one URI given directly.
     */
    public static void notifyChange(Uri uri) {
        Context context = AppContext.getContext();
        if (context != null) {
            ContentResolver cr = context.getContentResolver();
            cr.notifyChange(uri, null);
        }
    }
}
