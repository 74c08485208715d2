/*
 * Shows one wish (its type and expiration sentence, the owner's name, age, online status and
 * avatar) and a floating button whose action depends on who owns the wish. The owner can delete
 * the wish after a confirmation dialog. Anyone else can join it, and the button then turns into a
 * chat opener. The wish comes in serialized arguments and is read in onCreate; views are bound in
 * onViewCreated and filled in onActivityCreated. Bus events close the screen when the wish is
 * deleted elsewhere (deferred while hidden) and show a snackbar after a join. mLastJoinedWishId
 * outlives view rebuilds so the chat button comes back.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alertdialogpro.AlertDialogPro;
import com.melnykov.fab.FloatingActionButton;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.comet.message.WishDeleteMessage;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.wish.Wish;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.api.model.wish.WishTypeResourceData;
import gs.kama.myfriends.app.api.model.wish.WishWrapper;
import gs.kama.myfriends.app.api.network.request.chats.ChatRequest;
import gs.kama.myfriends.app.api.network.request.wish.WishDeleteRequest;
import gs.kama.myfriends.app.api.network.request.wish.WishJoinRequest;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.SnackbarEventListener;
import gs.kama.myfriends.app.event.comet.CometEvent;
import gs.kama.myfriends.app.event.comet.CometEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.chats.ChatFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.floatingactions.FABProgressCircleInner;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PicassoUtils;
import gs.kama.myfriends.app.util.TextFormatUtils;

import java.util.List;

public class WishDetailFragment extends AbstractWishFragment implements
        CometEventListener.WishDelete, SnackbarEventListener.WishJoined {

    /**
     * Argument keys; WishDetailPageFragment builds its bundle with these same keys and hands it to
     * newInstance(Bundle), so both places must agree.
     */
    public static final String WISH_DETAIL = "wishDetail";
    public static final String WISH_FOLDER_ID = "folder_id";
    private TextView mUserNameTextView;
    private TextView mUserAgeTextView;
    private View mUserStatus;
    private ImageView mAvatarImageView;
    private TextView mWishMessageTextView;

    private FloatingActionButton mJoinWishButton;
    private FABProgressCircleInner mFabProgressCircle;

    private int mFolderId;
    private WishExpiration mWishExpiration;
    private WishType mWishType;

    private Wish wish;
    private WishWrapper mWishWrapper;
    private Profile profile;

    private boolean mIsSelf;
    /**
     * Mirrors the last onHiddenChanged value so a delete event that arrives while hidden is only
     * recorded, not acted on at once.
     */
    private boolean mHidden;
    private boolean mWishDeleted;
    /**
     * Id of the wish a join was last sent for, set before the request and reset to 0 on a failed
     * join. As a field it outlives the view, so onViewCreated can restore the chat button.
     */
    private long mLastJoinedWishId;

    private View mMyLocationView;
    private View mWishHeaderView;

    private Snackbar mSnackbar;

    /**
     * Used directly by WishDetailPageFragment, which passes its own arguments through unchanged.
     */
    public static WishDetailFragment newInstance(Bundle args) {
        WishDetailFragment fragment = new WishDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Create new instance for wish detail view.
     *
     * @param folderId Folder id of the wish; 0 stands for the folder of all wishes
     * @param wishWrapper Wish to display
     * @return WishDetailFragment instance with parameters
     */
    public static WishDetailFragment newInstance(int folderId, WishWrapper wishWrapper) {
        Bundle args = new Bundle();
        args.putInt(WISH_FOLDER_ID, folderId);
        args.putSerializable(WISH_DETAIL, wishWrapper);
        return newInstance(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The wrapper under WISH_DETAIL is unwrapped at once. A missing folder key reads as 0,
        // which getFolderName treats as the all-wishes folder.
        if (getArguments() != null) {
            mWishWrapper = (WishWrapper) getArguments().getSerializable(WISH_DETAIL);
            mFolderId = getArguments().getInt(WISH_FOLDER_ID);
            wish = mWishWrapper.get();
            profile = wish.getProfile();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mHidden = hidden;
        // Acts on a deletion that onEventMainThread recorded while this fragment was hidden: once
        // shown again, it leaves the back stack.
        if (!hidden && isWishDeleted()) getNavigationManager().popBackStack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wish_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Decides both the button icon and what a tap on it does: delete for the owner, join for
        // anyone else.
        mIsSelf = AccountUtils.isCurrentUserId(wish.getProfile().getId());

        mUserStatus = view.findViewById(R.id.user_status_icon);
        mWishHeaderView = view.findViewById(R.id.wish_detail_header);

        mUserNameTextView = (TextView) view.findViewById(R.id.tv_user_name);
        mUserAgeTextView = (TextView) view.findViewById(R.id.tv_user_age);
        mAvatarImageView = (ImageView) view.findViewById(R.id.avatarImageView);
        mAvatarImageView.setOnClickListener(mProtectedClickListener);
        mWishMessageTextView = (TextView) view.findViewById(R.id.tv_wish_message);
        mFabProgressCircle = (FABProgressCircleInner) view.findViewById(R.id.fabProgressCircle);
        // Kept invisible here; showWishInfo posts a runnable that lays it out and shows it after
        // the pending layout pass.
        mFabProgressCircle.setVisibility(View.INVISIBLE);
        mJoinWishButton = (FloatingActionButton) view.findViewById(R.id.join_wish_button);
        mJoinWishButton.setOnClickListener(mProtectedClickListener);
        mJoinWishButton.setImageResource(mIsSelf ? R.drawable.ic_delete_wish : R.drawable.bt_floating_plus);
        // When the view is rebuilt after a join was sent for this wish, the button goes straight
        // to chat mode.
        if (mLastJoinedWishId == mWishWrapper.get().getId()) {
            setupButtonChat();
        }

        mMyLocationView = view.findViewById(R.id.my_location_button);
        mMyLocationView.setOnClickListener(mProtectedClickListener);
    }

    @Override
    protected Fragment getWishMapFragment() {
        Wish wish = mWishWrapper.get();
        // The map gets the wish type, the location and !mIsSelf as its flag, so the flag is false
        // only on the owner's own wish.
        return WishViewMapFragment.newInstance(wish.getWishType(), !mIsSelf, wish.getGeoPoint());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run after onViewCreated, because it writes into the views bound there.
        showWishInfo();

        // The activity-level wish container is forced visible if the layout has one and it is not
        // shown.
        View mWishContainer = getActivity().findViewById(R.id.wish_container);
        if (mWishContainer != null && !mWishContainer.isShown()) {
            mWishContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showWishInfo() {
        // Linear search of app metadata for the expiration and type whose ids match the wish. If
        // either has no match, that field stays null and the message text is left unset.
        List<WishExpiration> expirationList = App.getMetadata().getWishExpirations();
        for (WishExpiration wishExpiration : expirationList) {
            if (wishExpiration.getId() == wish.getWishExpirationType()) {
                mWishExpiration = wishExpiration;
                break;
            }
        }
        List<WishType> wishTypes = App.getMetadata().getWishTypes();
        for (WishType wishType : wishTypes) {
            if (wishType.getId() == wish.getWishType()) {
                mWishType = wishType;
                break;
            }
        }
        if (mWishExpiration != null && mWishType != null) {
            // The message is the localized expiration sentence, a space, then the lowercased type
            // phrase.
            String wishMessage = String.format("%s %s",
                    mWishExpiration.getWishExpirationInSentenceLocalized(),
                    mWishType.getWishTypeUserWishesToLocalized().toLowerCase());
            mWishMessageTextView.setText(wishMessage);
        }

        // Resource data for the wish type supplies the header colour here and the tablet card
        // colour at the end of this method.
        WishTypeResourceData wishTypeRes = WishType.getResourceWishType(wish.getWishType());

        mWishHeaderView.setBackgroundColor(getColorById(wishTypeRes.getColorResId()));

        mUserNameTextView.setText(profile.getName());

        String age = getAge(profile.getAge());
        // getAge picks the plural form for the age, and its {num} placeholder is replaced by the
        // number itself.
        mUserAgeTextView.setText(age.replace("{num}", String.valueOf(profile.getAge())));

        // On phones the online-status icon is removed from layout; elsewhere its background
        // reflects the profile's online state.
        if (AndroidUtils.isMobile()) {
            mUserStatus.setVisibility(View.GONE);
        } else {
            mUserStatus.setBackgroundResource(profile.getBackgroundOnlineState());
        }

        // Posted so the layout request and the switch to visible run after the current layout
        // pass.
        mFabProgressCircle.post(new Runnable() {
            @Override
            public void run() {
                mFabProgressCircle.requestLayout();
                mFabProgressCircle.setVisibility(View.VISIBLE);
            }
        });

        PicassoUtils.updateProfileAvatar(mAvatarImageView,
                getResources().getDimensionPixelSize(R.dimen.avatar_preview_medium), profile);

        setColorBackgroundCardViewTablet(wishTypeRes);
    }

    /**
     * TextFormatUtils.getPlural maps the age to a plural class. 1 and 2 pick their own strings; 0
     * and any other value fall through to plural0.
     */
    private String getAge(int age) {
        String localizedText;
        switch (TextFormatUtils.getPlural(age)) {
            case 0:
            default:
                localizedText = getLocalizedText("$userProfile.age.plural0");
                break;
            case 1:
                localizedText = getLocalizedText("$userProfile.age.plural1");
                break;
            case 2:
                localizedText = getLocalizedText("$userProfile.age.plural2");
                break;
        }
        return localizedText;
    }

    private void joinToWishRequest() {
        // Disabling the button and showing progress keeps further taps from sending the request
        // again until a result arrives.
        mJoinWishButton.setEnabled(false);
        mFabProgressCircle.show();
        // Recorded before the request and cleared again if the join fails, so onViewCreated
        // shows the chat button on rebuild only for a joined wish.
        mLastJoinedWishId = mWishWrapper.get().getId();
        getSpiceHelper().executeRequest(new WishJoinRequest(mLastJoinedWishId), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                // Success records analytics, switches the button to chat mode, and posts
                // WishJoinedEvent. This fragment also listens for that event, so the post ends in
                // its own snackbar.
                getAnalyticsEventSender().repliedForeignWish();
                getAnalyticsEventSender().joinWish(getFolderName(), mWishType, profile);
                setupButtonChat();
                mFabProgressCircle.hide();
                getEventBus().post(new SnackbarEvent.WishJoinedEvent());
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                mJoinWishButton.setEnabled(true);
                mFabProgressCircle.hide();
                gs.kama.myfriends.app.api.network.model.Error error = ExceptionFinder.getError(spiceException);
                // A server error whose message contains wishAlreadyJoinedError counts as joined:
                // the chat button is shown and mLastJoinedWishId kept. Any other failure resets it
                // to 0. The error dialog shows either way.
                if (error != null && error.getMessage().contains("wishAlreadyJoinedError")) {
                    setupButtonChat();
                } else {
                    mLastJoinedWishId = 0;
                }
                DialogUtils.showError(getActivity(), spiceException);
            }
        });
    }

    /**
     * Folder label for analytics. Id 0 gives "all"; any other id takes the expiration code and
     * strips its prefix, so "wish.expiration.type.<name>" becomes "<name>". This relies on
     * showWishInfo having set mWishExpiration.
     */
    private String getFolderName() {
        String s;
        switch (mFolderId) {
            case 0:
                s = "all";
                break;
            default:
                s = mWishExpiration.getCode().replace("wish.expiration.type.", "");
                break;
        }
        return s;
    }

    private void showRemoveWishDialog() {
        // The confirmation dialog is built only when checkNetworkAvailableDialog returns true;
        // confirming starts removeWishRequest.
        if (checkNetworkAvailableDialog()) {
            AlertDialogPro.Builder dialog = new AlertDialogPro.Builder(getActivity());
            dialog
                .setMessage(Localization.getString("$wish.delete.message"))
                .setPositiveButton(Localization.getString("$controls.ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeWishRequest();
                    }
                })
                .setNegativeButton(Localization.getString("$controls.cancel"), null)
                .show();
        }
    }

    private void removeWishRequest() {
        mJoinWishButton.setEnabled(false);
        mFabProgressCircle.show();
        // On success the fragment pops itself and the button stays disabled. On failure the button
        // and progress are restored and the error is shown.
        getSpiceHelper().executeRequest(new WishDeleteRequest(Long.valueOf(mWishWrapper.get().getId())),
                new RequestListener<Boolean>() {
                    @Override
                    public void onRequestSuccess(Boolean result) {
                        getNavigationManager().popBackStack();
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        mJoinWishButton.setEnabled(true);
                        mFabProgressCircle.hide();
                        DialogUtils.showError(getActivity(), spiceException);
                    }
                });
    }

    private void openStandaloneChatWithUser() {
        // Fetches the chat with the wish owner. If the request fails, a new Chat built from the
        // profile is opened instead, so a tap always ends on a chat screen.
        ChatRequest request = new ChatRequest(profile.getId());
        getSpiceHelper().executeRequest(request, new RequestListener<Chat>() {
            @Override
            public void onRequestSuccess(Chat result) {
                getNavigationManager().addChild(ChatFragment.newInstance(result, true), false);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                Chat chat = new Chat(profile);
                getNavigationManager().addChild(ChatFragment.newInstance(chat, true), false);
            }
        });
    }

    /**
     * Switches the button to chat mode: icon, normal and pressed colours, and a plain click
     * listener that replaces mProtectedClickListener. From then on, taps open the chat and no
     * longer join or delete.
     */
    private void setupButtonChat() {
        mJoinWishButton.setEnabled(true);
        mJoinWishButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.comments_white_icn));
        mJoinWishButton.setColorNormal(getResources().getColor(R.color.wish_comment_button));
        mJoinWishButton.setColorPressed(getResources().getColor(R.color.theme_profile_primary_dark));
        mJoinWishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStandaloneChatWithUser();
            }
        });
    }

    @Override
    public void onEventMainThread(CometEvent.WishDelete event) {
        // Handled only on non-tablet devices, and only when the deleted wish id matches this wish.
        // A hidden fragment just sets the flag that onHiddenChanged acts on later.
        if (!AndroidUtils.isTablet()) {
            WishDeleteMessage wishDeleted = event.getMessage();
            if (wishDeleted.getWishId() == wish.getId()) {
                if (mHidden) setWishDeleted(true);
                else getNavigationManager().popBackStack();
            }
        }
    }

    /**
     * One listener shared by the location button, the avatar and the join button, dispatching on
     * view id. Any other id is only logged.
     */
    private ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.my_location_button:
                    if (getMapFragment() != null) {
                        getMapFragment().showInCenterMap(mWishWrapper.get().getGeoPoint(),true, true);
                    }
                    break;
                case R.id.avatarImageView:
                    // The activity check skips navigation when the fragment is no longer attached.
                    if (getActivity() != null) {
                        getNavigationManager().addChild(ProfileFragment
                                .newInstance(profile.getId(), AbstractProfileFragment.ProfileViewSource.wishes));
                    }
                    break;
                case R.id.join_wish_button:
                    if (mIsSelf) showRemoveWishDialog();
                    else joinToWishRequest();
                    break;
                default:
                    L.w("Unhandled onClick event for view: " + view.getResources().getResourceName(view.getId()));
                    break;
            }
        }
    };

    public boolean isWishDeleted() {
        return mWishDeleted;
    }

    private void setWishDeleted(boolean deleted) {
        mWishDeleted = deleted;
    }

    @Override
    public void onEventMainThread(SnackbarEvent.WishJoinedEvent event) {
        // The snackbar text is the localized header, a space, then the confirmation line with
        // {name} replaced by the owner's name. It is anchored on the location button view.
        String secondLine = Localization.getString("$wishes.wishJoinedConfirmation.text");
        String text = Localization.getString("$wishes.wishJoinedConfirmation.header") + " "
                + secondLine.replace("{name}", profile.getName());
        mSnackbar = Snackbar.make(mMyLocationView, text, Snackbar.LENGTH_SHORT);
        mSnackbar.show();
    }

    private void snackbarDissmis() {
        if (mSnackbar != null) mSnackbar.dismiss();
    }

    @Override
    public void onDestroy() {
        // Dismisses any snackbar still showing before the fragment is destroyed.
        snackbarDissmis();
        super.onDestroy();
    }
}
