/*
 * Five callback interfaces, one per ProfileEvent type, each with a single onEventMainThread
 * method; UserCoinsRequest receives the field-less request and UserCoinsRequested the event that
 * carries the coin count.
 */
package gs.kama.myfriends.app.event.profile;

public interface ProfileEventListener {
    public interface ProfileSelfUpdated {
        public void onEventMainThread(ProfileEvent.ProfileSelfUpdatedEvent event);
    }

    public interface AvatarUpdated {

        public void onEventMainThread(ProfileEvent.AvatarUpdatedEvent event);

    }

    public interface ProfileInfoReceived {
        public void onEventMainThread(ProfileEvent.ProfileInfoReceivedEvent event);
    }

    public interface UserCoinsRequest {
        public void onEventMainThread(ProfileEvent.UserCoinsRequestEvent event);
    }

    public interface UserCoinsRequested {
        public void onEventMainThread(ProfileEvent.UserCoinsRequestedEvent event);
    }

}
