/*
 * An empty marker class whose type alone signals a granted location permission.
 */
package gs.kama.myfriends.app.event;

public interface PermissionEvent {
	final class LocationGranted {
	}
}
