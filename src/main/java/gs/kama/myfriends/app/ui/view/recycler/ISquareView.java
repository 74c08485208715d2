/*
 * Declares no methods, so implementing it only marks a type.
 */
package gs.kama.myfriends.app.ui.view.recycler;

public interface ISquareView {
}
