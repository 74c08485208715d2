/*
 * Empty marker event; it carries no data, so its type alone is the signal.
 */
package gs.kama.myfriends.app.event;

public class SearchParamsClosedEvent {
}
