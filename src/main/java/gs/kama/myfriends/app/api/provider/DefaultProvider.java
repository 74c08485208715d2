/*
 * Serves content requests for DefaultContract.CONTENT_AUTHORITY by supplying the parent provider
 * with a database helper, a URI matcher and the authority.
 */
package gs.kama.myfriends.app.api.provider;

import com.blandware.android.atleap.provider.ormlite.OrmLiteProvider;
import com.blandware.android.atleap.provider.ormlite.OrmLiteUriMatcher;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

public class DefaultProvider extends OrmLiteProvider {

    @Override
    protected OrmLiteSqliteOpenHelper createHelper() {
        return DefaultDatabaseHelper.getInstance(getContext());
    }

    @Override
    public OrmLiteUriMatcher getUriMatcher() {
        // The matcher is looked up by DefaultUriMatcher's class together with the same authority
        // that getAuthority returns.
        return OrmLiteUriMatcher.getInstance(DefaultUriMatcher.class, DefaultContract.CONTENT_AUTHORITY);
    }

    @Override
    public String getAuthority() {
        return DefaultContract.CONTENT_AUTHORITY;
    }

}
