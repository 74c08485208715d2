/*
 * Shows the current user's coin balance and premium status, with buttons that open the gold pack
 * list and the premium purchase screen. The balance is fetched through the spice helper and kept
 * as formatted text in mUserCoins, so a rebuilt view shows it without a new request; premium
 * status is read from ProfileWrapper.current(). The fragment registers on the event bus in
 * onCreate and unregisters in onDestroyView. While registered, gold pack purchases and presented
 * gifts refetch the balance, and subscription purchases refresh the premium line.
 */
package gs.kama.myfriends.app.ui.fragment.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.VipSettings;
import gs.kama.myfriends.app.api.network.request.balance.BalanceCoinsRequest;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.gifts.GiftEventListener;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.GoldPackListFragment;
import gs.kama.myfriends.app.ui.fragment.purchases.PremiumAccountFragment;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.UIUtils;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Раздел с общей информацией: монеты, статус ВИП и т.п.
 */
public class ProfileMyAccountFragment extends BaseFragment implements View.OnClickListener, PurchaseEventListener.UpdateGoldPack,
        PurchaseEventListener.UpdateSubscription, GiftEventListener.GiftPresented {

    private TextView mCoinsTextView;
    private TextView mPremiumActivateTextView;
    private TextView mPremiumStatusTextView;
    /**
     * Formatted balance, empty until the first successful request, and kept across view
     * recreation.
     */
    private String mUserCoins;

    public static ProfileMyAccountFragment newInstance() {
        return new ProfileMyAccountFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getEventBus().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_my_account, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPremiumActivateTextView = (TextView) view.findViewById(R.id.my_account_premium_activate);
        mCoinsTextView = (TextView) view.findViewById(R.id.my_account_coins);
        mPremiumStatusTextView = (TextView) view.findViewById(R.id.my_account_premium_status);

        mPremiumActivateTextView.setOnClickListener(this);
        view.findViewById(R.id.my_account_coins_buy).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // An empty cache triggers a fetch; otherwise the cached text is shown directly.
        if (TextUtils.isEmpty(mUserCoins)) performUserCoinsRequest();
        else mCoinsTextView.setText(mUserCoins);

        checkPremiumStatus();
    }

    @Override
    public void onClick(View view) {
        // The network check guards both buttons before the id is examined.
        if (!checkNetworkAvailableDialog()) {
            return;
        }
        switch (view.getId()) {
            case R.id.my_account_coins_buy:
                getNavigationManager().addChild(GoldPackListFragment.newInstance());
                break;
            case R.id.my_account_premium_activate:
                getNavigationManager().addChild(PremiumAccountFragment.newInstance());
                break;
            default:
                break;
        }
    }

    private void performUserCoinsRequest() {
        // On failure the view keeps its previous text; on success the raw integer is posted as
        // UserCoinsRequestedEvent for other listeners before the formatted value is cached and
        // shown.
        getSpiceHelper().executeRequest(new BalanceCoinsRequest(), new RequestListener<Integer>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // do nothing, not best solution, but as much simple as it can
            }

            @Override
            public void onRequestSuccess(Integer result) {
                getEventBus().post(new ProfileEvent.UserCoinsRequestedEvent(result));
                mUserCoins = UIUtils.getFormattedAmount(result);
                mCoinsTextView.setText(mUserCoins);
            }
        });
    }

    private void checkPremiumStatus() {
        ProfileWrapper profileWrapper = ProfileWrapper.current();
        // With no current profile, both premium views keep their layout defaults.
        if (profileWrapper != null) {
            boolean isPremium = profileWrapper.isVipAccount();
            // The activate link is hidden for premium users and shown for everyone else.
            mPremiumActivateTextView.setVisibility(isPremium ? View.GONE : View.VISIBLE);
            String premiumText = getLocalizedText("$premium.no.activate");
            if (isPremium) {
                premiumText = getLocalizedText("$premium.activated.before");
                VipSettings vipSettings = profileWrapper.getVipSettings();
                // Without settings, premium users see only the activated label; with settings, the
                // expiry is appended after one space as day, month and two-digit year separated by
                // dots.
                if (vipSettings != null) {
                    DateTime dateExpirationPremium = vipSettings.getValidUntil();
                    DateTimeFormatter dateFormat = DateTimeFormat.forPattern("dd.MM.yy");
                    premiumText = String.format("%s %s", premiumText, dateFormat.print(dateExpirationPremium));
                }
            }

            mPremiumStatusTextView.setText(premiumText);
        }
    }

    @Override
    public void onEventMainThread(IabHelperEvent.BuyGoldPackEvent event) {
        // A gold pack purchase changes the balance, so it is fetched again from the server.
        performUserCoinsRequest();
    }

    @Override
    public void onEventMainThread(IabHelperEvent.BuySubscriptionEvent event) {
        checkPremiumStatus();
    }

    @Override
    public void onEventMainThread(GiftEvent.GiftPresentedEvent event) {
        // Presenting a gift also changes the balance, so it is refetched the same way.
        performUserCoinsRequest();
    }

    @Override
    public void onDestroyView() {
        // Unregistering here stops events from reaching text views that belong to the destroyed
        // view.
        getEventBus().unregister(this);
        super.onDestroyView();
    }
}
