/*
 * Fetches the list of chat folders, sorts it by the folders' natural order and replaces the stored
 * folder table with it, then posts a folders update event. When the fetch fails for lack of
 * network, the stored folders are returned instead. Two static helpers read folders straight from
 * the database for callers outside a request.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import android.content.ContentResolver;

import com.blandware.android.atleap.AppContext;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.octo.android.robospice.exception.NoNetworkException;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.network.request.BaseDbRequest;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.event.chat.ChatEvent;
import gs.kama.myfriends.app.util.L;

import java.util.Collections;
import java.util.List;

public class ChatsFoldersRequest extends BaseDbRequest<ChatsFolder.List, ChatsApiService>{

    public ChatsFoldersRequest() {
        super(ChatsFolder.List.class, ChatsApiService.class);
        setOffline(true);
    }

    @Override
    public ChatsFolder.List loadData() throws Exception {
        final ChatsFolder.List data;
        try {
            data = getService().getChatsFolders().get();
            Collections.sort(data);
        } catch (Exception e) {
            // Only a failure whose cause is NoNetworkException falls back to the database, and
            // that fallback can itself return null; any other failure is rethrown.
            if (e.getCause() instanceof NoNetworkException) {
                return loadFromDb();
            } else {
                throw e;
            }
        }
        return data;
    }

    @Override
    protected void save(DefaultDatabaseHelper helper, ChatsFolder.List data) throws Exception {
        super.save(helper, data);
        // Every stored folder is deleted before the new list is written, so folders missing from
        // the response disappear locally.
        deleteLegacy(helper);
        final Dao<ChatsFolder, Long> daoChatsFolder = helper.getDao(ChatsFolder.class);
        for (ChatsFolder chatsFolder : data) {
            if (chatsFolder != null) {
                daoChatsFolder.createOrUpdate(chatsFolder);
            }
        }
    }

    @Override
    protected void saved(ContentResolver cr, ChatsFolder.List data) {
        super.saved(cr, data);
        // Subscribers get the saved list itself, in sorted order when it came from the network.
        EventBus.getDefault().post(new ChatEvent.ChatsFoldersUpdate(data));
    }

    @Override
    protected Class<?> getSavedClass() {
        return ChatsFolder.class;
    }

    protected void deleteLegacy(DefaultDatabaseHelper helper) throws Exception {
        final Dao<ChatsFolder, Long> chatsFoldersDao = helper.getDao(ChatsFolder.class);
        final DeleteBuilder<ChatsFolder, Long> builder = chatsFoldersDao.deleteBuilder();
        // The builder has no where clause, so this empties the whole folder table.
        int i = builder.delete();
        L.i("Deleted:" + i);
    }

    /**
     * Returns every stored folder in database order, unsorted, or null if the database access
     * throws; the error is only logged.
     */
    public static ChatsFolder.List loadFromDb() {
        ChatsFolder.List data = null;
        DefaultDatabaseHelper helper = null;
        try {
            helper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            final Dao<ChatsFolder, Long> chatsFoldersDao = helper.getDao(ChatsFolder.class);
            final List<ChatsFolder> folders = chatsFoldersDao.queryForAll();
            data = new ChatsFolder.List(folders);
        } catch (Exception e) {
            L.e("Error loading chat folders", e);
        }
        return data;
    }

    /**
     * Returns the first stored folder with this folder id, or null when there is none or the query
     * fails.
     */
    public static ChatsFolder getFolderFromDb(final long folderId) {
        ChatsFolder result = null;
        DefaultDatabaseHelper helper = null;
        try {
            helper = DefaultDatabaseHelper.getInstance(AppContext.getContext());
            final Dao<ChatsFolder, Long> chatsFoldersDao = helper.getDao(ChatsFolder.class);
            QueryBuilder<ChatsFolder, Long> builder = chatsFoldersDao.queryBuilder();
            builder.where().eq("folder_id", folderId);
            result = chatsFoldersDao.queryForFirst(builder.prepare());
        } catch (Exception e) {
            L.e("Error loading chat folder: " + folderId, e);
        }
        return result;
    }
}
