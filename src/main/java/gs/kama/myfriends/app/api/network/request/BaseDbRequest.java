package gs.kama.myfriends.app.api.network.request;

import android.content.ContentResolver;
import android.util.Log;

import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;

import java.util.concurrent.Callable;

/**
 * Request that saves loaded data to the database; save errors are not rethrown.
 *
 * @param <T> result type
 * @param <R> service type
 */
public abstract class BaseDbRequest<T, R> extends BaseRequest<T, R> {

    private static final String TAG = "RequestDbCache";

    public BaseDbRequest(Class<T> clazz, Class<R> service) {
        super(clazz, service);
    }

    @Override
    T loadNetworkData() throws Exception {
        // Network errors propagate before any save; only a non-null result is written to the
        // database.
        T result = super.loadNetworkData();
        if (result != null) {
            Log.d(TAG, "Try save data to db...");
            // save to db
            DefaultDatabaseHelper databaseHelper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            if (databaseHelper != null) {
                // Save failures are reported through failed() and logged but never rethrown, so
                // the caller still gets the network result.
                try {
                    prepareSave(databaseHelper, result);
                    saved(AppContext.getContext().getContentResolver(), result);
                    Log.i(TAG, "Save data to db completed.");
                } catch (Exception cannotInsert) {
                    failed(AppContext.getContext().getContentResolver(), cannotInsert);
                    Log.e(TAG, "Cannot prepare save db.", cannotInsert);
                }
            } else {
                Log.w(TAG, "Cannot save db cache, database helper not found.");
            }
        }
        return result;
    }

    /**
     * Without a saved class, save() runs directly; with one, it runs inside the DAO's batch tasks
     * for that class.
     */
    private void prepareSave(final DefaultDatabaseHelper dbHelper, final T data) throws Exception {
        Class<?> savedClass = getSavedClass();
        if (savedClass == null) {
            save(dbHelper, data);
        } else {
            RuntimeExceptionDao<?, ?> dao = dbHelper.getRuntimeExceptionDao(savedClass);
            dao.callBatchTasks(new Callable<Object>() {
                @Override
                public Object call() throws Exception {
                    BaseDbRequest.this.save(dbHelper, data);
                    return null;
                }
            });
        }
    }

    /**
     * Saved object class, used for <code>RuntimeExceptionDao#callBatchTasks(Callable)</code>
     *
     * @return class or <code>null</code>.
     * @see com.j256.ormlite.dao.RuntimeExceptionDao
     */
    protected Class<?> getSavedClass() {
        // Null by default, so save() runs without batching unless a subclass names a class.
        return null;
    }

    /**
     * Saves data to the database.
     *
     * @param data saving data
     * @throws Exception if save failed
     */
    protected void save(DefaultDatabaseHelper dbHelper, T data) throws Exception {
    }

    /**
     * On data successfully saved to database.
     * <p/>
     * Notifications to listeners etc can be here.
     *
     * @param data data argument to be saved. Not <b>data</b> returned from <code>callBatchTasks</code>.
     */
    protected void saved(ContentResolver resolver, T data) {
    }

    /**
     * Failed to save data to db.
     *
     * @param cannotInsert exception.
     */
    protected void failed(ContentResolver resolver, Exception cannotInsert) {
    }
}
