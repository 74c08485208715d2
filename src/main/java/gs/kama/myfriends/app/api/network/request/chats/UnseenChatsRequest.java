/*
 * Loads the service's unseen chats, paged and narrowed by prefix but sent no online value, and
 * defines the deletes that clear their stored copies.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.L;

public class UnseenChatsRequest extends BaseChatQueryRequest {

    @Override
    public Chat.List loadData() throws Exception {
        return getService().getUnseenChats(getFrom(), getLimit(), getPrefix()).get();
    }

    @Override
    protected void deleteLegacy(DefaultDatabaseHelper helper) throws Exception {
        final Dao<Chat, String> chatsDao = helper.getDao(Chat.class);
        final DeleteBuilder<Chat, String> builder = chatsDao.deleteBuilder();
        // Only stored chats with a positive unseen count are in scope, so seen chats stay; this
        // clears the unfiltered ones and deleteFiltered the filtered ones.
        builder.where().gt("unseen", 0).and().eq("filtered", false);
        int i = builder.delete();
        L.i("Deleted:" + i);
    }

    @Override
    protected void deleteFiltered(DefaultDatabaseHelper helper) throws Exception {
        final Dao<Chat, String> chatsDao = helper.getDao(Chat.class);
        final DeleteBuilder<Chat, String> builder = chatsDao.deleteBuilder();
        builder.where().gt("unseen", 0).and().eq("filtered", true);
        int i = chatsDao.delete(builder.prepare());
        L.i("Deleted: " + i);
    }
}
