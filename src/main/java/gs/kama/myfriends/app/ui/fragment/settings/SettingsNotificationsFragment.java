/*
 * Edits notification settings. Eight checkboxes mirror flags in the loaded profile's Properties,
 * and one mirrors a local preference. profileLoaded stores the properties, and updateUI binds each
 * box and then starts a fresh change list. Each toggle writes the new value into mProperties and
 * flips that setting's membership in mChanged, so the save button is enabled only while some
 * setting has been toggled an odd number of times. saveSettings stores the preference and sends
 * the properties to the server; on success the change list is cleared and the screen stays open.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.view.View;
import android.widget.CompoundButton;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.profile.UpdatePropertiesRequest;
import gs.kama.myfriends.app.ui.view.locale.CheckBox;
import gs.kama.myfriends.app.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingsNotificationsFragment extends AbstractSaveButtonFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Null until profileLoaded runs; updateUI returns early while it is null, and onCheckedChanged
     * writes into it for every profile-backed box.
     */
    private Profile.Properties mProperties;
    /**
     * Settings toggled an odd number of times since the last updateUI or successful save. It stays
     * null until updateUI runs, and while it is null updateChanges ignores toggles.
     */
    private List<Profile.Properties.PushNotifications> mChanged;
    /**
     * Kept as a field because saveSettings reads its checked state; its value lives in local
     * preferences, not in mProperties.
     */
    private CheckBox mNotifyInApp;

    public static SettingsNotificationsFragment newInstance() {
        return new SettingsNotificationsFragment();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings_notifications;
    }

    @Override
    protected void profileLoaded(ProfileWrapper profile) {
        mProperties = profile.getProfile().getProperties();
    }

    @Override
    protected void updateUI() {
        final View rootView = getView();
        if (rootView == null || mProperties == null) {
            return;
        }

        final CheckBox notifyChatDevice = (CheckBox) rootView.findViewById(R.id.notifyChat_device);
        notifyChatDevice.setOnCheckedChangeListener(this);
        notifyChatDevice.setChecked(mProperties.isPushDeviceChatNotifications());
        final CheckBox notifyChatEmail = (CheckBox) rootView.findViewById(R.id.notifyChat_email);
        notifyChatEmail.setOnCheckedChangeListener(this);
        notifyChatEmail.setChecked(mProperties.isPushEmailChatNotifications());
        final CheckBox notifyGuestDevice = (CheckBox) rootView.findViewById(R.id.notifyGuest_device);
        notifyGuestDevice.setOnCheckedChangeListener(this);
        notifyGuestDevice.setChecked(mProperties.isPushDeviceGuestNotifications());
        final CheckBox notifyGuestEmail = (CheckBox) rootView.findViewById(R.id.notifyGuest_email);
        notifyGuestEmail.setOnCheckedChangeListener(this);
        notifyGuestEmail.setChecked(mProperties.isPushEmailGuestNotifications());
        final CheckBox notifyOtherDevice = (CheckBox) rootView.findViewById(R.id.notifyOther_device);
        notifyOtherDevice.setOnCheckedChangeListener(this);
        notifyOtherDevice.setChecked(mProperties.isPushDeviceOtherNotifications());
        final CheckBox notifyOtherEmail = (CheckBox) rootView.findViewById(R.id.notifyOther_email);
        notifyOtherEmail.setOnCheckedChangeListener(this);
        notifyOtherEmail.setChecked(mProperties.isPushEmailOtherNotifications());
        final CheckBox notifyChatMessageText = (CheckBox) rootView.findViewById(R.id.notifyChatMessageText);
        notifyChatMessageText.setOnCheckedChangeListener(this);
        notifyChatMessageText.setChecked(mProperties.isPushDeviceChatMessageText());
        final CheckBox notifySendAtDayOnly = (CheckBox) rootView.findViewById(R.id.notifySendAtDayOnly);
        notifySendAtDayOnly.setOnCheckedChangeListener(this);
        notifySendAtDayOnly.setChecked(mProperties.isPushDeviceSendAtDayOnly());

        mNotifyInApp = (CheckBox) rootView.findViewById(R.id.notifyInApp);
        mNotifyInApp.setOnCheckedChangeListener(this);
        // The same preference key is written in saveSettings, so the two strings must match.
        mNotifyInApp.setChecked(PrefUtils.getBooleanValue(getContext(), "pref_in_ap_notifications"));

        // Created last, so the setChecked calls above do not count as user changes on the first
        // bind; on later binds it replaces any list they touched.
        mChanged = new ArrayList<>();
    }

    /**
     * Acts as a toggle set. Example: checking chat-device adds it (size 1, button enabled), and
     * unchecking it removes it again (size 0, button disabled).
     */
    private void updateChanges(Profile.Properties.PushNotifications pushNotification) {
        if (mChanged == null) {
            return;
        }

        if (mChanged.contains(pushNotification)) {
            mChanged.remove(pushNotification);
            updateDoneButtonState();
        } else {
            mChanged.add(pushNotification);
            updateDoneButtonState();
        }
    }

    @Override
    protected boolean isHasChanges() {
        return mChanged != null && mChanged.size() > 0;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each branch maps a checkbox id to its PushNotifications entry and copies isChecked into
        // the matching Properties setter.
        if (buttonView.getId() == R.id.notifyChat_device) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_DEVICE_CHAT_NOTIFICATION);
            mProperties.setPushDeviceChatNotifications(isChecked);
        } else if (buttonView.getId() == R.id.notifyChat_email) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_EMAIL_CHAT_NOTIFICATION);
            mProperties.setPushEmailChatNotifications(isChecked);
        } else if (buttonView.getId() == R.id.notifyGuest_device) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_DEVICE_GUEST_NOTIFICATION);
            mProperties.setPushDeviceGuestNotifications(isChecked);
        } else if (buttonView.getId() == R.id.notifyGuest_email) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_EMAIL_GUEST_NOTIFICATION);
            mProperties.setPushEmailGuestNotifications(isChecked);
        } else if (buttonView.getId() == R.id.notifyOther_device) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_DEVICE_OTHER_NOTIFICATION);
            mProperties.setPushDeviceOtherNotifications(isChecked);
        } else if (buttonView.getId() == R.id.notifyOther_email) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_EMAIL_OTHER_NOTIFICATION);
            mProperties.setPushEmailOtherNotifications(isChecked);
        } else if (buttonView.getId() == R.id.notifyChatMessageText) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_DEVICE_CHAT_MESSAGE_TEXT);
            mProperties.setPushDeviceChatMessageText(isChecked);
        } else if (buttonView.getId() == R.id.notifySendAtDayOnly) {
            updateChanges(Profile.Properties.PushNotifications.PUSH_DEVICE_SEND_AT_DAY_ONLY);
            mProperties.setPushDeviceSendAtDayOnly(isChecked);
        }
        // A separate check because the in-app box has no Properties field; only its change is
        // tracked here, and saveSettings reads its value.
        if (buttonView.getId() == R.id.notifyInApp) {
            updateChanges(Profile.Properties.PushNotifications.IN_APP_NOTIFICATIONS);
        }
    }

    @Override
    protected void saveSettings() {
        // The preference is written before the request is sent, whatever the request's outcome.
        PrefUtils.setBooleanValue(getContext(), "pref_in_ap_notifications", mNotifyInApp.isChecked());
        // Sends the whole mProperties object, unchanged flags included.
        getSpiceHelper().executeRequest(new UpdatePropertiesRequest(mProperties), mRequestListenerSuccess, true);
    }

    @Override
    protected boolean isPopBackStackAfterSave() {
        // false keeps this screen open after a successful save.
        return false;
    }

    @Override
    protected void onRequestSuccessAction() {
        getAnalyticsEventSender().settingsNotificationUpdate();
        // The current checkbox states become the new baseline; isHasChanges then returns false and
        // the button is disabled.
        mChanged.clear();
        updateDoneButtonState();
    }

    @Override
    protected String getTitleKey() {
        return "$pageSettingsGeneral.headerNotify";
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Notification settings Screen";
    }
}
