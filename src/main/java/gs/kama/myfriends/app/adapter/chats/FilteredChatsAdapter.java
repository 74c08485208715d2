/*
 * A ChatsAdapter that always reports itself as filtered and turns updateFiltering into a no-op, so
 * the parent's filtering update does nothing here.
 */
package gs.kama.myfriends.app.adapter.chats;

import com.bignerdranch.android.multiselector.MultiSelector;

import gs.kama.myfriends.app.ui.fragment.chats.ChatsListFragment;

public class FilteredChatsAdapter extends ChatsAdapter {

	public FilteredChatsAdapter(ChatsListFragment chats, long folderId, MultiSelector multiSelector, OnChatClickListener chatClickListener) {
		super(chats, folderId, multiSelector, chatClickListener);
	}

	@Override
	protected void updateFiltering() {
		//no need to implement for filtered adapter
	}

	@Override
	protected boolean isFiltered() {
		return true;
	}
}
