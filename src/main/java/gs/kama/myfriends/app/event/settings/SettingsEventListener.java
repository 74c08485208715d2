/*
 * Four callback interfaces, each declaring one onEventMainThread method for the matching
 * SettingsEvent marker, so a screen implements only the ones it reacts to.
 */
package gs.kama.myfriends.app.event.settings;

public interface SettingsEventListener {
    public interface SettingsClose {
        public void onEventMainThread(SettingsEvent.SettingsCloseEvent event);
    }

    public interface PinCodeSet {
        public void onEventMainThread(SettingsEvent.PinCodeSetEvent event);
    }

    public interface PinCodeSave {
        public void onEventMainThread(SettingsEvent.PinCodeSaveEvent event);
    }

    public interface PinCodeEntered {
        public void onEventMainThread(SettingsEvent.PinCodeEnteredEvent event);
    }
}
