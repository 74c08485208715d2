/*
 * Field-less marker events for closing settings and for the PIN-code set, save and entered steps.
 */
package gs.kama.myfriends.app.event.settings;

public interface SettingsEvent {
    class SettingsCloseEvent {
    }

    class PinCodeSetEvent {
    }

    class PinCodeSaveEvent {
    }

    class PinCodeEnteredEvent {
    }
}
