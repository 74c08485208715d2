/*
 * Runs a two-page pin code flow in a pager: page 0 takes the code and page 1 confirms it. In reset
 * mode the indicator and Next button are hidden, and a complete code on page 0 is checked against
 * the stored one and cleared. Child pages post PinCodeEnteredEvent on the event bus. The handler
 * reads the current page's code, refreshes the buttons through onPageSelected, and then advances,
 * validates or saves. Saving stores the pin on the account and sends an UpdatePropertiesRequest
 * that turns off push chat notifications. Either outcome of that request ends in onPinCodeSaved,
 * which posts PinCodeSetEvent and pops the back stack.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.settings.PinCodePagerAdapter;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.profile.UpdatePropertiesRequest;
import gs.kama.myfriends.app.event.settings.SettingsEvent;
import gs.kama.myfriends.app.event.settings.SettingsEventListener;
import gs.kama.myfriends.app.model.AccountWrapper;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.pager.CirclePageIndicator;
import gs.kama.myfriends.app.ui.view.pager.ExViewPager;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;

public class SettingsPinCodePageFragment extends PageFragment
        implements ViewPager.OnPageChangeListener, SettingsEventListener.PinCodeEntered, SettingsEventListener.PinCodeSave {

    private static final String EXTRA_KEY_RESET = "EXTRA_KEY_RESET";

    private ExViewPager mViewPager;
    private TextView mPreviousButton;
    private TextView mNextButton;
    private PinCodePagerAdapter mAdapter;

    /**
     * True when the screen is opened to remove an existing pin rather than set a new one. It is
     * read once in onCreate and decides the adapter's mode, which controls are visible, and what a
     * complete code on page 0 does.
     */
    private boolean mReset;

    /**
     * The flag travels in the arguments, so mReset is restored when the system re-creates the
     * fragment; the fragment must be built here for getArguments() in onCreate to be non-null.
     */
    public static SettingsPinCodePageFragment newInstance(boolean reset) {
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_KEY_RESET, reset);

        SettingsPinCodePageFragment fragment = new SettingsPinCodePageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mReset = getArguments().getBoolean(EXTRA_KEY_RESET, false);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pin_code, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new PinCodePagerAdapter(getChildFragmentManager(), mReset);

        mViewPager = (ExViewPager) view.findViewById(R.id.view_pager);
        mViewPager.setAdapter(mAdapter);
        // With a limit of 1 the pager keeps the page beside the current one alive, which the
        // checks that read both pages rely on.
        mViewPager.setOffscreenPageLimit(1);
        // Swiping is off, so pages change only through the buttons and the event handler, which
        // keeps the button labels in step with the page.
        mViewPager.setTouchPagingEnabled(false);

        CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.page_indicator);
        // In reset mode no page change listener is attached, so onPageSelected runs only when the
        // event handler calls it.
        if (mReset) {
            pageIndicator.setVisibility(View.GONE);
        } else {
            pageIndicator.setViewPager(mViewPager);
            pageIndicator.setOnPageChangeListener(this);
        }

        mPreviousButton = (TextView) view.findViewById(R.id.previous_button);
        mPreviousButton.setOnClickListener(mProtectedClickListener);
        mNextButton = (TextView) view.findViewById(R.id.next_button);
        mNextButton.setOnClickListener(mProtectedClickListener);
        mNextButton.setVisibility(mReset ? View.GONE : View.VISIBLE);
        // Next starts disabled and is enabled only by onPageSelected once the current page holds a
        // valid code.
        mNextButton.setEnabled(false);

        // The drawer stays disabled and events are received only between onViewCreated and
        // onDestroyView; events are handled only after mViewPager and mAdapter exist.
        getNavigationManager().setDrawerEnabled(false);
        getEventBus().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        getNavigationManager().setDrawerEnabled(true);
        getEventBus().unregister(this);
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return null;
    }

    @Override
    public ToolbarHomeButtonType getToolbarHomeButtonType() {
        return ToolbarHomeButtonType.NONE;
    }

    @Override
    protected int getStatusBarColorId() {
        return R.color.theme_profile_primary_dark;
    }

    @Override
    public int getToolbarBarColorId() {
        return R.color.theme_profile_primary;
    }

    @Override
    protected String getTitleKey() {
        return "$pageSettings.titlePinCode";
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // empty method
    }

    /**
     * Sets the labels and Next state for the shown page. The entered-event handler also calls it
     * after each entry, so Next tracks the input. Positions other than 0 and 1 are ignored.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                mPreviousButton.setText("$controls.cancel");
                mNextButton.setText("$controls.next");
                mNextButton.setEnabled(isFirstPinCodeValid());
                break;
            case 1:
                mPreviousButton.setText("$controls.back");
                mNextButton.setText("$controls.done");
                // On page 1 Next becomes Done and is enabled only when both pages hold the same
                // non-empty code.
                mNextButton.setEnabled(isPinCodesValid());
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // empty method
    }

    /**
     * Every entry first refreshes the buttons, and only a code of exactly 4 characters goes
     * further. For example, "12" on page 0 just leaves Next disabled, while "1234" moves to page
     * 1, or runs the reset check in reset mode.
     */
    @Override
    public void onEventMainThread(final SettingsEvent.PinCodeEnteredEvent event) {
        String code = getPinCodeFromFragment(mViewPager.getCurrentItem());

        switch (mViewPager.getCurrentItem()) {
            case 0:
                onPageSelected(0);
                if (code != null && code.length() == 4) {
                    if (mReset) {
                        resetPinCode();
                    } else {
                        mViewPager.setCurrentItem(1);
                    }
                }
                break;
            case 1:
                onPageSelected(1);
                if (code != null && code.length() == 4) {
                    // A full confirmation only runs the match check, which shows an error and
                    // clears page 1 on a mismatch. Saving needs Done or a PinCodeSaveEvent.
                    checkPin();
                }
                break;
        }
    }

    @Override
    public void onEventMainThread(SettingsEvent.PinCodeSaveEvent event) {
        savePinCode();
    }

    private boolean isFirstPinCodeValid() {
        String code = getPinCodeFromFragment(0);
        return !TextUtils.isEmpty(code) && code.length() == 4;
    }

    /**
     * Compares the two whole strings, so "1234" and "1243" fail. The 4-character length is not
     * checked here because page 0 only leads on once its code is complete.
     */
    private boolean isPinCodesValid() {
        String code1 = getPinCodeFromFragment(0);
        String code2 = getPinCodeFromFragment(1);
        return !TextUtils.isEmpty(code1) && TextUtils.equals(code1, code2);
    }

    /**
     * Returns null when the adapter has no pin code page at that position.
     */
    private String getPinCodeFromFragment(int position) {
        SettingsPinCodeFragment fragment = getPinCodeFragment(position);

        if (fragment != null) {
            return fragment.getPinCode();
        }
        return null;
    }

    @Nullable
    private SettingsPinCodeFragment getPinCodeFragment(int position) {
        // The instanceof test also rejects null, so a missing page yields null instead of a
        // ClassCastException.
        Fragment fragment = mAdapter.getFragment(position);
        if (fragment instanceof SettingsPinCodeFragment) {
            fragment = (SettingsPinCodeFragment) fragment;
        } else {
            fragment = null;
        }
        return (SettingsPinCodeFragment) fragment;
    }

    /**
     * On page 0 this cancels the flow, hiding the keyboard before leaving the screen. On page 1 it
     * returns to the first code.
     */
    private void onPreviousButtonClick() {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                hideKeyboard();
                getNavigationManager().popBackStack();
                break;
            case 1:
                mViewPager.setCurrentItem(0);
                break;
        }
    }

    private void onNextButtonClick() {
        switch (mViewPager.getCurrentItem()) {
            case 0:
                mViewPager.setCurrentItem(1);
                break;
            case 1:
                savePinCode();
                break;
        }
    }

    private void hideKeyboard() {
        SettingsPinCodeFragment fragment = getPinCodeFragment(mViewPager.getCurrentItem());
        if (fragment != null) {
            fragment.hideKeyboard();
        }
    }

    /**
     * On a mismatch only the confirmation page is cleared and shows the error, so the user
     * re-enters just the second code while page 0 keeps the first.
     */
    private boolean checkPin() {
        boolean checked = true;

        if (!isPinCodesValid()) {
            SettingsPinCodeFragment fragment = getPinCodeFragment(1);
            if (fragment != null) {
                fragment.setDescription("$pageSettings.errorPinCode");
                fragment.clearInputFields();
            }
            checked = false;
        }
        return checked;
    }

    /**
     * Stores page 1's code, which equals page 0's once checkPin passes. Without an account nothing
     * is stored, but the properties request is still sent.
     */
    private void savePinCode() {
        if (checkPin()) {
            SettingsPinCodeFragment fragment = getPinCodeFragment(1);
            if (fragment != null) {
                fragment.hideKeyboard();
            }

            AccountWrapper account = AccountUtils.getAccount(getContext());
            if (account != null) {
                String pinCode = getPinCodeFromFragment(1);
                account.setPinCode(pinCode);
            }

            performProfilePropertiesUpdate();
        }
    }

    /**
     * The typed code must equal the stored pin. On a match the pin is cleared to null and the
     * screen closes at once, with no network request. On a mismatch the input is cleared and the
     * device vibrates. Without an account or page fragment nothing happens.
     */
    private void resetPinCode() {
        AccountWrapper account = AccountUtils.getAccount(getContext());
        if (account != null) {
            SettingsPinCodeFragment fragment = getPinCodeFragment(0);
            if (fragment != null) {
                String pinCode = getPinCodeFromFragment(0);

                if (TextUtils.equals(pinCode, account.getPinCode())) {
                    account.setPinCode(null);

                    fragment.hideKeyboard();
                    onPinCodeSaved();
                } else {
                    fragment.clearInputFields();
                    AndroidUtils.vibrate(getContext());
                }
            }
        }
    }

    private void performProfilePropertiesUpdate() {
        // Turn off push device chat notifications once a pin code is set
        ProfileWrapper profileWrapper = ProfileWrapper.current();
        // If there is no current profile, no request is sent and onPinCodeSaved is never reached,
        // so the screen stays open even though the pin was already stored.
        if (profileWrapper != null && profileWrapper.getProfile() != null) {
            Profile.Properties properties = profileWrapper.getProfile().getProperties();
            properties.setPushDeviceChatNotifications(false);

            // Both callbacks close the screen, so a failed request does not undo the locally
            // stored pin.
            getSpiceHelper().executeRequest(new UpdatePropertiesRequest(properties),
                    new RequestListener<Boolean>() {
                        @Override
                        public void onRequestSuccess(@Nullable Boolean aBoolean) {
                            onPinCodeSaved();
                        }

                        @Override
                        public void onRequestFailure(SpiceException e) {
                            onPinCodeSaved();
                        }
                    }, true);
        }
    }

    /**
     * PinCodeSetEvent lets listening screens refresh from the account's new pin state before this
     * screen is popped.
     */
    private void onPinCodeSaved() {
        getEventBus().post(new SettingsEvent.PinCodeSetEvent());
        getNavigationManager().popBackStack();
    }

    private ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.previous_button:
                    onPreviousButtonClick();
                    break;
                case R.id.next_button:
                    onNextButtonClick();
                    break;
            }
        }
    };
}
