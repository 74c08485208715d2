/*
 * A screen for sending one gift to a profile. onCreate reads the gift, its category and the
 * recipient from the arguments; views are bound in onViewCreated and filled in onActivityCreated.
 * Tapping send first fetches the coin balance. If the price fits, a present request is sent;
 * otherwise the gold pack purchase screen opens with the price, recipient id and current gift
 * body. isRunRequestGiftPresent blocks a second send while either request is running. On a
 * successful present, analytics events are recorded, and event bus posts announce the gift and ask
 * for the user's coins to be refreshed.
 */
package gs.kama.myfriends.app.ui.fragment.gifts;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.gift.Gift;
import gs.kama.myfriends.app.api.model.gift.GiftCategory;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.network.request.balance.BalanceCoinsRequest;
import gs.kama.myfriends.app.api.network.request.gift.GiftPresentRequest;
import gs.kama.myfriends.app.api.network.service.body.GiftBody;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.profile.ProfileFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.GoldPackListFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.locale.MaterialSwitchCompat;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.PicassoUtils;

public class BaseGiftPresentFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = BaseGiftPresentFragment.class.getSimpleName();

    /**
     * Argument keys; their values are read back with getSerializable in onCreate.
     */
    public static final String PROFILE = "profile";
    public static final String GIFT = "gift";
    public static final String GIFT_CATEGORY = "category";

    private TextView mAuthorNameTextView;
    private TextView mGiftPrice;
    private ImageView mAuthorAvatarImageView;
    private ImageView mGiftImageView;
    private MaterialSwitchCompat mAnonymousSwitch;
    private MaterialEditText mDescriptionEditText;

    private Profile mProfile;
    private Gift mGift;
    private GiftCategory mGiftCategory;

    /**
     * In-flight guard, set when the balance check starts and cleared on each success branch and in
     * showRequestError.
     */
    private boolean isRunRequestGiftPresent;

    public static BaseGiftPresentFragment newInstance(Bundle bundle) {
        BaseGiftPresentFragment fragment = new BaseGiftPresentFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resize mode lets the keyboard shrink the layout so the message field stays visible; it
        // is reset in onDestroyView.
        setSoftInputModeKeyboard(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // Without arguments the fields stay null, but onViewCreated and showGiftData dereference
        // mProfile and mGift unguarded, so callers must supply PROFILE and GIFT.
        if (getArguments() != null) {
            mGift = (Gift) getArguments().getSerializable(BaseGiftPresentFragment.GIFT);
            mGiftCategory = (GiftCategory) getArguments().getSerializable(BaseGiftPresentFragment.GIFT_CATEGORY);
            mProfile = (Profile) getArguments().getSerializable(BaseGiftPresentFragment.PROFILE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gift_present, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View giftSendView = view.findViewById(R.id.gift_send);
        // The send view may be absent from the layout, hence the null check.
        if (giftSendView != null) {
            giftSendView.setOnClickListener(this);
        }

        mGiftPrice = (TextView) view.findViewById(R.id.gift_price);

        mAnonymousSwitch = (MaterialSwitchCompat) view.findViewById(R.id.anonymousSwitch);
        mAnonymousSwitch.setText(Localization.getString("$common.buttonGiveAnonymous"));

        // For a gift to oneself, the anonymous switch is forced on and locked. For others it
        // starts off and can be toggled.
        boolean isSelfGift = AccountUtils.isCurrentUserId(mProfile.getId());
        mAnonymousSwitch.setChecked(isSelfGift);
        mAnonymousSwitch.setEnabled(!isSelfGift);

        mDescriptionEditText = (MaterialEditText) view.findViewById(R.id.descriptionEditText);
        mDescriptionEditText.setPrimaryColor(getColorById(getToolbarBarColorId()));
        mDescriptionEditText.setHint(Localization.getString("$sendGiftPopup.giftMessagePlaceholder"));
        mDescriptionEditText.setFloatingLabel(1);
        mDescriptionEditText.setFloatingLabelText(Localization.getString("$sendGiftPopup.giftMessagePlaceholder"));

        mAuthorAvatarImageView = (ImageView) view.findViewById(R.id.author_avatar);
        mAuthorAvatarImageView.setOnClickListener(new ProtectedClickListener() {
            @Override
            public void onClickPerformed(View v) {
                // Opens the recipient's profile only while attached, and never for the current
                // user's own profile.
                if (getActivity() != null && !AccountUtils.isCurrentUserId(mProfile.getId())) {
                    getNavigationManager().addChild(ProfileFragment.newInstance(mProfile.getId(), AbstractProfileFragment.ProfileViewSource.gifts));
                }
            }
        });
        mAuthorNameTextView = (TextView) view.findViewById(R.id.author_name);
        mGiftImageView = (ImageView) view.findViewById(R.id.image);
    }

    private int getToolbarBarColorId() {
        return R.color.theme_gift_primary;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Filling is done here because both helpers read resources through getActivity.
        showProfileData();
        showGiftData();
    }

    private void showProfileData() {
        if (mProfile != null) {
            final int avatarSize = getActivity().getResources().getDimensionPixelSize(R.dimen.avatar_preview_small);
            PicassoUtils.updateProfileAvatar(mAuthorAvatarImageView, avatarSize, mProfile);

            // This grey is applied to the "whom" prefix only when AndroidUtils.isMobile() is true.
            final int whomColor = 0xffa8a8a8;
            String userName;
            if (mProfile.isDeletedOrDeleting()) {
                userName = Localization.getString("$userName.deleted");
            } else {
                // Built as "name surname"; deleted or deleting profiles show the localized deleted
                // label instead.
                userName = String.format("%s %s", mProfile.getName(), mProfile.getSurName());
            }

            // The final label is the localized "whom" text, a colon, a line break, and then the
            // user name on the second line.
            Spannable userWhom = new SpannableString(String.format("%s: \n", Localization.getString("$sendGiftPopup.whom")));
            if (AndroidUtils.isMobile()) {
                userWhom.setSpan(new ForegroundColorSpan(whomColor), 0, userWhom.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            SpannableStringBuilder userNameLabel = new SpannableStringBuilder();
            userNameLabel.append(userWhom);
            userNameLabel.append(userName);

            mAuthorNameTextView.setText(userNameLabel);
        }
    }

    private void showGiftData() {
        mGiftPrice.setText(String.valueOf(mGift.getPrice()));

        int giftImageSize = getActivity().getResources().getDimensionPixelSize(R.dimen.gift_user_list_size);
        PicassoUtils.loadGiftImageByStorageId(mGiftImageView, giftImageSize, mGift.getStorageId(), TAG);
    }

    @Override
    public void onDestroyView() {
        setSoftInputModeKeyboard(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        //Hide keyboard if exit from fragment or activity finish
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mDescriptionEditText.getWindowToken(), 0);

        super.onDestroyView();
    }

    private void setSoftInputModeKeyboard(int softInputMode) {
        getActivity().getWindow().setSoftInputMode(softInputMode);
    }

    private GiftBody.Values getGiftBody() {
        GiftBody.Values value = new GiftBody.Values();
        value.setGiftId(mGift.getId());
        value.setAnonymous(mAnonymousSwitch.isChecked());

        // The message is trimmed, so whitespace-only input is sent as an empty string.
        String message = mDescriptionEditText.getText().toString().trim();

        if (TextUtils.isEmpty(message)) {
            message = "";
        }

        value.setMessage(message);

        return value;
    }

    public void performUserCoinsRequest() {
        // A repeated tap while a balance or present request is running is ignored.
        if (!isRunRequestGiftPresent) {
            isRunRequestGiftPresent = true;

            getSpiceHelper().executeRequest(new BalanceCoinsRequest(), new RequestListener<Integer>() {

                @Override
                public void onRequestSuccess(Integer result) {

                    // Example: with a price of 50, a balance of 50 sends the gift, while a balance
                    // of 49 opens the purchase screen.
                    if (mGift.getPrice() <= result) {
                        performGiftPresent();
                    } else {

                        // The guard is released before navigating, since no request continues on
                        // this branch.
                        isRunRequestGiftPresent = false;
                        // The gift body is built now, so the purchase screen receives the current
                        // anonymity choice and message.
                        GoldPackListFragment fragment = GoldPackListFragment.newInstance(mGift.getPrice(), mProfile.getId(), getGiftBody());
                        getNavigationManager().addChild(fragment);
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {

                    showRequestError(spiceException);
                }
            });
        }
    }

    @Override
    public void showRequestError(SpiceException spiceException) {
        // Both request failures route here, so every error both shows a dialog and unblocks the
        // send button.
        isRunRequestGiftPresent = false;
        DialogUtils.showError(getActivity(), spiceException);
    }

    private void performGiftPresent() {
        if (mProfile != null) {

            // The body is rebuilt from the live switch and text field at the moment of sending.
            getSpiceHelper().executeRequest(new GiftPresentRequest(mProfile.getId(), getGiftBody()),
                    new RequestListener<Boolean>() {

                        @Override
                        public void onRequestSuccess(Boolean aBoolean) {

                            isRunRequestGiftPresent = false;

                            // The analytics action is "<categoryId>_<giftId>"; for example,
                            // category 3 and gift 17 give "3_17".
                            String action = String.format("%d_%d", mGiftCategory.getId(), mGift.getId());

                            getAnalyticsEventSender().giftSent();
                            getAnalyticsEventSender().giftBuy(action, mGift.getPrice(), mProfile);
                            getAnalyticsEventSender().giftSentViaPayment();

                            //Send broadcast about giftPresentedEvent
                            getEventBus().post(new GiftEvent.GiftPresentedEvent());

                            //Send broadcast about user coins request
                            getEventBus().post(new ProfileEvent.UserCoinsRequestEvent());
                            // The snackbar receives a localization key, not display text.
                            getEventBus().post(new SnackbarEvent.GiftPresentedEvent("$sendGiftPopup.yourGiftHasBeenSent"));
                        }

                        @Override
                        public void onRequestFailure(SpiceException spiceException) {

                            showRequestError(spiceException);
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {

        // Only the send view is wired to this listener; any other id falls through and does
        // nothing.
        switch (v.getId()) {
            case R.id.gift_send:

                performUserCoinsRequest();

                break;
        }
    }
}
