/*
 * Backs a toolbar spinner of chat folders. The list always starts with locally built ALL,
 * FAVORITES and IGNORE folders, followed by the USER-type folders passed to setUserFolders. The
 * closed spinner view and its drop-down rows both go through getCommonView, each with its own
 * layout. getCommonView shows the folder's name, localizing it when it begins with "$".
 */
package gs.kama.myfriends.app.adapter.chats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.locale.Localization;

/**
 * Toolbar spinner over the chat folders, in the same order as the chat tabs: all, favorites,
 * ignored, then the user's own folders. A position here is the tab position.
 */
public class ChatNavigationAdapter extends ArrayAdapter<ChatsFolder> {

    private final LayoutInflater mLayoutInflater;
    private final int mLayoutResId;
    private final int mDropDownLayoutResId;

    public ChatNavigationAdapter(Context context, int resource, int dropDownViewResId) {
        super(context, resource);
        mLayoutResId = resource;
        mDropDownLayoutResId = dropDownViewResId;
        mLayoutInflater = LayoutInflater.from(context);
        setDropDownViewResource(dropDownViewResId);
        // Passing null fills the spinner with the three built-in folders from the start, before
        // any user folders are known.
        setUserFolders(null);
    }

    /**
     * Rebuilds the list: the three built-in folders, then every USER folder of the given list.
     */
    public void setUserFolders(List<ChatsFolder> chatsFolders) {
        // Notifications are paused while clearing and adding, so the spinner gets one refresh at
        // the end instead of one per change.
        setNotifyOnChange(false);
        clear();
        add(new ChatsFolder(ChatsFolder.ChatFolderType.ALL.getId(), null, ChatsFolder.ChatFolderType.ALL, 0L));
        add(new ChatsFolder(ChatsFolder.ChatFolderType.FAVORITES.getId(), null, ChatsFolder.ChatFolderType.FAVORITES, 0L));
        add(new ChatsFolder(ChatsFolder.ChatFolderType.IGNORE.getId(), null, ChatsFolder.ChatFolderType.IGNORE, 0L));
        if (chatsFolders != null) {
            for (ChatsFolder chatsFolder : chatsFolders) {
                // Null entries and folders of any other type are skipped, so built-in folders in
                // the given list are not added a second time.
                if (chatsFolder != null && chatsFolder.getFolderType() == ChatsFolder.ChatFolderType.USER) {
                    add(chatsFolder);
                }
            }
        }
        setNotifyOnChange(true);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCommonView(position, convertView, parent, mLayoutResId);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCommonView(position, convertView, parent, mDropDownLayoutResId);
    }

    /**
     * getView and getDropDownView share this path and differ only in the layout inflated for a new
     * view.
     */
    private View getCommonView(int position, View convertView, ViewGroup parent, int layoutResId) {
        View view = convertView;
        if (view == null) {
            view = mLayoutInflater.inflate(layoutResId, parent, false);
        }
        // The layout may be a bare TextView or a container holding a TextView with id text1.
        TextView textView = (view instanceof TextView) ? (TextView) view : (TextView) view.findViewById(R.id.text1);
        ChatsFolder folder = getItem(position);
        if (folder != null) {
            // Built-in folders give a localization key, user folders their own name.
            String name = folder.getFolderName();
            // A null name is passed straight to setText; e.g. "$chats.all" is looked up, while
            // "Work" is shown as is.
            textView.setText(name != null && name.startsWith("$") ? Localization.getString(name) : name);
        }
        return view;
    }
}
