/*
 * Event payloads for the profile: the user's own updated ProfileWrapper, a received ProfileInfo, a
 * field-less request for the coin balance and the event answering it, and a flag telling whether
 * an avatar change came by post. Fields are set in constructors and only read through getters.
 */
package gs.kama.myfriends.app.event.profile;

import gs.kama.myfriends.app.api.model.profile.ProfileInfo;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;

public interface ProfileEvent {

    class ProfileSelfUpdatedEvent {
        private ProfileWrapper mProfileWrapper;

        public ProfileSelfUpdatedEvent(ProfileWrapper profileWrapper) {
            mProfileWrapper = profileWrapper;
        }

        public ProfileWrapper getProfileWrapper() {
            return mProfileWrapper;
        }
    }
    class ProfileInfoReceivedEvent {
        private final ProfileInfo mProfileInfo;

        public ProfileInfoReceivedEvent(ProfileInfo profileInfo) {
            mProfileInfo = profileInfo;
        }

        public ProfileInfo getProfileInfo() {
            return mProfileInfo;
        }
    }

    class UserCoinsRequestedEvent {
        /**
         * Boxed Integer, so the coin count may be null; getCoins returns it unchanged, and a
         * caller that unboxes it has to handle that case.
         */
        Integer mCoins;

        public UserCoinsRequestedEvent(Integer coins) {
            mCoins = coins;
        }

        public Integer getCoins() {
            return mCoins;
        }
    }

    class UserCoinsRequestEvent {
    }

    class AvatarUpdatedEvent {
        private boolean isAvatarByPost;

        public AvatarUpdatedEvent(boolean avatarByPost) {
            isAvatarByPost = avatarByPost;
        }

        public boolean isAvatarByPost() {
            return isAvatarByPost;
        }
    }
}
