/*
 * Lists the chat folders a chat can be put into, as one text row with a leading icon per folder.
 * setFolders rebuilds the list from scratch. It puts a synthetic All entry first unless All is the
 * current folder, and leaves out the current folder and any UNREAD folder.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.locale.Localization;

public class ChatsFoldersAdapter extends ArrayAdapter<ChatsFolder> {

	private final LayoutInflater mLayoutInflater;
	private final long mCurrentFolder;
	private final int mLayoutResId;

	public ChatsFoldersAdapter(Context context, int resource, long currentFolder) {
		super(context, resource);
		mCurrentFolder = currentFolder;
		mLayoutResId = resource;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Rows are reused through the ViewHolder kept in the view tag; the layout must contain
		// android.R.id.text1.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(mLayoutResId, parent, false);

			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView.findViewById(android.R.id.text1);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		ChatsFolder folder = getItem(position);
		if (folder != null) {
			// The folder name is passed through Localization before display, and its drawable is
			// set as the left icon.
			viewHolder.textView.setText(Localization.getString(folder.getFolderName()));
			viewHolder.textView.setCompoundDrawablesWithIntrinsicBounds(folder.getDrawableResId(), 0, 0, 0);
		}
		return convertView;
	}

	public void setFolders(ChatsFolder.List chatsFolders) {
		// Notifications are held off so clear and each add do not redraw separately; one notify
		// follows at the end.
		setNotifyOnChange(false);
		clear();
		if (mCurrentFolder != ChatsFolder.ChatFolderType.ALL.getId()) {
			add(new ChatsFolder(ChatsFolder.ChatFolderType.ALL.getId(), "$chats.controlsAll", ChatsFolder.ChatFolderType.ALL, 0L));
		}
		for (ChatsFolder chatsFolder : chatsFolders) {
			if (chatsFolder.getFolderId() != mCurrentFolder &&
					chatsFolder.getFolderType() != ChatsFolder.ChatFolderType.UNREAD) {
				add(chatsFolder);
			}
		}
		setNotifyOnChange(true);
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		TextView textView;
	}
}
