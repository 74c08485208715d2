/*
 * Lets a cached object write its related objects to the database before it is saved.
 */
package gs.kama.myfriends.app.api.network.robospice.persister;

import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import java.sql.SQLException;

public interface OrmliteForeignContainer {

    void saveForeignObjects(RoboSpiceDatabaseHelper helper) throws SQLException;
}
