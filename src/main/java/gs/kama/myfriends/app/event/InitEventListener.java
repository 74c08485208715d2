/*
 * Declares one handler interface per startup event, each with a single onEventMainThread method
 * taking that event type.
 */
package gs.kama.myfriends.app.event;

public interface InitEventListener {
	interface MetadataLoaded {
		void onEventMainThread(InitEvent.MetadataLoaded event);
	}

	interface LocalizationLoaded {
		void onEventMainThread(InitEvent.LocalizationLoaded event);
	}

	interface Complete {
		void onEventMainThread(InitEvent.Complete event);
	}
}
