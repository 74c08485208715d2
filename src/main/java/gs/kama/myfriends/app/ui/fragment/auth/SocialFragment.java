/*
 * Runs login and registration through social networks. The allowed networks come from fragment
 * arguments or from regional metadata, and a SocialNetworkManager fragment is built and attached
 * for them. A tap on a button or on the bottom sheet either asks the chosen network to log in or
 * reuses an existing connection. The resulting token goes to the server with
 * AuthLoginSocialRequest, or with ProfileFromSocialRequest when buttons are disabled. A successful
 * login may pass through account recovery and a terms dialog, then either opens profile completion
 * or loads the profile, saves the account and opens the main screen. prepareAccessToken sets
 * mRequestNetworkType, mToken and mSecret, and onRequestSuccess reads them, so it must run first.
 */
package gs.kama.myfriends.app.ui.fragment.auth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blandware.android.atleap.AppContext;
import com.github.gorbin.asne.core.SocialNetwork;
import com.github.gorbin.asne.core.SocialNetworkException;
import com.github.gorbin.asne.core.SocialNetworkManager;
import com.github.gorbin.asne.core.listener.OnLoginCompleteListener;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.LoginButtonClickedEvent;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.analytics.grafana.events.RequestExceptionContextEvent;
import gs.kama.myfriends.app.api.model.User;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.metadata.RegionalSettings;
import gs.kama.myfriends.app.api.model.metadata.SocialNetworkType;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileInfo;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.auth.AuthLoginSocialRequest;
import gs.kama.myfriends.app.api.network.request.auth.ProfileFromSocialRequest;
import gs.kama.myfriends.app.api.network.request.common.MetadataRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfileRequest;
import gs.kama.myfriends.app.api.network.request.profile.ProfilesRequest;
import gs.kama.myfriends.app.api.network.service.body.ProfileBody;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.activity.BaseActivity;
import gs.kama.myfriends.app.ui.activity.auth.AuthActivity;
import gs.kama.myfriends.app.ui.activity.auth.util.AuthRouteUtils;
import gs.kama.myfriends.app.ui.activity.settings.AccountRecoveryActivity;
import gs.kama.myfriends.app.ui.dialog.SocialLoginBottomSheetDialog;
import gs.kama.myfriends.app.ui.dialog.auth.TosDialogFragment;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.ui.view.SocialButtonsList;
import gs.kama.myfriends.app.ui.view.locale.Button;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.Permission;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.PrefUtils;
import gs.kama.myfriends.app.util.SocialNetworkHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Acts as the listener for the server login request (User), for manager initialization, for social
 * login results, for terms confirmation and for bottom-sheet picks, so most of the flow comes back
 * into this one instance.
 */
public class SocialFragment extends BaseFragment implements
        RequestListener<User>,
        SocialNetworkManager.OnInitializationCompleteListener,
        OnLoginCompleteListener,
        TosDialogFragment.OnTosConfirmed, SocialLoginBottomSheetDialog.OnSocialNetworkItemClick {

    public final static String TAG = SocialFragment.class.getSimpleName();

    /**
     * Holds the ordinal of the forced SocialNetworkType, or -1 when none is forced; read back in
     * onCreate.
     */
    private static final String ARG_FORCE_ENABLE_SOCIAL = "ARG_FORCE_ENABLE_SOCIAL";
    private static final String ARG_BUTTONS_DISABLED = "ARG_BUTTONS_DISABLED";

    /**
     * Tag under which the manager fragment is added to the activity's fragment manager;
     * getSocialManager finds it again by this tag when the cached field is null.
     */
    private final static String SOCIAL_NETWORK_MANAGER =
            SocialNetworkManager.class.getSimpleName();

    /**
     * Used for AccountRecoveryActivity and checked in onActivityResult to resume at checkTos.
     */
    private static final int REQUEST_CODE_ACCOUNT_RECOVERY = 1000;

    private SocialNetworkManager mSocialNetworkManager;
    /**
     * Set true just before requestLogin, and reset by prepareAccessToken and showError; exposed
     * through isRequestLoginInProgress.
     */
    private boolean mRequestLoginInProgress;

    /**
     * Insertion-ordered, so its first element is the network shown on the single login button in
     * onViewCreated.
     */
    private Set<SocialNetworkType> mSocialNetworks;

    private User mUser;

    /**
     * Copied from the network's access token in prepareAccessToken and later stored on the User as
     * its password and social secret.
     */
    private String mToken;
    private String mSecret;
    private SocialNetworkType mRequestNetworkType;
    /**
     * When true, no view is inflated and prepareAccessToken fetches profile info instead of
     * logging in.
     */
    private boolean mButtonsDisabled;

    /**
     * Created in onCreate with the value 3000; every button click is run through its performClick.
     */
    private RunnableProtectedClickListener mProtectedClickListener;

    private final SocialButtonsList.OnButtonClickListener mSocialClickListener = new SocialButtonsList.OnButtonClickListener() {

        @Override
        public void onButtonCreated(List<SocialNetworkType> social) {
            // Passes the network list reported by the button list on to the bottom sheet, but only
            // while the fragment is attached to an activity.
            if (getActivity() != null) {
                socialLoginBottomMenu.setSocialNetworks(social);
            }
        }

        @Override
        public void onButtonClick(final SocialNetworkType network) {
            L.d("SocialFragment.onClick()0 " + network);
            mProtectedClickListener.performClick(new Runnable() {
                @Override
                public void run() {
                    // A null network stands for the "more" entry: it opens the bottom sheet and
                    // logs analytics instead of starting a login.
                    if (network != null) {
                        onSocialNetworkClick(network, true);
                    } else {
                        socialLoginBottomMenu.show(getFragmentManager(), SocialLoginBottomSheetDialog.TAG);
                        Grafana.getInstance().addEvent(new RequestContextEvent(EventType.SHOW_MORE_SOCIAL_LOGIN_CLICKED));
						GoogleAnalyticsEventSender.getInstance().sendScreenView("More social networks Screen");
					}
                }
            });
        }
    };
    private SocialLoginBottomSheetDialog socialLoginBottomMenu;

    /**
     * Posted through a Handler from completeRegistration, so the profile request starts on a later
     * pass of the message loop and not inside the current callback.
     */
    private final Runnable mProfileRequest = new Runnable() {
        @Override
        public void run() {
            getSpiceHelper().executeRequest(new ProfileRequest(), mProfileRequestListener, true);
        }
    };

    /**
     * Success and failure both save the account and open the main screen; only success also
     * records the registration type.
     */
    private final RequestListener<ProfileWrapper> mProfileRequestListener = new RequestListener<ProfileWrapper>() {
        @Override
        public void onRequestSuccess(ProfileWrapper profile) {
            // Takes the type from mUser, the login result, and not from the fetched profile.
            updateProfileRegistrationType(mUser);
            saveRegistration();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            saveRegistration();
        }

        private void saveRegistration() {
            AccountUtils.addOrUpdateSocialAccount(getActivity(), mUser);
            AuthRouteUtils.toMainActivityAsNewUser(getActivity());
        }
    };

    public static SocialFragment newInstance() {
        return new SocialFragment();
    }

    /**
     * A null forceSocialEnabled is stored as -1 so onCreate can tell that no network was forced.
     */
    public static SocialFragment newInstance(SocialNetworkType forceSocialEnabled,
                                             boolean buttonsDisabled) {
        SocialFragment fragment = new SocialFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_FORCE_ENABLE_SOCIAL, forceSocialEnabled != null ? forceSocialEnabled.ordinal() : -1);
        args.putBoolean(ARG_BUTTONS_DISABLED, buttonsDisabled);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SocialNetworkType forceSocialEnabled = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            int socialOrdinal = arguments.getInt(ARG_FORCE_ENABLE_SOCIAL, -1);
            if (socialOrdinal != -1) {
                // Turns the stored ordinal back into an enum value, which only works while the
                // SocialNetworkType constants keep the same declaration order.
                forceSocialEnabled = SocialNetworkType.values()[socialOrdinal];
            }
            mButtonsDisabled = arguments.getBoolean(ARG_BUTTONS_DISABLED, false);
        }
        // Built here, before any view exists, because the click listeners use it.
        mProtectedClickListener = new RunnableProtectedClickListener(3000);
        // A forced network gives a one-element set, so only that network is configured and shown
        // on the button.
        if (forceSocialEnabled != null) {
            mSocialNetworks = new LinkedHashSet<>();
            mSocialNetworks.add(forceSocialEnabled);
        } else {
            mSocialNetworks = getSocialNetworks();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs only on first creation; after a restore, the fragment manager brings back the
        // manager fragment and getSocialManager finds it by tag.
        if (savedInstanceState == null) {
            createSocialNetworkManager();
        }
    }

    private void createSocialNetworkManager() {
        BaseActivity activity = (BaseActivity) getActivity();
        // The cast assumes the host is a BaseActivity; nothing is attached while that activity is
        // finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
            return;
        }
        List<SocialNetwork> enabledSocialNetworks = getEnabledSocialNetworks();
        // With no configured networks no manager is created; getSocialManager then returns null
        // and later clicks end in showError.
        if (!enabledSocialNetworks.isEmpty()) {
            // Removes any earlier manager first, so only one instance exists under the tag.
            destroySocialNetworkManager();
            mSocialNetworkManager = new SocialNetworkManager();

            for (SocialNetwork socialNetwork : enabledSocialNetworks) {
                mSocialNetworkManager.addSocialNetwork(socialNetwork);
            }

            // The listener is set before the fragment is added, so the initialization callback
            // reaches this fragment.
            mSocialNetworkManager.setOnInitializationCompleteListener(this);

            // commitAllowingStateLoss lets the transaction commit even after the activity has
            // saved its state, at the cost of the change being lost if state is restored.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .add(mSocialNetworkManager, SOCIAL_NETWORK_MANAGER)
                    .commitAllowingStateLoss();
        }
    }

    public boolean isRequestLoginInProgress() {
        return mRequestLoginInProgress;
    }

    /**
     * Clears the cached field before removing the fragment, so the next getSocialManager call
     * falls back to a tag lookup.
     */
    private void destroySocialNetworkManager() {
        SocialNetworkManager socialManager = getSocialManager();
        if (socialManager != null) {
            mSocialNetworkManager = null;
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .remove(socialManager)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Logs out of every listed network that has a nonzero id and is connected, logging a failure
     * and going on with the rest. It then destroys the manager and always recreates it, even when
     * no manager was found.
     */
    private void logout() {
        SocialNetworkManager manager = getSocialManager();
        if (manager != null) {
            for (SocialNetworkType type: mSocialNetworks) {
                try {
                    // An id of 0 marks a type with no library network, which is also rejected in
                    // onSocialNetworkClick.
                    if (type.getNetworkId() != 0) {
                        SocialNetwork network = manager.getSocialNetwork(type.getNetworkId());
                        if (network != null && network.isConnected()) {
                            network.logout();
                        }
                    }
                } catch(SocialNetworkException e) {
                    L.e("Cannot logout from social network: " + type, e);
                }
            }
            destroySocialNetworkManager();
        }
        createSocialNetworkManager();
    }

    /**
     * Maps each allowed type to a configured network. Types missing from the switch, or for which
     * the helper returns null, are dropped, so the manager can hold fewer networks than
     * mSocialNetworks.
     */
    private List<SocialNetwork> getEnabledSocialNetworks() {
        List<SocialNetwork> result = new ArrayList<>();
        for (SocialNetworkType type: mSocialNetworks) {
            SocialNetwork network = null;
            switch (type) {
                case FACEBOOK:
                    network = SocialNetworkHelper.configureFacebookNetwork(this);
                    break;
                case VK:
                    network = SocialNetworkHelper.configureVkNetwork(this);
                    break;
                case ODNOKLASSNIKI:
                    network = SocialNetworkHelper.configureOdnoklassnikiNetwork(this);
                    break;
                case INSTAGRAM:
                    network = SocialNetworkHelper.configureInstagramNetwork(this);
                    break;
                case GOOGLE:
                    network = SocialNetworkHelper.configureGooglePlusNetwork(this);
                    break;
                case TWITTER:
                    network = SocialNetworkHelper.configureTwitterNetwork(this);
                    break;
                case LINKEDIN:
                    network = SocialNetworkHelper.configureLinkedInNetwork(this);
                    break;
                case FOURSQUARE:
                    network = SocialNetworkHelper.configureFoursquareNetwork(this);
                    break;
            }
            if (network != null) {
                result.add(network);
            }
        }
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returns no view when buttons are disabled; the fragment then only runs the
        // token-to-profile flow started through requestProfileInfo.
        return mButtonsDisabled ? null : inflater.inflate(R.layout.fragment_social, container, false);
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!mButtonsDisabled) {
            // Gives the button list its own copy, keeping the original order, instead of the field
            // itself.
            Set<SocialNetworkType> networkTypes = new LinkedHashSet<>();
            networkTypes.addAll(mSocialNetworks);

            SocialButtonsList socialButtons = (SocialButtonsList) view.findViewById(R.id.social_button_list);
            socialButtons.setButtonsList(getActivity(), networkTypes);
            socialButtons.setOnButtonClickListener(mSocialClickListener);
            Button socialLoginButton = (Button) view.findViewById(R.id.social_login_button);
            // Takes the first network in insertion order; an empty set hides the button.
            SocialNetworkType socialNetworkType = mSocialNetworks.isEmpty() ? null : mSocialNetworks.iterator().next();
            if (socialNetworkType == null) {
                socialLoginButton.setVisibility(View.GONE);
            } else {
                String networkName = Localization.getString(socialNetworkType.getNetworkName());
                String loginWith;
                // Without a localized network name the generic sign-in text is used; otherwise the
                // {serviceName} placeholder in the "enter with" text is replaced by that name.
                if (TextUtils.isEmpty(networkName)) {
                    loginWith = Localization.getString("$loginForm.signInLink");
                } else {
                    loginWith = Localization.getString("$layoutAuth.buttonEnterWith").replace("{serviceName}", networkName);
                }
                socialLoginButton.setText(loginWith);
                // The click goes through SocialClickListener, and so through the same protected
                // path as the list buttons.
                socialLoginButton.setOnClickListener(new SocialClickListener(socialNetworkType));
                socialLoginButton.setBackgroundResource(socialNetworkType.getBackgroundResId());
                socialLoginButton.setVisibility(View.VISIBLE);
            }
            // Created only here, so socialLoginBottomMenu stays null when buttons are disabled.
            socialLoginBottomMenu = SocialLoginBottomSheetDialog.getInstance();
            socialLoginBottomMenu.setListener(this);
        }
    }

    /**
     * Collects the region's social types, skipping null entries; with no regional settings the
     * result is empty. The metadata itself is assumed to be present.
     */
    private Set<SocialNetworkType> getSocialNetworks() {
        Metadata metadata = App.getMetadata();
        Set<SocialNetworkType> result = new LinkedHashSet<>();
        RegionalSettings regionalSettings = metadata.getRegionalSettings();
        if (regionalSettings != null) {
            for (SocialNetworkType networkType : regionalSettings.getSocialTypes()) {
                if (networkType != null) {
                    result.add(networkType);
                }
            }
        }
        return result;
    }

    /**
     * Starts the same flow without analytics events; with buttons disabled it ends in
     * ProfileFromSocialRequest.
     */
    public void requestProfileInfo(SocialNetworkType networkType) {
        onSocialNetworkClick(networkType, false);
    }

    @Override
    public void onSocialNetworkItemClick(SocialNetworkType socialNetwork) {
        onSocialNetworkClick(socialNetwork, true);
    }

    /**
     * Chooses the next step in this order: offline metadata, Google account permission, missing
     * manager, unknown network id, lookup failure, existing connection, new login request. Each
     * failure ends in showError.
     */
    public void onSocialNetworkClick(SocialNetworkType networkType, boolean sendEvent) {
        if (sendEvent) {
            getAnalyticsEventSender().registrationFormSocialLogin();
            Grafana.getInstance().addEvent(new LoginButtonClickedEvent(networkType));
        }
        L.i("SocialFragment.onClick()1 " + networkType + " | " + PermissionUtil.isAccountGranted(getContext()) + " | " + App.getMetadata().isOffline());
        // When metadata is offline, it is fetched again and MetadataRequestListener retries with
        // sendEvent false, so analytics are not sent twice.
        if (App.getMetadata().isOffline()) {
            getSpiceHelper().executeRequest(new MetadataRequest(), new MetadataRequestListener(networkType), true);
        } else {
            L.i("SocialFragment.onClick()2 " + networkType + " | " + PermissionUtil.isAccountGranted(getContext()));
            // Google login needs GET_ACCOUNTS; once it is granted, onRequestPermissionsResult
            // calls this method again.
            if (networkType == SocialNetworkType.GOOGLE && !PermissionUtil.isAccountGranted(getContext())) {
                PermissionUtil.requestPermissions(this, Manifest.permission.GET_ACCOUNTS);
            } else {

                SocialNetworkManager manager = getSocialManager();
                if (manager == null) {
                    L.e("Cannot find social manager!");
                    showError();
                } else {
                    int socialNetworkId = networkType.getNetworkId();
                    if (socialNetworkId == 0) {
                        L.e("Unknown network type, cannot find network id.");
                        showError();
                    } else {
                        SocialNetwork socialNetwork = null;
                        try {
                            // A lookup exception is only logged; the null network that remains
                            // leads to showError.
                            socialNetwork = manager.getSocialNetwork(socialNetworkId);
                        } catch (SocialNetworkException e) {
                            L.e("Cannot find social network: " + networkType, e);
                        }
                        if (socialNetwork == null) {
                            showError();
                        } else if (socialNetwork.isConnected()) {
                            prepareAccessToken(socialNetwork);
                        } else {
                            mRequestLoginInProgress = true;
                            socialNetwork.requestLogin();
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the in-progress flag first, so every outcome, success or error, ends the pending
     * login.
     */
    private void prepareAccessToken(SocialNetwork socialNetwork) {
        mRequestLoginInProgress = false;

        if (socialNetwork == null) {
            L.e("Social network is null.");
            showError();
        } else if (socialNetwork.getAccessToken() == null) {
            L.e("Access token is null.");
            showError();
        } else {
            // Both a known type and a non-empty token are needed, because the server request needs
            // the network type and the token.
            SocialNetworkType type = SocialNetworkType.fromNetwork(socialNetwork);
            String token = socialNetwork.getAccessToken().token;

            if (type == null || TextUtils.isEmpty(token)) {
                L.e("Cannot get social network type or token value: " + type + " | " + token);
                showError();
            } else {
                L.i("Try to register with social token...");
                mRequestNetworkType = type;
                mToken = token;
                mSecret = socialNetwork.getAccessToken().secret;
                // With buttons disabled, a ProfileInfo is fetched for mProfileInfoRequestListener;
                // otherwise a login whose User result returns to onRequestSuccess and
                // onRequestFailure.
                if (mButtonsDisabled) {
                    getSpiceHelper().executeRequest(new ProfileFromSocialRequest(mRequestNetworkType, mToken, mSecret), mProfileInfoRequestListener, true);
                } else {
                    getSpiceHelper().executeRequest(new AuthLoginSocialRequest(mRequestNetworkType, mToken, mSecret), this, true);
                }
            }
        }
    }

    /**
     * Resets the flag so isRequestLoginInProgress reports false after any failure.
     */
    private void showError() {
        mRequestLoginInProgress = false;
        DialogUtils.showMessage(getActivity(), "$authError.login.notFound");
    }

    /**
     * Registers this fragment for login results on each network that finished initializing; a
     * network missing from that list never calls onLoginSuccess or onError here.
     */
    @Override
    public void onSocialNetworkManagerInitialized() {
        SocialNetworkManager socialManager = getSocialManager();
        if (socialManager == null) {
            L.w("Cannot find social manager!");
        } else {
            for (SocialNetwork socialNetwork : socialManager.getInitializedSocialNetworks()) {
                socialNetwork.setOnLoginCompleteListener(this);
            }
            L.i("SocialNetworkManager Initialized");
        }
    }

    /**
     * Returns the cached manager, or else looks it up by tag in the activity and caches it; null
     * when detached or when none was added.
     */
    private SocialNetworkManager getSocialManager() {
        if (mSocialNetworkManager == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mSocialNetworkManager = (SocialNetworkManager) activity.getSupportFragmentManager().findFragmentByTag(SOCIAL_NETWORK_MANAGER);
            }
        }
        return mSocialNetworkManager;
    }

    @Override
    public void onLoginSuccess(int socialNetworkId) {
        SocialNetworkManager socialManager = getSocialManager();
        if (socialManager == null) {
            L.w("Cannot find social manager!");
            showError();
        } else {
            // The network is passed as it is; prepareAccessToken handles a null network.
            SocialNetwork socialNetwork = socialManager.getSocialNetwork(socialNetworkId);
            prepareAccessToken(socialNetwork);
        }
    }

    @Override
    public void onError(int socialNetworkID, String requestID, String err, Object data) {
        L.e("Social login error: " + socialNetworkID + " | " + err + " | " + data, new Exception());
        // A Boolean true in data is counted as a user cancel; anything else is counted as a login
        // failure. Both show the error message.
        if (data instanceof  Boolean && (Boolean) data) {
            Grafana.getInstance().addEvent(new RequestContextEvent(EventType.SOCIAL_LOGIN_CANCELLED));
        } else {
            Grafana.getInstance().addEvent(new RequestExceptionContextEvent(EventType.LOGIN_BUTTON_CLICKED));
        }
        showError();
    }

    @Override
    public void onRequestSuccess(User user) {
        // Disconnects from the social networks and rebuilds the manager, which is safe because the
        // token and secret were already copied into fields.
        logout();
        mUser = user;
        mUser.setSocialNetworkType(mRequestNetworkType);
        mUser.setPassword(mToken);
        mUser.setSocialSecret(mSecret);

        // A deleted or deleting account first goes to AccountRecoveryActivity; only RESULT_OK in
        // onActivityResult moves on to checkTos.
        if (mUser.getUserState() == Profile.UserState.DELETED
                || mUser.getUserState() == Profile.UserState.DELETING) {

            Intent intent = new Intent(getActivity(), AccountRecoveryActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_CODE_ACCOUNT_RECOVERY);
        } else {
            checkTos();
        }
    }

    /**
     * Users who already accepted the terms go straight on. Otherwise the dialog is shown only
     * while attached, and onTosConfirmed continues the flow.
     */
    private void checkTos() {
        if (mUser.isTermsAccepted()) {
            completeRegistration();
        } else {
            if (isAdded()) {
                DialogFragment dialog = TosDialogFragment.newInstance();
                dialog.show(getChildFragmentManager(), TosDialogFragment.TAG);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.i("requestCode: " + requestCode + ", resultCode: " + resultCode + ", data: " + data);
        switch (requestCode) {
            case REQUEST_CODE_ACCOUNT_RECOVERY:
                if (resultCode == Activity.RESULT_OK) {
                    checkTos();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void completeRegistration() {
        // An empty profile goes to profile editing when hosted by AuthActivity, or else only has
        // its account saved. No main-screen route runs on this branch.
        if (AccountUtils.isProfileEmpty(mUser)) {
            if (getActivity() instanceof AuthActivity) {
                AuthActivity activity = (AuthActivity) getActivity();

                activity.setUser(mUser);
                activity.toUpdateProfile();
            } else {
                AccountUtils.addOrUpdateAccount(getActivity(), mUser);
            }
        } else {
            // mUser's terms flag is not changed by onTosConfirmed, so a user who just confirmed
            // the dialog still gets the welcome message. It uses the nickname, else the name, else
            // nothing.
            if (!mUser.isTermsAccepted()) {
                if (!TextUtils.isEmpty(mUser.getNickName())) {
                    PrefUtils.setWelcomeMessage(getActivity(), mUser.getNickName(), 0);
                } else if (!TextUtils.isEmpty(mUser.getName())) {
                    PrefUtils.setWelcomeMessage(getActivity(), mUser.getName(), 0);
                }
            }
            new Handler().post(mProfileRequest);
        }
    }

    private void updateProfileRegistrationType(User user) {
        PrefUtils.setUserRegistrationType(AppContext.getContext(), user.getType());
    }

    /**
     * Logs out and rebuilds the manager as well, so a failed server login leaves no social session
     * behind.
     */
    @Override
    public void onRequestFailure(SpiceException e) {
        logout();
        DialogUtils.showError(getActivity(), e);
    }

    /**
     * Sends termsAccepted true to the server; TermAcceptedListener then continues the
     * registration.
     */
    @Override
    public void onTosConfirmed() {
        ProfileBody.Values values = new ProfileBody.Values();
        values.setTermsAccepted(true);

        getSpiceHelper().executeRequest(new ProfilesRequest(values), new TermAcceptedListener(), true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 111 is the request code used by PermissionUtil for the accounts permission
        if (requestCode == Permission.REQUEST_CODE && PermissionUtil.isPermissionGranted(Manifest.permission.GET_ACCOUNTS, permissions, grantResults)) {
            onSocialNetworkClick(SocialNetworkType.GOOGLE, false);
        }
    }

    /**
     * Routes the single login button through mSocialClickListener, so it shares the protected
     * click path with the list buttons.
     */
    private class SocialClickListener implements View.OnClickListener {
        private final SocialNetworkType mSocialNetworkType;

        public SocialClickListener(SocialNetworkType socialNetworkType) {
            mSocialNetworkType = socialNetworkType;
        }

        @Override
        public void onClick(View v) {
            L.d("SocialFragment.onClick() " + mSocialNetworkType);
            if (mSocialNetworkType != null) {
                mSocialClickListener.onButtonClick(mSocialNetworkType);
            }
        }
    }

    private class TermAcceptedListener implements RequestListener<Boolean> {
        @Override
        public void onRequestSuccess(Boolean termAccepted) {
            // A false or null-free answer of false is only logged; registration still goes on.
            if (!termAccepted) {
                L.e("Terms not accepted!");
            }

            completeRegistration();
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showError(getActivity(), spiceException);
        }
    }

    /**
     * Retries the click after metadata is reloaded. The retry reads App.getMetadata() again and
     * ignores the parameter, so if that still reports offline, another metadata request is sent.
     */
    private class MetadataRequestListener implements RequestListener<Metadata> {

        private final SocialNetworkType mSocialNetworkType;

        private MetadataRequestListener(SocialNetworkType socialNetworkType) {
            mSocialNetworkType = socialNetworkType;
        }

        @Override
        public void onRequestSuccess(Metadata metadata) {
            onSocialNetworkClick(mSocialNetworkType, false);
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            DialogUtils.showMessage(getActivity(), "$serviceError.serviceUnavailable");
        }
    }

    /**
     * Posts the result as a sticky EventBus event, so a subscriber that registers later still
     * receives the latest ProfileInfo.
     */
    private final RequestListener<ProfileInfo> mProfileInfoRequestListener =
            new RequestListener<ProfileInfo>() {
                @Override
                public void onRequestSuccess(ProfileInfo profileInfo) {
                    EventBus.getDefault().postSticky(new ProfileEvent.ProfileInfoReceivedEvent(profileInfo));
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    DialogUtils.showError(getActivity(), spiceException);
                }
            };
}
