/*
 * Loads chats across folders from the chats service, paged and narrowed by the prefix and online
 * values of the base class, and defines the deletes that clear their stored copies. Rows of the
 * ignore folder stay out of both deletes.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.L;

public class ChatsRequest extends BaseChatQueryRequest {

    @Override
    public Chat.List loadData() throws Exception {
        return getService().getChats(getFrom(), getLimit(), getPrefix(), getOnline()).get();
    }

    @Override
    protected void deleteLegacy(DefaultDatabaseHelper helper) throws Exception {
        final Dao<Chat, String> chatsDao = helper.getDao(Chat.class);
        final DeleteBuilder<Chat, String> builder = chatsDao.deleteBuilder();
        // Among stored chats outside the ignore folder, this clears the unfiltered rows and
        // deleteFiltered clears the filtered ones.
        builder.where()
                .ne("folder_id", ChatsFolder.ChatFolderType.IGNORE.getId())
                .and()
                .eq("filtered", false);
        int i = builder.delete();
        L.i("Deleted:" + i);
    }

    @Override
    protected void deleteFiltered(DefaultDatabaseHelper helper) throws Exception {
        final Dao<Chat, String> chatsDao = helper.getDao(Chat.class);
        final DeleteBuilder<Chat, String> builder = chatsDao.deleteBuilder();
        builder.where()
                .ne("folder_id", ChatsFolder.ChatFolderType.IGNORE.getId())
                .and()
                .eq("filtered", true);
        int i = chatsDao.delete(builder.prepare());
        L.i("Deleted: " + i);
    }
}
