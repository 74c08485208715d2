/*
 * Declares the single handler for the location-granted marker event.
 */
package gs.kama.myfriends.app.event;

public class PermissionEventListener {
	public interface LocationGranted {
		void onEventMainThread(PermissionEvent.LocationGranted event);
	}
}
