/*
 * Lists gold packs for purchase and works in one of two modes set by the arguments: plain
 * recharge, or topping up to pay for a gift. A click records the pack, reports it to analytics and
 * starts the purchase through the inherited onBuyGoldPack. When the purchase-finished event
 * arrives, recharge mode announces the new balance and leaves the screen. Gift mode instead reads
 * the coin balance and, if it now covers the gift price, sends the gift and leaves only after that
 * request succeeds. In gift mode an insufficient-money dialog is shown once, after the inventory
 * is loaded.
 */
package gs.kama.myfriends.app.ui.fragment.purchases;

import android.os.Bundle;

import com.alertdialogpro.AlertDialogPro;
import com.google.android.gms.analytics.ecommerce.Product;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.adapter.purchases.GoldPackListAdapter;
import gs.kama.myfriends.app.adapter.purchases.OnGoldPackClickListener;
import gs.kama.myfriends.app.api.model.purchase.GoldPack;
import gs.kama.myfriends.app.api.model.purchase.PurchaseItem;
import gs.kama.myfriends.app.api.network.request.balance.BalanceCoinsRequest;
import gs.kama.myfriends.app.api.network.request.gift.GiftPresentRequest;
import gs.kama.myfriends.app.api.network.request.purchase.GoldPackRequest;
import gs.kama.myfriends.app.api.network.service.body.GiftBody;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.gifts.GiftEvent;
import gs.kama.myfriends.app.event.profile.ProfileEvent;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.PurchaseEventListener;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.TextFormatUtils;
import gs.kama.myfriends.app.util.purchase.Purchase;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoldPackListFragment extends AbstractPurchaseFragment<GoldPack>
        implements OnGoldPackClickListener, PurchaseEventListener.BuyGoldPackFinished {

    private static final String GIFT_PRICE_COINS = "giftPriceCoins";
    private static final String RECIPIENT_ID = "recipientId";
    private static final String GIFT = "gift";

    /**
     * The last clicked pack; read after the purchase to put its amount in the snackbar, and null
     * if no pack was clicked in this instance.
     */
    private GoldPack mGoldPack;
    private int mGiftPriceCoins;
    private String mRecipientId;
    /**
     * Set only from the arguments; a non-null gift body is what switches the fragment into gift
     * mode.
     */
    private GiftBody.Values mGiftBody;
    /**
     * Non-null once the dialog has been shown, which keeps later inventory events from opening it
     * again.
     */
    private AlertDialogPro mInsufficientMoneyDialog;

    /**
     * No arguments, so mGiftBody stays null and the screen works in recharge mode.
     */
    public static GoldPackListFragment newInstance() {
        return new GoldPackListFragment();
    }

    /**
     * Gift mode: the gift body is stored as a Serializable and read back in onCreate together with
     * the price and the recipient.
     */
    public static GoldPackListFragment newInstance(int giftPriceCoins, String recipientId, GiftBody.Values gift) {
        Bundle args = new Bundle();
        args.putInt(GIFT_PRICE_COINS, giftPriceCoins);
        args.putString(RECIPIENT_ID, recipientId);
        args.putSerializable(GIFT, gift);
        GoldPackListFragment fragment = new GoldPackListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getAnalyticsEventSender().coinsPageOpened();

        // Missing keys leave defaults: getInt gives 0, while getString and getSerializable give
        // null.
        if (getArguments() != null) {
            mGiftPriceCoins = getArguments().getInt(GIFT_PRICE_COINS);
            mRecipientId = getArguments().getString(RECIPIENT_ID);
            mGiftBody = (GiftBody.Values) getArguments().getSerializable(GIFT);
        }
    }

    @Override
    protected String getTitleKey() {
        return "$premium.goldPacks";
    }

    @Override
    protected String getGoogleAnalyticsScreenView() {
        return "Purchase packs Screen";
    }

    @NotNull
    @Override
    protected GoldPackListAdapter getAdapterPurchase() {
        return new GoldPackListAdapter(getActivity(), this);
    }

    @Override
    protected GoldPackRequest getPurchaseRequest() {
        return new GoldPackRequest();
    }

    @Override
    protected void sendAnalyticEvent(List<Product> products) {
        getAnalyticsEventSender().creditDetail(products);
    }

    @Override
    public void onGoldPackClick(int position, GoldPack goldPack) {
        // Stored before the purchase starts so the finished-event handler can name the amount.
        mGoldPack = goldPack;

        getAnalyticsEventSender().creditAdd(getProduct(getAdapter(), goldPack));

        onBuyGoldPack(goldPack);
    }

    @Override
    protected void sendAnalyticsEvents(Purchase purchase) {
        super.sendAnalyticsEvents(purchase);

        // The store SKU is matched back to an adapter item; an unknown SKU skips the
        // credit-purchase event.
        PurchaseItem goldPack = getAdapter().getItemByExternalId(purchase.getSku());
        if (goldPack != null) {
            Product product = getProduct(getAdapter(), goldPack);
            getAnalyticsEventSender().creditPurchase(product);
        }
    }

    @Override
    public void onEventMainThread(IabHelperEvent.BuyGoldPackFinishedEvent event) {
        // Gift mode does not leave the screen here; it first checks whether the new balance covers
        // the gift.
        if (mGiftBody != null) {
            performUserCoinsRequest();
        } else {
            // Recharge mode: other listeners learn of the purchase, the snackbar shows the
            // recharged amount if a pack was clicked, and then the screen is popped.
            getEventBus().post(new IabHelperEvent.BuyGoldPackEvent());

            if (mGoldPack != null) {
                getEventBus().post(new SnackbarEvent.GoldpackRechargedEvent(getGoldPackPlural(mGoldPack.getAmount())));
            }

            getNavigationManager().popBackStack();
        }
    }

    private void performUserCoinsRequest() {
        getSpiceHelper().executeRequest(new BalanceCoinsRequest(), new RequestListener<Integer>() {
            @Override
            public void onRequestSuccess(Integer result) {
                // Example: a gift priced 50 with a balance of 60 sends the gift; with a balance of
                // 40 nothing is sent and the screen stays open. The balance event below is posted
                // in both cases.
                if (mGiftPriceCoins <= result) {
                    performGiftPresent();
                }

                getEventBus().post(new ProfileEvent.UserCoinsRequestedEvent(result));
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // The error dialog is the only outcome here; no gift is sent and the screen stays
                // open.
                DialogUtils.showError(getActivity(), spiceException);
            }
        }, true);
    }

    private void performGiftPresent() {
        getSpiceHelper().executeRequest(new GiftPresentRequest(mRecipientId, mGiftBody), new RequestListener<Boolean>() {
            @Override
            public void onRequestSuccess(Boolean result) {
                getEventBus().post(new GiftEvent.GiftPresentedEvent());

                getEventBus().post(new SnackbarEvent.GiftPresentedEvent("$sendGiftPopup.yourGiftHasBeenSent"));

                // The screen is left only after the server accepts the gift.
                getNavigationManager().popBackStack();
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        }, true);
    }

    /**
     * TextFormatUtils.getPlural selects the form: results 1 and 2 pick their own keys and every
     * other result falls back to the plural0 key. The chosen text then has {plural} replaced by
     * the number, so an amount of 5 puts "5" in its place.
     */
    private String getGoldPackPlural(int goldPack) {
        String resultMessage;

        switch (TextFormatUtils.getPlural(goldPack)) {
            case 1:
                resultMessage = getLocalizedText("$purchase.yourAccountRechargedForCoins.plural1");
                break;
            case 2:
                resultMessage = getLocalizedText("$purchase.yourAccountRechargedForCoins.plural2");
                break;
            default:
                resultMessage = getLocalizedText("$purchase.yourAccountRechargedForCoins.plural0");
                break;
        }

        resultMessage = resultMessage.replace("{plural}", String.valueOf(goldPack));

        return resultMessage;
    }

    @Override
    public void onEventMainThread(IabHelperEvent.QueryInventoryFinishedEvent event) {
        // The base handler updates the adapter first, so the dialog appears over a list that
        // already has store details.
        super.onEventMainThread(event);

        if (mGiftBody != null && mInsufficientMoneyDialog == null) {
            showInsufficientMoneyDialog();
        }
    }

    private void showInsufficientMoneyDialog() {
        AlertDialogPro.Builder dialog = new AlertDialogPro.Builder(getActivity());
        // Not cancelable by back press or outside touch, so the cancel button is the way to
        // dismiss it.
        dialog.setTitle(getLocalizedText("$profile.gift"))
                .setMessage(getLocalizedText("$insufficientMoneyError"))
                .setCancelable(false)
                .setNegativeButton(Localization.getString("$controls.cancel"), null);

        mInsufficientMoneyDialog = dialog.show();
    }
}
