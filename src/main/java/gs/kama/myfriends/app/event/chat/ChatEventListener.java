/*
 * Declares one single-method handler interface per chat event, mirroring ChatEvent, so receivers
 * implement only the kinds they need.
 */
package gs.kama.myfriends.app.event.chat;

public interface ChatEventListener {
	interface ChatClick {
		void onEventMainThread(ChatEvent.ChatClick event);
	}

	interface ChatMoved {
		void onEventMainThread(ChatEvent.ChatMoved event);
	}

	interface ChatMessageDeleted {
		void onEventMainThread(ChatEvent.ChatMessageDeleted event);
	}

	interface ChatDeleted {
		void onEventMainThread(ChatEvent.ChatDeleted event);
	}

	interface ChatsUserBanned {
		void onEventMainThread(ChatEvent.ChatsUserBanned event);
	}

	interface ChatUpdateCounter {
		void onEventMainThread(ChatEvent.ChatUpdateCounter event);
	}

	interface ChatsFoldersUpdate {
		void onEventMainThread(ChatEvent.ChatsFoldersUpdate event);
	}

	/**
	 * Named ChatsActionMode, though its event class is ChatEvent.ActionMode; the same handler
	 * receives both start and end.
	 */
	interface ChatsActionMode {
		void onEventMainThread(ChatEvent.ActionMode event);
	}
}
