/*
 * Provides the chat list tabs: three fixed folders (all, favorites, ignore) at positions 0 to 2,
 * followed by one tab per user folder from setUserFolders. Each tab holds a ChatsListFragment for
 * its folder id, and a custom tab view whose counter shows how many chats in that folder have
 * unseen messages, read from the local ORMLite database. Created fragments are tracked by position
 * between instantiateItem and destroyItem. This tracking lets clearSelection and getFragment reach
 * them, and lets getItemPosition keep fixed tabs while user-folder tabs are rebuilt.
 */
package gs.kama.myfriends.app.adapter.chats;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gs.kama.myfriends.app.ui.view.pager.PagerSlidingTabStrip;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.provider.DefaultDatabaseHelper;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.chats.ChatsListFragment;
import gs.kama.myfriends.app.util.L;

import java.util.ArrayList;
import java.util.List;

public class ChatsPageAdapter extends FragmentPagerAdapter implements PagerSlidingTabStrip.CustomTabProvider {

	public static final int POSITION_TAB_ALL = 0;
	private static final int POSITION_TAB_FAVORITES = 1;
	private static final int POSITION_TAB_IGNORE = 2;

	/**
	 * Localization keys for the fixed tabs; their order must match the POSITION_TAB constants.
	 */
	private final String[] TITLES = {"$chats.controlsAll", "$chats.favoritesFolder", "$chats.ignoreFolder"};
	private final int NUM_PAGES = TITLES.length;
	/**
	 * Counter views keyed by tab position, kept so updateTabsCounters can refresh them without
	 * rebuilding the tabs.
	 */
	private final SparseArray<TextView> mTextViews = new SparseArray<>();
	private final SparseArray<Fragment> mFragments = new SparseArray<>();
	private final LayoutInflater mLayoutInflater;
	private final List<ChatsFolder> mUserFolders = new ArrayList<>();
	private final Context mContext;

	public ChatsPageAdapter(Fragment fragment) {
		super(fragment.getChildFragmentManager());
		mContext = fragment.getContext();
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		// Fixed tabs use localized keys, while user folder names are shown as stored.
		if (position < TITLES.length) {
			title = Localization.getString(TITLES[position]);
		} else {
			// Positions past the fixed tabs index mUserFolders, e.g. position 4 maps to the second
			// user folder.
			ChatsFolder folder = mUserFolders.get(position - TITLES.length);
			if (folder != null) {
				title = folder.getFolderName();
			}
		}
		return title;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;

		switch (position) {
			case POSITION_TAB_ALL:
				fragment = ChatsListFragment.newInstance(ChatsFolder.ChatFolderType.ALL.getId());
				break;
			case POSITION_TAB_FAVORITES:
				fragment = ChatsListFragment.newInstance(ChatsFolder.ChatFolderType.FAVORITES.getId());
				break;
			case POSITION_TAB_IGNORE:
				fragment = ChatsListFragment.newInstance(ChatsFolder.ChatFolderType.IGNORE.getId());
				break;
			default:
				// -1 is passed when the user folder entry is null.
				long id = -1;
				ChatsFolder folder = mUserFolders.get(position - TITLES.length);
				if (folder != null) {
					id = folder.getFolderId();
				}
				fragment = ChatsListFragment.newInstance(id);
		}

		return fragment;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		mFragments.put(position, fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mFragments.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return NUM_PAGES + mUserFolders.size();
	}

	@Override
	public long getItemId(int position) {
		if (position < TITLES.length) {
			return position;
		}
		// User-folder tabs are offset by NUM_PAGES, e.g. folder id 7 gives item id 10.
		// FragmentPagerAdapter looks up existing fragments by this id, so the id follows the
		// folder rather than its position.
		return NUM_PAGES + getFolderId(position);
	}

	@Override
	public int getItemPosition(Object object) {
		// Fixed tabs report POSITION_UNCHANGED; user-folder tabs and untracked fragments report
		// POSITION_NONE, so after setUserFolders they are placed again at their new positions.
		int index = mFragments.indexOfValue((Fragment) object);
		if (index >= 0 && mFragments.keyAt(index) < TITLES.length) {
			return POSITION_UNCHANGED;
		}
		return POSITION_NONE;
	}

	@Override
	public View getCustomTabView(ViewGroup parent, int position) {
		// Inflated with a null parent, so inflate does not apply layout params from the XML root.
		View view = mLayoutInflater.inflate(R.layout.tab_item_chat, null);
		TextView counter = (TextView) view.findViewById(R.id.counter);
		mTextViews.put(position, counter);
		long folderId = getFolderId(position);
		int unseenChatsCount = getUnseenChatsCount(folderId);
		updateCounter(counter, unseenChatsCount);
		return view;
	}

	public void updateTabsCounters() {
		for (int i = 0; i < getCount(); i++) {
			TextView textView = mTextViews.get(i);
			if (textView != null) {
				long folderId = getFolderId(i);
				int unseenChatsCount = getUnseenChatsCount(folderId);
				updateCounter(textView, unseenChatsCount);
			}
		}
	}

	private long getFolderId(int position) {
		long folderId = -1;

		switch (position) {
			case POSITION_TAB_ALL:
				folderId = ChatsFolder.ChatFolderType.ALL.getId();
				break;
			case POSITION_TAB_FAVORITES:
				folderId = ChatsFolder.ChatFolderType.FAVORITES.getId();
				break;
			case POSITION_TAB_IGNORE:
				folderId = ChatsFolder.ChatFolderType.IGNORE.getId();
				break;
			default:
				ChatsFolder folder = mUserFolders.get(position - TITLES.length);
				if (folder != null) {
					folderId = folder.getFolderId();
				}
				break;
		}
		return folderId;
	}

	private int getUnseenChatsCount(long folderId) {
		int count = 0;
		try {
			DefaultDatabaseHelper dbHelper = DefaultDatabaseHelper.getInstance(mContext);
			Dao<Chat, String> chatsDao = dbHelper.getDao(Chat.class);
			QueryBuilder<Chat, String> chatQb = chatsDao.queryBuilder();
			Where<Chat, String> chatWhere = chatQb.where();
			// For the All folder no folder filter is added, so every chat with unseen messages
			// counts.
			if (folderId != ChatsFolder.ChatFolderType.ALL.getId()) {
				chatWhere.eq("folder_id", folderId);
				// The no-argument and() joins the folder clause with the unseen clause that
				// follows.
				chatWhere.and();
			}
			chatWhere.gt("unseen", 0);

			// Loads the matching rows and takes their number; any error is logged and yields 0.
			count = chatsDao.query(chatQb.prepare()).size();
		} catch (Exception e) {
			L.e("Error getting unseen chats count", e);
		}
		return count;
	}

	public Fragment getFragment(int position) {
		return mFragments.get(position);
	}

	private void updateCounter(TextView textView, int unseenChatsCount) {
		// A zero count hides the badge, though its text is still set.
		textView.setVisibility(unseenChatsCount > 0 ? View.VISIBLE : View.GONE);
		textView.setText(String.valueOf(unseenChatsCount));
	}

	public void setUserFolders(List<ChatsFolder> chatsFolders) {
		mUserFolders.clear();
		for (ChatsFolder chatsFolder : chatsFolders) {
			// Only USER folders become extra tabs; other types are dropped.
			if (chatsFolder.getFolderType() == ChatsFolder.ChatFolderType.USER) {
				mUserFolders.add(chatsFolder);
			}
		}
		notifyDataSetChanged();
	}

	public void clearSelection() {
		for (int i = 0; i < mFragments.size(); i++) {
			Fragment fragment = mFragments.valueAt(i);
			// 0 is passed as the selected chat id for every tracked chat list.
			if (fragment != null && fragment instanceof ChatsListFragment) {
				((ChatsListFragment) fragment).setSelectedChatId(0);
			}
		}
	}
}
