/*
 * Event payloads for wishes: a click carrying the folder id together with the clicked WishWrapper,
 * and a field-less marker for closing the header.
 */
package gs.kama.myfriends.app.event.wish;

import gs.kama.myfriends.app.api.model.wish.WishWrapper;

public interface WishEvent {
    class WishClickEvent {
        private int mFolderId;
        private WishWrapper mWishWrapper;

        public WishClickEvent(int folderId, WishWrapper wishWrapper) {
            mFolderId = folderId;
            mWishWrapper = wishWrapper;
        }

        public int getFolderId() {
            return mFolderId;
        }

        public WishWrapper getWishWrapper() {
            return mWishWrapper;
        }
    }

    class WishCloseHeaderEvent {
    }
}
