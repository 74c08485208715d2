/*
 * Comet wish update message that reuses WishWrapper and adds no fields or methods.
 */
package gs.kama.myfriends.app.api.model.comet.message;

import gs.kama.myfriends.app.api.model.wish.WishWrapper;

public class WishUpdateMessage extends WishWrapper {}
