/*
 * Extends RoboSpice's ORMLite persister with two hooks around each cache save. Before the parent
 * saves, an object implementing OrmliteForeignContainer writes its related objects through the
 * same database helper. After the save, a returned object implementing OrmliteNotification is
 * handed the application's ContentResolver so it can announce the change.
 */
package gs.kama.myfriends.app.api.network.robospice.persister;

import android.app.Application;
import android.net.Uri;

import com.octo.android.robospice.persistence.exception.CacheSavingException;
import com.octo.android.robospice.persistence.ormlite.InDatabaseObjectPersister;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import gs.kama.myfriends.app.util.L;

import java.sql.SQLException;
import java.util.Map;

public class OrmliteObjectPersister<T, ID> extends InDatabaseObjectPersister<T, ID> {

    /**
     * Same helper the parent was given, so related rows land in the same database.
     */
    private final RoboSpiceDatabaseHelper mDatabaseHelper;

    public OrmliteObjectPersister(final Application application,
                                  final RoboSpiceDatabaseHelper roboSpiceDatabaseHelper,
                                  final Class<T> clazz) {
        // No notification URIs: the null map goes straight to the parent.
        this(application, roboSpiceDatabaseHelper, clazz, null);
    }

    public OrmliteObjectPersister(Application application,
                                  RoboSpiceDatabaseHelper roboSpiceDatabaseHelper,
                                  Class<T> clazz,
                                  Map<Class<?>, Uri> mapHandledClassesToNotificationUri) {
        super(application, roboSpiceDatabaseHelper, clazz, mapHandledClassesToNotificationUri);
        mDatabaseHelper = roboSpiceDatabaseHelper;
    }

    @Override
    public T saveDataToCacheAndReturnData(T data, Object cacheKey) throws CacheSavingException {
        try {
            // if our object is container with foreign object.
            if (data instanceof OrmliteForeignContainer) {
                final OrmliteForeignContainer container = (OrmliteForeignContainer) data;
                container.saveForeignObjects(mDatabaseHelper);
            }
        } catch (SQLException e) {
            // A SQLException while saving related objects is only logged; the main object is still
            // saved.
            L.e("Error deleting row on save.", e);
        }

        final T savedData = super.saveDataToCacheAndReturnData(data, cacheKey);

        // if our db object is container.
        if (savedData instanceof OrmliteNotification) {
            // The object the parent returned is checked, not the argument, and saved() runs only
            // if the parent save did not throw.
            final OrmliteNotification container = (OrmliteNotification) savedData;
            container.saved(getApplication().getContentResolver());
        }

        return savedData;
    }
}
