/*
 * Value events describing changes to the chat list, keyed by chat, folder id or type, opponent
 * ids, or user id. Each holds its constructor's values behind getters and has no setters.
 * ChatMessageDeleted is an empty marker whose type alone is the signal.
 */
package gs.kama.myfriends.app.event.chat;

import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;

import java.util.ArrayList;

public interface ChatEvent {
	class ChatClick {
		private final Chat mChat;
		private final ChatsFolder.ChatFolderType mFolderType;

		/**
		 * Reads the folder type from the chat itself, so a null chat throws NullPointerException
		 * here. The other constructor lets a caller give the folder type directly.
		 */
		public ChatClick(Chat chat) {
			mChat = chat;
			mFolderType = chat.getChatFolderType();
		}

		public ChatClick(Chat chat, ChatsFolder.ChatFolderType folderType) {
			mChat = chat;
			mFolderType = folderType;
		}

		public Chat getChat() {
			return mChat;
		}

		public ChatsFolder.ChatFolderType getFolderType() {
			return mFolderType;
		}
	}

	class ChatMoved {
		private final long mFolderId;
		/**
		 * The list is stored by reference, so changes the caller makes to it later show through
		 * getOpponentIds.
		 */
		private final ArrayList<String> mOpponentIds;

		public ChatMoved(long folderId, ArrayList<String> opponentIds) {
			mFolderId = folderId;
			mOpponentIds = opponentIds;
		}

		public long getFolderId() {
			return mFolderId;
		}

		public ArrayList<String> getOpponentIds() {
			return mOpponentIds;
		}
	}

	class ChatMessageDeleted {
	}

	class ChatDeleted {
		/**
		 * Also stored by reference, like in ChatMoved; no copy is made.
		 */
		private final ArrayList<String> mOpponentIds;

		public ChatDeleted(ArrayList<String> opponentIds) {
			mOpponentIds = opponentIds;
		}

		public ArrayList<String> getOpponentIds() {
			return mOpponentIds;
		}
	}

	class ChatsUserBanned {
		private final String mUserId;
		/**
		 * One class serves both directions, and handlers read this flag to tell them apart.
		 */
		private final boolean mBanned;

		public ChatsUserBanned(String userId, boolean banned) {
			mUserId = userId;
			mBanned = banned;
		}

		public String getUserId() {
			return mUserId;
		}

		public boolean isBanned() {
			return mBanned;
		}
	}

	class ChatUpdateCounter {
		private String mOpponentId;

		public ChatUpdateCounter(String opponentId) {
			mOpponentId = opponentId;
		}

		public String getOpponentId() {
			return mOpponentId;
		}
	}

	class ChatsFoldersUpdate {
		private ChatsFolder.List mChatsFolders;

		public ChatsFoldersUpdate(ChatsFolder.List chatsFolders) {
			mChatsFolders = chatsFolders;
		}

		public ChatsFolder.List getChatsFolders() {
			return mChatsFolders;
		}
	}

	class ActionMode {
		/**
		 * One class signals both start (true) and end (false) of action mode.
		 */
		private boolean mStarted;

		public ActionMode(boolean started) {
			mStarted = started;
		}

		public boolean isStarted() {
			return mStarted;
		}
	}
}
