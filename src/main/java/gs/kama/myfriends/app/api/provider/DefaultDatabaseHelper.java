package gs.kama.myfriends.app.api.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.octo.android.robospice.persistence.ormlite.CacheEntry;
import com.octo.android.robospice.persistence.ormlite.RoboSpiceDatabaseHelper;

import gs.kama.myfriends.app.analytics.grafana.EventWrapper;
import gs.kama.myfriends.app.api.model.AdvancedOptions;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.IntegerWrapper;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionDeferred;
import gs.kama.myfriends.app.api.model.feed.ActionPayload;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.FeedGoogleAnalyticsWrapper;
import gs.kama.myfriends.app.api.model.feed.Snapshot;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfile;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;
import gs.kama.myfriends.app.util.L;

import java.sql.SQLException;

/**
 * The app's one database: the tables of the model classes that DefaultProvider serves and the
 * RoboSpice cache keeps, plus the cache's own key table. Shared by the provider, the requests and
 * the cache through {@link #getInstance(Context)}.
 */
public class DefaultDatabaseHelper extends RoboSpiceDatabaseHelper {

    private static final String DATABASE_NAME = "myfriends.db";
    private static final int DATABASE_VERSION = 1;

    /**
     * Classes that share a table come widest first (FullProfile before Profile), so the table gets
     * every column. The chat message subclasses repeat ChatMessage's payload column, so their table
     * is made from ChatMessage alone.
     */
    private static final Class<?>[] TABLES = {
            CacheEntry.class,
            Metadata.class,
            IntegerWrapper.class,
            Album.class,
            Photo.class,
            Action.class,
            ActionPayload.class,
            ActionWrapper.class,
            ActionDeferred.class,
            Comment.class,
            Snapshot.class,
            FeedGoogleAnalyticsWrapper.class,
            FullProfile.class,
            Profile.class,
            ProfileWrapper.class,
            SubscribedProfile.class,
            AdvancedProfile.class,
            AdvancedOptions.class,
            ChatsFolder.class,
            Chat.class,
            ChatMessage.class,
            EventWrapper.class
    };

    private static volatile DefaultDatabaseHelper sInstance;

    public static DefaultDatabaseHelper getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DefaultDatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new DefaultDatabaseHelper(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    private DefaultDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot create database tables.", e);
        }
    }

    /**
     * The tables hold only copies of server data, so an upgrade drops them and starts empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        L.i("Upgrading database from " + oldVersion + " to " + newVersion);
        try {
            for (Class<?> table : TABLES) {
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot drop database tables.", e);
        }
        onCreate(database, connectionSource);
    }
}
