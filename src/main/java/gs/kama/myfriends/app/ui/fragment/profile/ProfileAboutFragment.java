/*
 * Drives the "about" page of a user's profile and its three action buttons: message,
 * follow/unfollow and send gift. When the base class reports a loaded profile, profileLoaded
 * styles the subscribe button from the shared mProfileWrapper and may schedule a one-time
 * tap-target tutorial on that button. The open tutorial is held in mPrompt so that back presses
 * and view destruction can dismiss it. Clicks pass through mProtectedActionListener and then
 * branch by view id into network requests, whose listeners flip the follow state or open a chat. A
 * user-banned event reloads the profile.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.melnykov.fab.FloatingActionButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.network.request.BaseRequest;
import gs.kama.myfriends.app.api.network.request.chats.ChatRequest;
import gs.kama.myfriends.app.api.network.request.subscription.FollowRequest;
import gs.kama.myfriends.app.api.network.request.subscription.UnfollowRequest;
import gs.kama.myfriends.app.api.network.service.SubscriptionApiService;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.chats.ChatFragment;
import gs.kama.myfriends.app.ui.listener.RunnableProtectedClickListener;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;

public class ProfileAboutFragment extends AbstractProfileAboutFragment implements View.OnClickListener, SnackbarEventListener.UserBannedEvent {

    private View mSendGiftButton, mProfileButtons, mSendMessageButton;
    private FloatingActionButton mSubscribeButton;
    private MaterialTapTargetPrompt mPrompt;

    /**
     * Baseline top position of the button row, taken from the first layout change; 0 means no
     * baseline has been recorded yet.
     */
    private int mProfileButtonsY;

    /**
     * Each button click is wrapped in a Runnable and handed to this listener instead of running
     * directly, so every button shares the same click handling.
     */
    protected final RunnableProtectedClickListener mProtectedActionListener = new RunnableProtectedClickListener();

    public static ProfileAboutFragment newInstance(String id) {
        ProfileAboutFragment instance = new ProfileAboutFragment();
        instance.setArguments(getBundleUserId(id));
        return instance;
    }

    @Override
    protected int getCreateViewLayout() {
        return R.layout.fragment_profile_about;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset on every view creation so that a recreated view records a fresh baseline instead
        // of comparing against the old layout.
        mProfileButtonsY = 0;
        mProfileButtons = view.findViewById(R.id.other_profile_btns);
        mProfileButtons.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {
                // The first change records the old top as the baseline, and after that the row is
                // hidden whenever its top differs from it. For example, with a baseline of 800, a
                // move to 650 makes the row INVISIBLE and a return to 800 shows it again. If oldt
                // is 0, the baseline stays 0 and the next change records it again.
                if (mProfileButtonsY == 0) {
                    mProfileButtonsY = oldt;
                }

                mProfileButtons.setVisibility(mProfileButtonsY != t ? View.INVISIBLE : View.VISIBLE);
            }
        });

        mSendGiftButton = view.findViewById(R.id.present_gift_button);
        mSendGiftButton.setOnClickListener(this);
        mSendMessageButton = view.findViewById(R.id.new_message_button);
        mSendMessageButton.setOnClickListener(this);
        mSubscribeButton = (FloatingActionButton) view.findViewById(R.id.subscribe_button);
        mSubscribeButton.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // The prompt is dismissed while the views still exist, and mPrompt is cleared so the
        // prompt does not outlive the view.
        closeTutorial();
        super.onDestroyView();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true only when a tutorial prompt was open, so a back press is consumed by
        // closing the tutorial and is otherwise left to the caller.
        boolean result = false;
        if (mPrompt != null) {
            closeTutorial();
            result = true;
        }

        return result;
    }

    private void closeTutorial() {
        if (mPrompt != null) {
            mPrompt.dismiss();
            mPrompt = null;
        }
    }

    @Override
    protected void profileLoaded(ProfileWrapper wrapper) {
        updateSubscribeButton();
        // The row is made visible once data is present, whatever the layout listener last set.
        mProfileButtons.setVisibility(View.VISIBLE);

        requestTutorialShow();
    }

    private void requestTutorialShow() {
        // While the flag is unset, the subscribe button is disabled and the hint is scheduled for
        // 500 ms later. The button is enabled again either when the prompt finishes hiding or by
        // the else branch in showSubscribeButtonHint.
        if (!PrefUtils.getBooleanValue(getActivity(), "pref_tutorial_profile_subscribe")) {
            mSubscribeButton.setEnabled(false);
            mSubscribeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSubscribeButtonHint(mSubscribeButton);
                }
            }, 500L);
        }
    }

    private void showSubscribeButtonHint(final View target) {
        // These conditions are checked again after the delay because the fragment may have paused,
        // the profile may be deleted, or the user may already follow. The flag is stored only when
        // the prompt is actually shown, so a skipped hint is tried again on the next profile load.
        if (getActivity() != null && mPrompt == null && target != null
                && isResumed()
                && !ProfileWrapper.isDeletingOrDeleted(mProfileWrapper)
                && !isFollow()) {

            PrefUtils.setBooleanValue(getActivity(), "pref_tutorial_profile_subscribe", true);
            mPrompt = new MaterialTapTargetPrompt.Builder(getActivity())
                    .setTarget(target)
                    .setBackgroundColourAlpha(245)
                    .setBackgroundColourFromRes(R.color.theme_profile_primary)
                    .setFocalToTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                    .setTextGravity(!AndroidUtils.isMobile() ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL)
                    .setTextPadding(R.dimen.tutorial_profile_avatar_text_padding)
                    .setPrimaryText(getLocalizedText("$tutorial.profile.subscribe.primary"))
                    .setSecondaryText(getLocalizedText("$tutorial.profile.subscribe.secondary"))
                    .setOnHidePromptListener(new MaterialTapTargetPrompt.OnHidePromptListener() {
                        @Override
                        public void onHidePrompt(MotionEvent event, boolean tappedTarget) {
                        }

                        @Override
                        public void onHidePromptComplete() {
                            // Re-enables the button that was disabled before the hint. Clearing
                            // mPrompt stops onBackPressed from consuming back presses.
                            target.setEnabled(true);
                            mPrompt = null;
                        }
                    })
                    .show();
        } else if (target != null) {
            // The hint was skipped, so the button is enabled here to keep it from staying
            // disabled.
            target.setEnabled(true);
        }
    }

    private void updateSubscribeButton() {
        boolean isFollow = isFollow();
        mSubscribeButton.setColorNormal(isFollow ? getResources().getColor(R.color.fab_unsubscribe) : getResources().getColor(R.color.fab_subscribe));
        mSubscribeButton.setImageResource(isFollow ? R.drawable.ic_floatingbt_unsubscribe : R.drawable.ic_floatingbt_subscribe);
    }

    private boolean isFollow() {
        // Returns false whenever the wrapper, its subscription info or the button is missing,
        // which makes updateSubscribeButton show the subscribe style.
        return mProfileWrapper != null && mProfileWrapper.getSubscriptionProfileInfo() != null && mSubscribeButton != null && mProfileWrapper.getSubscriptionProfileInfo().isFollow();
    }

    @Override
    public void onClick(final View view) {
        mProtectedActionListener.performClick(new Runnable() {
            @Override
            public void run() {
                // Dispatches on the clicked view's id, which must be one of the three ids wired up
                // in onViewCreated; any other id does nothing.
                switch (view.getId()) {
                    case R.id.new_message_button:
                        getAnalyticsEventSender().profileComposeMessageClick();
                        openStandaloneChatWithUser();
                        break;
                    case R.id.subscribe_button:
                        followUnfollowProfile();
                        break;
                    case R.id.present_gift_button:
                    getAnalyticsEventSender().profileSendGiftClick();
                    presentGiftAction();
                    break;
                }
            }
        });
    }

    private void followUnfollowProfile() {
        // Nothing is sent unless the network check passes and subscription info is present,
        // because the branch below reads isFollow from it.
        if (checkNetworkAvailableDialog() && mProfileWrapper != null && mProfileWrapper.getSubscriptionProfileInfo() != null) {
            // The follow state is captured before the request: false sends a follow request, true
            // an unfollow request. The captured value is also inverted on success.
            final boolean isFollow = mProfileWrapper.getSubscriptionProfileInfo().isFollow();
            final BaseRequest<Boolean, SubscriptionApiService> requestRef;
            if (!isFollow) {
                requestRef = new FollowRequest(mProfileWrapper.getId());
            } else {
                requestRef = new UnfollowRequest(mProfileWrapper.getId());
            }
            getSpiceHelper().executeRequest(requestRef, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean result) {
                    // The kind of request sent, not the server result, decides which analytics
                    // event and message are used.
                    boolean isSubscribe = requestRef instanceof FollowRequest;
                    getAnalyticsEventSender().profileSubscribed(isSubscribe);

                    if (isSubscribe && getPageFragment() instanceof ProfileFragment) {
                        ProfileFragment fragment = (ProfileFragment) getPageFragment();
                        getAnalyticsEventSender().profileSubscribed(fragment.getProfileViewSource(),
                                mProfileWrapper.getProfile());
                    }

                    String message;
                    if (isSubscribe) {
                        TrackingHelper.measureEventFollowFriends();

                        message = Localization.getString("$profile.user.followed");
                    } else {
                        message = Localization.getString("$profile.user.unfollowed");
                    }

                    // Local state changes only when the server returns true. For example,
                    // following with result true turns isFollow false into true, posts the
                    // "followed" snackbar and switches the button to the unsubscribe colour and
                    // icon. A false result leaves everything unchanged and shows nothing.
                    if (result) {
                        // Fills the {name} placeholder in the localized text with the profile's
                        // name.
                        message = message.replace("{name}", mProfileWrapper.getProfile().getName());
                        getEventBus().post(new SnackbarEvent.FollowUnfollowEvent(message));

                        mProfileWrapper.getSubscriptionProfileInfo().setFollow(!isFollow);
                        updateSubscribeButton();
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    DialogUtils.showError(getActivity(), spiceException);
                }
            });
        }
    }

    protected void openStandaloneChatWithUser() {
        if (mProfileWrapper != null) {
            ChatRequest request = new ChatRequest(mProfileWrapper.getId());
            getSpiceHelper().executeRequest(request, new RequestListener<Chat>() {
                @Override
                public void onRequestSuccess(Chat chat) {
                    // The fetched chat is pushed as a child screen, and the failure branch below
                    // builds a chat from the profile so that the user still reaches a chat screen.
                    getNavigationManager().addChild(ChatFragment.newInstance(chat, true), false);
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    //open new chat even if request failed
                    Chat chat = new Chat(mProfileWrapper.getProfile());
                    getNavigationManager().addChild(ChatFragment.newInstance(chat, true), false);
                }
            });
        }
    }

    @Override
    public List<View> getFabButtons() {
        List<View> result = new ArrayList<>();
        result.add(mSendMessageButton);
        result.add(mSubscribeButton);
        result.add(mSendGiftButton);
        return result;
    }

    @Override
    public View getSnackbarAnchor() {
        // Snackbars are anchored to the button row.
        return mProfileButtons;
    }

    @Override
    public void onEventMainThread(SnackbarEvent.UserBannedEvent event) {
        // When a ban event arrives, the profile is requested again with true passed to
        // performProfileRequest.
        performProfileRequest(true);
    }
}
