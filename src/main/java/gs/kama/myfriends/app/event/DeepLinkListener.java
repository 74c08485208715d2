/*
 * Groups three single-method handler interfaces, one per deep-link event class, so a receiver
 * implements only the kinds it handles.
 */
package gs.kama.myfriends.app.event;

public class DeepLinkListener {

	public interface PostClicked {
		void onEventMainThread(DeepLinkEvent.PostClickedEvent event);
	}
	
	public interface PhotoClicked {
		void onEventMainThread(DeepLinkEvent.PhotoClickedEvent event);
	}
	
	public interface ProfileClicked {
		void onEventMainThread(DeepLinkEvent.ProfileClickedEvent event);
	}
}
