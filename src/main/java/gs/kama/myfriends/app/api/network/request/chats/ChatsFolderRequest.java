/*
 * Loads one folder's chats from the chats service, paged and narrowed by the prefix and online
 * values kept in the base class, and supplies the two deletes that clear that folder's stored
 * chats.
 */
package gs.kama.myfriends.app.api.network.request.chats;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;

import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.network.service.ChatsApiService;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.util.L;

public class ChatsFolderRequest extends BaseChatQueryRequest {

    private long mFolderId;

    public ChatsFolderRequest(final long folderId) {
        // The shorter constructors pass null for the missing prefix or online value, and a null
        // online reaches the service as is.
        this(folderId, null, null);
    }

    public ChatsFolderRequest(final long folderId, final String prefix) {
        this(folderId, prefix, null);
    }

    public ChatsFolderRequest(final long folderId, final boolean online) {
        this(folderId, null, online);
    }

    public ChatsFolderRequest(final long folderId, final String prefix, final Boolean online) {
        super(prefix, online);
        mFolderId = folderId;
    }

    @Override
    public Chat.List loadData() throws Exception {
        return getService()
                .getChatsFolder(mFolderId, getFrom(), getLimit(), getPrefix(), getOnline())
                .get();
    }

    @Override
    protected void deleteLegacy(DefaultDatabaseHelper helper) throws Exception {
        final Dao<Chat, String> chatsDao = helper.getDao(Chat.class);
        final DeleteBuilder<Chat, String> builder = chatsDao.deleteBuilder();
        // Removes this folder's stored chats whose filtered flag is false; deleteFiltered below
        // removes those with it true, so between them the two cover every row of the folder.
        builder.where().eq("folder_id", mFolderId).and().eq("filtered", false);
        int i = builder.delete();
        L.i("Deleted:" + i);
    }

    @Override
    protected void deleteFiltered(DefaultDatabaseHelper helper) throws Exception {
        final Dao<Chat, String> chatsDao = helper.getDao(Chat.class);
        final DeleteBuilder<Chat, String> builder = chatsDao.deleteBuilder();
        builder.where().eq("folder_id", mFolderId).and().eq("filtered", true);
        int i = chatsDao.delete(builder.prepare());
        L.i("Deleted: " + i);
    }
}
