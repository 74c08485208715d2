/*
 * Shows privacy settings with three switches: hide site presence, hide guest presence, and pin
 * code. The two presence switches write into the loaded profile properties and send an
 * UpdatePropertiesRequest. Turning one on requires a VIP account; otherwise the switch is reset
 * and a premium dialog appears. The isSetupUI flag blocks saves until updateUI has filled the
 * switches from loaded properties. The pin switch stores nothing itself: it opens the pin code
 * screen in set or reset mode, and its state is synced back from the account on PinCodeSetEvent
 * and when the fragment is shown again.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.CompoundButton;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.profile.UpdatePropertiesRequest;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.event.settings.SettingsEvent;
import gs.kama.myfriends.app.event.settings.SettingsEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumAccountBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.purchase.PremiumFeature;
import gs.kama.myfriends.app.ui.view.locale.MaterialSwitchCompat;
import gs.kama.myfriends.app.util.AccountUtils;

public class SettingsPrivacyFragment extends AbstractSettingsPageFragment
        implements PurchaseEventListener.UpdateSubscription, SettingsEventListener.PinCodeSet {

    private MaterialSwitchCompat mHideSiteSwitch;
    private MaterialSwitchCompat mHideGuestSwitch;
    private MaterialSwitchCompat mPinCodeSwitch;

    private Profile.Properties mProperties;
    /**
     * False until updateUI has applied loaded properties, and set false again before a reload. It
     * keeps programmatic setChecked calls from saving.
     */
    private boolean isSetupUI;

    public static SettingsPrivacyFragment newInstance() {
        return new SettingsPrivacyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bus registration spans onCreate to onDestroy, so events arrive while this fragment sits
        // behind the pin screen.
        getEventBus().register(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_settings_privacy;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mHideSiteSwitch = (MaterialSwitchCompat) view.findViewById(R.id.hide_site_switch);
        mHideSiteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Turning a switch off always saves. Turning one on saves only for VIP accounts.
                // For a non-VIP user, actionNotVipAccount's setChecked(false) re-enters this
                // listener with false, which saves hidden=false, and the outer call saves nothing.
                if (isSetupUI && (!isChecked || actionNotVipAccount(buttonView, PremiumFeature.ONLINE_STATUS_MANAGEMENT))) {
                    mProperties.setHideSitePresence(isChecked);
                    saveSettings();
                }
            }
        });

        mHideGuestSwitch = (MaterialSwitchCompat) view.findViewById(R.id.hide_guest_switch);
        mHideGuestSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (isSetupUI && (!isChecked || actionNotVipAccount(buttonView, PremiumFeature.INVISIBLE_MODE_SELF))) {
                    mProperties.setHideGuestsPresence(isChecked);
                    saveSettings();
                }
            }
        });

        mPinCodeSwitch = (MaterialSwitchCompat) view.findViewById(R.id.pin_code_switch);
        mPinCodeSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
        updatePinCodeSwitch();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            updatePinCodeSwitch();
        }
    }

    private void updatePinCodeSwitch() {
        // The listener is detached while syncing, so restoring the state from the account does not
        // open the pin screen.
        mPinCodeSwitch.setOnCheckedChangeListener(null);
        mPinCodeSwitch.setChecked(hasPinCode());
        mPinCodeSwitch.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    private boolean hasPinCode() {
        AccountWrapper account = AccountUtils.getAccount(getContext());
        return account != null && account.hasPinCode();
    }

    private void saveSettings() {
        getSpiceHelper().executeRequest(new UpdatePropertiesRequest(mProperties), mRequestListenerSuccess, true);
    }

    @Override
    protected void profileLoaded(ProfileWrapper profileWrapper) {
        // The switch listeners later change this properties object in place, and saveSettings
        // sends it.
        mProperties = profileWrapper.getProfile().getProperties();
    }

    @Override
    protected void updateUI() {
        // Properties are null until the profile loads. The flag is set only after both switches
        // show the server values, so these setChecked calls do not trigger saves.
        if (mProperties != null) {
            mHideSiteSwitch.setChecked(mProperties.isHideSitePresence());
            mHideGuestSwitch.setChecked(mProperties.isHideGuestsPresence());

            isSetupUI = true;
        }
    }

    /**
     * Returns whether the account is VIP. For a non-VIP account it also switches the control back
     * off and shows the premium dialog for the given feature.
     */
    private boolean actionNotVipAccount(CompoundButton switchView, PremiumFeature feature) {
        boolean isVip = mProfileWrapper.isVipAccount();
        if (!isVip) {
            switchView.setChecked(false);
            PremiumAccountBottomSheetDialog dialog = PremiumAccountBottomSheetDialog.newInstance(feature);
            dialog.show(getChildFragmentManager(), PremiumAccountBottomSheetDialog.TAG);
        }
        return isVip;
    }

    @Override
    protected String getTitleKey() {
        return "$pageSettingsGeneral.headerPrivate";
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Private settings Screen";
    }

    @Override
    public void onEventMainThread(IabHelperEvent.BuySubscriptionEvent event) {
        // Guards the switch listeners while the reloaded profile feeds updateUI, which sets the
        // flag again.
        isSetupUI = false;
        loadUserProfile();
    }

    @Override
    public void onEventMainThread(SettingsEvent.PinCodeSetEvent event) {
        // The message follows the account's state after the flow: a stored pin means one was set,
        // and no pin means it was reset.
        String message = Localization.getString(hasPinCode() ? "$pageSettings.pinCodeSet"
                : "$pageSettings.pinCodeReset");

        Snackbar.make(getView(), message, Snackbar.LENGTH_LONG).show();
        updatePinCodeSwitch();
    }

    @Override
    protected boolean isPopBackStackAfterSave() {
        return false;
    }

    @Override
    protected void onRequestSuccessAction() {
        getAnalyticsEventSender().settingsPrivacyUpdate();
    }

    @Override
    public void onDestroy() {
        getEventBus().unregister(this);
        super.onDestroy();
    }

    /**
     * Any toggle, on or off, opens the pin screen after 250 ms. The switch shows the toggled state
     * until updatePinCodeSwitch restores it from the account.
     */
    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            // Opens the pin code screen after a short delay
            buttonView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hasPinCode is read when the runnable runs. An existing pin opens the screen
                    // in reset mode, and no pin opens the set flow.
                    getNavigationManager().addChild(SettingsPinCodePageFragment.newInstance(hasPinCode()));
                }
            }, 250);
        }
    };
}
