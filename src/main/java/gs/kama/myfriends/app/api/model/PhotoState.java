/*
 * Lists the states a photo can have; only NEW exists.
 */
package gs.kama.myfriends.app.api.model;

public enum PhotoState {
    NEW
}
