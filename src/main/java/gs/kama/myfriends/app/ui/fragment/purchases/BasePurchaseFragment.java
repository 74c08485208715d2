/*
 * Runs the in-app billing flow shared by purchase screens, for consumable gold packs and for
 * subscriptions. The fragment listens on the event bus from view creation to view destruction, and
 * startSetupIabHelper builds an IabHelper whose first inventory query resends any owned gold pack
 * or subscription whose payload matches the current user. A gold pack buy first asks the server
 * for a transaction id, encodes it into the developer payload, launches the Play purchase flow,
 * reports the receipt to the server and then consumes the item. Subscriptions skip the first
 * server step. Receipts stay in shared preferences until the server accepts them, and each outcome
 * is posted as a bus event.
 */
package gs.kama.myfriends.app.ui.fragment.purchases;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.purchases.BasePurchaseAdapter;
import gs.kama.myfriends.app.analytics.TrackingHelper;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.purchase.GoldPack;
import gs.kama.myfriends.app.api.model.purchase.GoldPackInitBuy;
import gs.kama.myfriends.app.api.model.purchase.PurchaseItem;
import gs.kama.myfriends.app.api.network.request.purchase.GoldPackCompleteBuyRequest;
import gs.kama.myfriends.app.api.network.request.purchase.GoldPackInitBuyRequest;
import gs.kama.myfriends.app.api.network.request.purchase.SubscriptionPurchaseBuyRequest;
import gs.kama.myfriends.app.api.network.service.body.GoldPackBuyBody;
import gs.kama.myfriends.app.api.network.service.body.PurchaseBody;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.event.purchases.ReceiptConsumeEvent;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.DialogUtils;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.PermissionUtil;
import gs.kama.myfriends.app.util.TextFormatUtils;
import gs.kama.myfriends.app.util.purchase.GoogleIabUtils;
import gs.kama.myfriends.app.util.purchase.IabHelper;
import gs.kama.myfriends.app.util.purchase.IabResult;
import gs.kama.myfriends.app.util.purchase.Inventory;
import gs.kama.myfriends.app.util.purchase.Purchase;
import gs.kama.myfriends.app.util.purchase.SkuDetails;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses implement sendAnalyticEvent and decide when to call startSetupIabHelper,
 * requestPurchaseDetails, onBuyGoldPack and onBuySubscription.
 */
public abstract class BasePurchaseFragment extends PageFragment {

    /**
     * onActivityResult checks for this code to restart billing setup after the add-account screen.
     * The two purchase codes below go to the helper through the launch calls.
     */
    private static final int REQUEST_CODE_ADD_ACCOUNT = 101;
    private static final int GOLD_PACK_REQUEST = 10001;
    private static final int SUBSCRIPTION_REQUEST = 10002;

    /**
     * Payloads are encoded, decoded and compared with these same settings, so changing either one
     * stops purchases made under the old value from verifying.
     */
    public static final int BASE64_FLAGS = Base64.NO_WRAP;
    public static final String BASE64_CHARSET_NAME = "UTF-8";

    /**
     * There is one key per purchase kind, so at most one pending receipt of each kind is stored,
     * and a new save overwrites the old one.
     */
    public static final String PREF_NAME_PURCHASE_RECEIPT = "pref_purchase_receipt";
    public static final String PREF_KEY_RECEIPT_GOLD_PACK = "receipt_gold_pack";
    public static final String PREF_KEY_RECEIPT_SUBSCRIPTION = "receipt_subscription";
    /**
     * Decoded payloads read userId-sku for subscriptions and userId-externalId-transactionId for
     * gold packs, split on this character.
     */
    public static final String PAYLOAD_SPLIT_CHAR = "-";

    /**
     * If the complete-buy request fails with this server error code, the gold pack is still
     * consumed rather than reported as a send error.
     */
    private static final int TRANSACTION_ALREADY_COMPLETED_ERROR_CODE = 1510;
    /**
     * Set when startup finds an owned, verified gold pack. performBuyGoldPack refuses new buys
     * until the consume listener clears it.
     */
    private boolean existPurchasesForConsume;

    /**
     * Used only to delay billing setup after the add-account screen returns.
     */
    private final Handler mHandler = new Handler();
    private boolean isGooglePlayInstalled;
    /**
     * Holds the buy action while the accounts permission is being requested, so it can resume
     * after a grant.
     */
    private Runnable mPendingRunnable;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView. Bus events that arrive before this line or
        // after that one are not received.
        getEventBus().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // startSetupIabHelper reads this flag, so setup must be started only after this callback;
        // before that the flag is false and setup just posts the finished event.
        isGooglePlayInstalled = checkGooglePlayInstalled();
    }

    /**
     * Creates a new helper on each call; the add-account path calls it again after the user
     * returns.
     */
    protected void startSetupIabHelper() {
        if (getActivity() == null) {
            return;
        }
        // Create the helper, passing it our context and the public key to verify signatures with
        if (isGooglePlayInstalled) {
            // The public key comes from a string resource and is passed to IabHelper together with
            // the activity.
            mHelper = new IabHelper(getActivity(), getPublicKey());

            // enable debug logging (for a production application, you should set this to false).
            mHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    L.i("Setup finished.");

                    if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        L.e("Problem setting up in-app billing: " + result);
                        // Clearing the helper makes every buy path and inventory callback return
                        // early until setup is run again.
                        mHelper = null;
                        DialogUtils.showMessage(getActivity(), "Please, check your Google account");
                        // Posted on failure too, so listeners waiting for setup are not left
                        // hanging.
                        getEventBus().post(new IabHelperEvent.IabSetupFinishedEvent());
                        return;
                    }
                    // Have we been disposed of in the meantime? If so, quit.
                    if (mHelper == null) {
                        return;
                    }

                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    L.d("Setup successful. Querying inventory.");
                    // mGotInventoryListener resends pending receipts and then posts the
                    // setup-finished event.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            });
        } else {
            // Without Play services no helper exists, but the finished event is still posted so
            // the screen can continue.
            getEventBus().post(new IabHelperEvent.IabSetupFinishedEvent());
        }
    }

    /* Billing */
    private void checkGoogleAccountExists(Runnable runnable) {
        // From Android 6.0, GET_ACCOUNTS is a runtime permission. Without it the action is parked
        // in mPendingRunnable and resumed from onRequestPermissionsResult after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtil.isAccountGranted(getContext())) {
                performGoogleAccountCheck(runnable);
            } else {
                mPendingRunnable = runnable;
                PermissionUtil.requestPermissions(this, Manifest.permission.GET_ACCOUNTS);
            }
        } else {
            performGoogleAccountCheck(runnable);
        }
    }

    /**
     * Runs the buy action at once when a Google account exists. Otherwise it opens the add-account
     * screen, and the action is dropped; the user has to tap buy again.
     */
    private void performGoogleAccountCheck(Runnable runnable) {
        if (isGoogleAccountExists()) {
            runnable.run();
        } else {
            startAddAccountIntent();
        }
    }

    /**
     * Reading accounts needs GET_ACCOUNTS on newer Android versions, which
     * checkGoogleAccountExists secures first.
     */
    private boolean isGoogleAccountExists() {
        Account[] accounts = AccountManager.get(getActivity()).getAccountsByType("com.google");
        return accounts.length > 0;
    }

    /**
     * The account-type extra limits the settings screen to Google accounts, and the result comes
     * back under REQUEST_CODE_ADD_ACCOUNT.
     */
    private void startAddAccountIntent() {
        Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
        intent.putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[]{"com.google"});
        startActivityForResult(intent, REQUEST_CODE_ADD_ACCOUNT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only permission results with request code 111 are handled here.
        if (requestCode != 111) return;

        // On a denial the pending action is kept but not run. On a grant it runs once and is
        // cleared, so a later grant does not repeat the buy.
        if (PermissionUtil.isPermissionGranted(Manifest.permission.GET_ACCOUNTS, permissions, grantResults)) {
            if (mPendingRunnable != null) {
                mPendingRunnable.run();
                mPendingRunnable = null;
            }
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Handles the first inventory query after setup and recovers purchases that were paid for
        // but not yet reported to the server or consumed.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            L.d("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) {
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                L.d("Failed to query inventory: " + result);
                return;
            }

            L.d("Query inventory was successful.");

            boolean haveSubscription = false;

            // Each owned subscription sets a flag. The first in-app item whose payload belongs to
            // this user is resent and stops the loop.
            List<Purchase> purchases = inventory.getAllPurchases();

            for (Purchase purchase : purchases) {
                if (purchase.getItemType().equalsIgnoreCase(IabHelper.ITEM_TYPE_SUBS)) {
                    haveSubscription = true;
                } else if (purchase.getItemType().equalsIgnoreCase(IabHelper.ITEM_TYPE_INAPP)) {
                    if (verifyDeveloperPayload(purchase)) {
                        existPurchasesForConsume = true;
                        // Rebuilds the server transaction from the payload, sends the receipt, and
                        // consumes the item if the server accepts it.
                        checkGoldPackSendReceipt(purchase);
                        break;
                    }
                }
            }

            // checkSubscriptionSendReceipt scans the full list again to choose which subscription
            // receipt to save.
            if (haveSubscription) {
                checkSubscriptionSendReceipt(purchases);
            }

            // Posted after the receipt work has only been started, not finished; consumption posts
            // the event again when existPurchasesForConsume was set.
            getEventBus().post(new IabHelperEvent.IabSetupFinishedEvent());
            L.d("Initial inventory query finished");
        }
    };

    /**
     * Restores mGoldPackInitBuy from the transaction id stored in the payload, because
     * requestGoldPackBuy needs it and it is lost when the fragment is recreated. When the id is
     * not positive, nothing is sent.
     */
    private void checkGoldPackSendReceipt(Purchase purchase) {
        L.d("We have gold pack. Consuming it.");
        long transactionId = getGoldPackTransactionId(purchase.getDeveloperPayload());
        if (transactionId > 0) {
            mGoldPackInitBuy = new GoldPackInitBuy(transactionId);
            completeGoldPackBuy(purchase);
        }
    }

    /**
     * Example: a payload that decodes to "42-gold100-7" splits into three parts and returns 7. Any
     * other part count, for instance an external id containing a dash, returns -1.
     */
    public static long getGoldPackTransactionId(String developerPayload) {
        long transactionId = -1;
        try {
            String[] separated = new String(Base64.decode(developerPayload, BASE64_FLAGS), BASE64_CHARSET_NAME).split(PAYLOAD_SPLIT_CHAR);
            if (separated.length == 3) {
                // A non-numeric third part makes parseLong throw NumberFormatException, which this
                // method does not catch.
                transactionId = Long.parseLong(separated[2]);
            }
        } catch (UnsupportedEncodingException e) {
            L.w("Error decoding", e);
        }
        return transactionId;
    }

    /**
     * Picks at most one subscription receipt, saves it, and signals that it still needs sending.
     */
    private void checkSubscriptionSendReceipt(List<Purchase> purchases) {
        List<Purchase> subs = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getItemType().equalsIgnoreCase(IabHelper.ITEM_TYPE_SUBS)) {
                subs.add(purchase);
            }
        }
        if (subs.size() == 0) {
            return;
        }
        Purchase subs_for_send = null;
        if (subs.size() == 1) {
            ProfileWrapper profileWrapper = ProfileWrapper.current();
            // With a single subscription, nothing is done when there is no current profile or the
            // profile is already VIP.
            if (profileWrapper == null || profileWrapper.isVipAccount()) {
                return;
            }
            subs_for_send = subs.get(0);
            if (!verifyDeveloperPayload(subs_for_send)) {
                subs_for_send = null;
            }
        }
        // With several subscriptions, the choice starts from the first entry and moves to any
        // verified entry with a later purchase time.
        if (subs.size() > 1) {
            subs_for_send = subs.get(0);
            for (Purchase purchase : subs) {
                if (verifyDeveloperPayload(purchase) && subs_for_send.getPurchaseTime() < purchase.getPurchaseTime()) {
                    subs_for_send = purchase;
                }
            }
        }
        if (subs_for_send != null) {
            // The receipt is saved before the send-error event is posted, so the key named in the
            // event already holds the JSON.
            saveReceipt(PREF_KEY_RECEIPT_SUBSCRIPTION, subs_for_send);
            receiptSendErrorEvent(PREF_KEY_RECEIPT_SUBSCRIPTION);
        }
    }

    /**
     * Looks up SKU details such as prices for the given ids. The call is skipped while setup is
     * incomplete, another async operation is running, or the list is null or empty.
     */
    protected void requestPurchaseDetails(List skuList) {
        if (mHelper == null || !mHelper.isSetupDone()
                || mHelper.isAsyncInProgress() || skuList == null || skuList.size() == 0) {
            return;
        }
        mHelper.queryInventoryAsync(true, skuList,
                new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result,
                                                         Inventory inv) {
                        if (!result.isFailure()) {
                            // Kept for sendAnalyticsEvents, which needs the price of the bought
                            // SKU.
                            mInventoryPurchaseDetails = inv;
                            getEventBus().post(new IabHelperEvent.QueryInventoryFinishedEvent(inv));
                        }
                    }
                });
    }

    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroyView() {
        // dispose of the helper
        L.d("Destroying helper.");
        // Disposing and nulling the helper here makes pending helper callbacks return at their
        // null checks.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
        getEventBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * The buy action runs only once a Google account exists and, on Android 6.0 and later, the
     * accounts permission is granted.
     */
    protected void onBuyGoldPack(final GoldPack goldPack) {
        checkGoogleAccountExists(new Runnable() {
            @Override
            public void run() {
                performBuyGoldPack(goldPack);
            }
        });
    }

    private void performBuyGoldPack(final GoldPack goldPack) {
        // Buys are refused when there is no helper, when a recovered gold pack still awaits
        // consumption, or while another helper operation is running.
        if (mHelper == null || existPurchasesForConsume || mHelper.isAsyncInProgress()) {
            return;
        }
        getAnalyticsEventSender().coinsChoosePack();
        GoldPackBuyBody.Values body = new GoldPackBuyBody.Values(goldPack.getId());
        // Step one: the server creates a transaction for the pack. The final true argument is
        // passed through to the spice helper.
        getSpiceHelper().executeRequest(new GoldPackInitBuyRequest(body), new RequestListener<GoldPackInitBuy>() {
            @Override
            public void onRequestSuccess(GoldPackInitBuy result) {
                // Kept for the purchase listener, which uses its presence to tell a gold pack
                // failure from a subscription failure, and for the complete-buy request.
                mGoldPackInitBuy = result;
                String externalId = goldPack.getExternalId();
                // Example: user 42, external id gold100 and transaction 7 give a Base64 of
                // "42-gold100-7".
                String payload = getDeveloperPayload(externalId + PAYLOAD_SPLIT_CHAR + mGoldPackInitBuy.getTransactionId());
                // The helper may have been disposed while the server request was running.
                if (!TextUtils.isEmpty(payload) && mHelper != null) {
                    if (getActivity() != null) {
                        try {
                            mHelper.launchPurchaseFlow(getActivity(), externalId, GOLD_PACK_REQUEST, mPurchaseFinishedListener, payload);
                        } catch (Exception e) {
                            L.e("Error launchPurchaseFlow", e);
                        }
                    }
                }
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                DialogUtils.showError(getActivity(), spiceException);
            }
        }, true);
    }

    /**
     * Set for the lifetime of one gold pack buy or recovery, and cleared only after a successful
     * consume.
     */
    private GoldPackInitBuy mGoldPackInitBuy;
    /**
     * Null when Play services are missing, setup failed, or the view was destroyed; every use is
     * guarded except inside the server callbacks.
     */
    private IabHelper mHelper;
    /**
     * Shared by both purchase flows; the item type of the result decides which completion path
     * runs.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            L.d("Purchase finished: " + result + ", purchase: " + purchase);
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                return;
            }

            // A failed flow is reported to the server only for the response codes that
            // getResultErrorCode maps.
            if (result.isFailure()) {
                L.e("Error purchasing: " + result);
                if (mGoldPackInitBuy != null) {
                    breakGoldPackBuy(result);
                } else {
                    breakSubscriptionBuy(result);
                }
            } else {
                L.d("Purchase successful.");
                if (purchase.getItemType().equalsIgnoreCase(IabHelper.ITEM_TYPE_INAPP)) {
                    completeGoldPackBuy(purchase);
                } else {
                    completeSubscriptionBuy(purchase);
                }
            }
        }
    };

    /**
     * Reports a cancelled or failed gold pack buy to the server with no receipt. Unmapped response
     * codes send nothing.
     */
    private void breakGoldPackBuy(IabResult result) {
        try {
            Integer resultCode = getResultErrorCode(result);
            if (resultCode != null) {
                PurchaseBody.Values body = getReceiptBody(resultCode, null);
                requestGoldPackBuy(null, body);
            }
        } catch (UnsupportedEncodingException e) {
            L.e("breakGoldPackBuy", e);
        }
    }

    /**
     * The receipt is stored before sending, so it survives a failed request and can be sent again
     * later.
     */
    private void completeGoldPackBuy(Purchase purchase) {
        try {
            saveReceipt(PREF_KEY_RECEIPT_GOLD_PACK, purchase);
            PurchaseBody.Values body = getReceiptBody(null, purchase);
            requestGoldPackBuy(purchase, body);
        } catch (UnsupportedEncodingException e) {
            L.e("completeGoldPackBuy", e);
        }
    }

    private void requestGoldPackBuy(final Purchase purchase, PurchaseBody.Values body) {
        // Without a transaction id there is nothing to complete, so the request is skipped.
        if (mGoldPackInitBuy == null) {
            L.w("mGoldPackInitBuy is NULL");
        } else {
            GoldPackCompleteBuyRequest request = new GoldPackCompleteBuyRequest(mGoldPackInitBuy.getTransactionId(), body);
            getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean result) {
                    // A null purchase is a failure report; a successful report needs no consume.
                    if (purchase != null) {
                        L.d("Purchase is gold pack. Starting gold pack consumption.");
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    showRequestError(spiceException);
                    /**
                     *     При падении отсылки receipt нужно проверять код ошибки 1510 (transaction already completed):
                     *     это значит, что квитанция уже отсылалась и сервер ее сохранил.
                     */
                    if (purchase == null) {
                        L.w("Purchase is NULL");
                        receiptSendErrorEvent(PREF_KEY_RECEIPT_GOLD_PACK);
                    } else {
                        // Only the first error in the list is checked, because of the break below.
                        List<gs.kama.myfriends.app.api.network.model.Error> errors = ExceptionFinder.getErrors(spiceException);
                        if (errors == null) {
                            receiptSendErrorEvent(PREF_KEY_RECEIPT_GOLD_PACK);
                        } else {
                            for (gs.kama.myfriends.app.api.network.model.Error error : errors) {
                                // Here the server already has this transaction, so the item is
                                // consumed as if the request had succeeded.
                                if (error.getCode() == TRANSACTION_ALREADY_COMPLETED_ERROR_CODE) {
                                    L.d("Purchase is gold pack. Starting gold pack consumption.");
                                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                } else {
                                    receiptSendErrorEvent(PREF_KEY_RECEIPT_GOLD_PACK);
                                }
                                break;
                            }
                        }
                    }
                }
            }, true);
        }
    }

    /**
     * Ends the gold pack flow once Play has consumed the item, for fresh buys and for recovered
     * ones.
     */
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            L.d("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Re-posts the setup-finished event that startup posted while this consumption was
            // still pending, and unblocks new buys.
            if (existPurchasesForConsume) {
                existPurchasesForConsume = false;
                getEventBus().post(new IabHelperEvent.IabSetupFinishedEvent());
            }

            if (result.isSuccess()) {
                L.d("Consumption successful. Provisioning.");
                sendAnalyticsEvents(purchase);
                // Clearing the transaction and the stored receipt marks the buy as fully done. On
                // failure both are kept for a later retry.
                mGoldPackInitBuy = null;
                removePreference(PREF_KEY_RECEIPT_GOLD_PACK);
                getEventBus().post(new IabHelperEvent.BuyGoldPackFinishedEvent());
            } else {
                L.e("Error while consuming: " + result);
            }
            L.d("End consumption flow.");
        }
    };

    /**
     * Reports a failed subscription flow with only the mapped error code. Unmapped response codes
     * send nothing.
     */
    private void breakSubscriptionBuy(IabResult result) {
        try {
            Integer resultCode = getResultErrorCode(result);
            if (resultCode != null) {
                PurchaseBody.ReceiptData receiptData = new PurchaseBody.ReceiptData(resultCode, null);
                requestSubscription(receiptData, null);
            }
        } catch (UnsupportedEncodingException e) {
            L.e("breakSubscriptionBuy", e);
        }
    }

    /**
     * The receipt is stored before the send, as with gold packs, so a failed request leaves it in
     * preferences.
     */
    private void completeSubscriptionBuy(final Purchase purchase) {
        // handle subscription
        try {
            saveReceipt(PREF_KEY_RECEIPT_SUBSCRIPTION, purchase);
            PurchaseBody.ReceiptData receiptData = new PurchaseBody.ReceiptData(null, purchase.getOriginalJson());
            requestSubscription(receiptData, purchase);
        } catch (UnsupportedEncodingException e) {
            L.e("completeSubscriptionBuy", e);
        }
    }

    private void requestSubscription(final PurchaseBody.ReceiptData body, final Purchase purchase) {
        SubscriptionPurchaseBuyRequest request = new SubscriptionPurchaseBuyRequest(body);
        getSpiceHelper().executeRequest(request, new RequestListener<Boolean>() {
                @Override
                public void onRequestSuccess(Boolean result) {
                    // A body without an error carries a real receipt. For failure reports, success
                    // and failure need no further steps.
                    if (body.getError() == null) {
                        sendAnalyticsEvents(purchase);
                        removePreference(PREF_KEY_RECEIPT_SUBSCRIPTION);
                        getEventBus().post(new IabHelperEvent.SubscriptionFinishedEvent());
                        getEventBus().post(new SnackbarEvent.GoldpackRechargedEvent("$purchase.premiumAccountSuccessfullyActivated"));
                    }
                }

                @Override
                public void onRequestFailure(SpiceException spiceException) {
                    showRequestError(spiceException);
                    // The error event is posted only for real receipts; failure reports are not
                    // retried.
                    if (body.getError() == null) {
                        receiptSendErrorEvent(PREF_KEY_RECEIPT_SUBSCRIPTION);
                    }
                }
            }, true
        );
    }

    /**
     * Example: a failed flow gives completed as the current time, no receipt and success false,
     * while a purchase gives its purchase time, original JSON and success true.
     */
    private PurchaseBody.Values getReceiptBody(Integer resultCode, Purchase purchase) throws UnsupportedEncodingException {
        long completed = System.currentTimeMillis();
        String receipt = null;
        if (purchase != null) {
            completed = purchase.getPurchaseTime();
            receipt = purchase.getOriginalJson();
        }
        PurchaseBody.ReceiptData receiptData = new PurchaseBody.ReceiptData(resultCode, receipt);
        PurchaseBody.Values body = new PurchaseBody.Values(receiptData);
        body.setCompleted(completed);
        body.setSuccess(purchase != null);
        return body;
    }

    // Maps IabHelper response codes to the error codes reported to the server
    private Integer getResultErrorCode(IabResult result) {
        Integer resultCode = null;
        switch (result.getResponse()) {
            case -1005:
                resultCode = 1;
                break;
            case -1002:
                resultCode = 5;
                break;
            case -1008:
                resultCode = 6;
                break;
        }
        return resultCode;
    }

    /* Utils */
    private boolean checkGooglePlayInstalled() {
        // Called from onActivityCreated, so getActivity is already set here.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
        if (resultCode != ConnectionResult.SUCCESS) {
            // Recoverable problems show the Play services dialog, and dismissing it leaves this
            // screen through the back stack.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                //show dialog
                Dialog gPlayServicesErrorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), 69);
                gPlayServicesErrorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getNavigationManager().popBackStack();
                    }
                });
                gPlayServicesErrorDialog.show();
            } else {
                DialogUtils.showMessage(getActivity(), "This device is not supported.");
            }
        }
        L.d("GooglePlayServicesUtil Check. Result is: " + resultCode);
        // True only on SUCCESS, and startSetupIabHelper builds a helper only when this is true.
        return resultCode == ConnectionResult.SUCCESS;
    }

    private String getPublicKey() {
        return getResources().getString(R.string.purchase_public_api);
    }

    private SharedPreferences getSharedPreferences() {
        return getActivity().getSharedPreferences(PREF_NAME_PURCHASE_RECEIPT, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getSharedPreferencesEditor() {
        return getSharedPreferences().edit();
    }

    /**
     * commit writes synchronously, so the receipt is on disk before the network request starts.
     */
    private void saveReceipt(String key, Purchase purchase) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.putString(key, purchase.getOriginalJson());
        editor.commit();
    }

    private void removePreference(String key) {
        SharedPreferences.Editor editor = getSharedPreferencesEditor();
        editor.remove(key);
        editor.commit();
    }

    /**
     * Posts the preference key, not the receipt itself; a receiver can read the JSON from
     * PREF_NAME_PURCHASE_RECEIPT under that key.
     */
    private void receiptSendErrorEvent(String receipt) {
        getEventBus().post(new ReceiptConsumeEvent.ReceiptSendErrorEvent(receipt));
    }

    @Override
    public void showRequestError(SpiceException spiceException) {
        // Only missing-network errors produce feedback here; other failures are silent.
        if (spiceException instanceof NoNetworkException) {
            getEventBus().post(new SnackbarEvent.NoInternetEvent());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.d("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Setup restarts one second after the add-account screen returns, whatever its result
        // code.
        if (requestCode == REQUEST_CODE_ADD_ACCOUNT) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startSetupIabHelper();
                }
            }, 1_000);
        } else if (mHelper != null) {
            // Every other request code is offered to the helper, whose boolean result only decides
            // the log line.
            if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
                L.d("onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Passes the external id on, and it later serves as the SKU for the flow and for payload
     * checks.
     */
    protected void onBuySubscription(final String externalId) {
        checkGoogleAccountExists(new Runnable() {
            @Override
            public void run() {
                performBuySubscription(externalId);
            }
        });

    }

    private void performBuySubscription(final String externalId) {
        if (mHelper != null) {
            // Unsupported devices get a message. A running async operation or an empty payload
            // makes the tap do nothing.
            if (mHelper.subscriptionsSupported()) {
                if (!mHelper.isAsyncInProgress()) {
                    String payload = getDeveloperPayload(externalId);
                    if (!TextUtils.isEmpty(payload)) {
                        getAnalyticsEventSender().subscriptionChoosePlan();
                        mHelper.launchSubscriptionPurchaseFlow(getActivity(), externalId, SUBSCRIPTION_REQUEST, mPurchaseFinishedListener, payload);
                    }
                }
            } else {
                DialogUtils.showMessage(getActivity(), "Subscriptions not supported on your device yet. Sorry!");
            }
        }
    }

    /**
     * Example: user 42 and key gold100 give Base64 of "42-gold100" without line breaks. An
     * encoding failure returns null, and callers treat that as empty.
     */
    private String getDeveloperPayload(String additionalKey) {
        String payload = null;
        try {
            payload = Base64.encodeToString((AccountUtils.getCurrentUserId() + PAYLOAD_SPLIT_CHAR + additionalKey).getBytes(BASE64_CHARSET_NAME), BASE64_FLAGS);
        } catch (UnsupportedEncodingException ignor) {
        }
        return payload;
    }

    /**
     * Checks that an owned purchase was made by the current user for its own SKU, by rebuilding
     * the expected payload from the user id and the SKU.
     */
    private boolean verifyDeveloperPayload(Purchase purchase) {
        boolean verify = false;
        if (purchase == null) {
            return false;
        }
        String purchasePayload = purchase.getDeveloperPayload();
        String localPayload = getDeveloperPayload(purchase.getSku());
        if (TextUtils.isEmpty(localPayload)) {
            return false;
        }
        // A subscription payload must equal the rebuilt payload exactly, ignoring case.
        if (purchase.getItemType().equalsIgnoreCase(IabHelper.ITEM_TYPE_SUBS)) {
            verify = purchasePayload.equalsIgnoreCase(localPayload);
        } else {
            try {
                // A gold pack payload carries an extra transaction part, so only its first two
                // parts are re-encoded and compared. Example: "42-gold100-7" is compared as
                // "42-gold100".
                String[] separated = new String(Base64.decode(purchasePayload, BASE64_FLAGS), BASE64_CHARSET_NAME).split(PAYLOAD_SPLIT_CHAR);
                if (separated.length >= 2) {
                    String loacalWithoutInvoiceId = Base64.encodeToString((separated[0] + PAYLOAD_SPLIT_CHAR + separated[1]).getBytes(BASE64_CHARSET_NAME), BASE64_FLAGS);
                    verify = localPayload.equalsIgnoreCase(loacalWithoutInvoiceId);
                }
            } catch (UnsupportedEncodingException ignor) {
            }
        }
        return verify;
    }

    /**
     * Filled by requestPurchaseDetails; until then, purchase analytics are skipped.
     */
    private Inventory mInventoryPurchaseDetails;

    @SuppressLint("DefaultLocale")
    protected void sendAnalyticsEvents(final Purchase purchase) {
        // Nothing is sent unless requestPurchaseDetails has already stored the inventory.
        if (mInventoryPurchaseDetails == null || purchase == null) {
            return;
        }
        try {
            SkuDetails skuDetails = mInventoryPurchaseDetails.getSkuDetails(purchase.getSku());
            long priceAmountMicros = GoogleIabUtils.getPriceAmountMicros(skuDetails.getPrice());
            // Micros are millionths of the currency unit. Example: 1990000 micros gives 1.99,
            // which rounds to 1.99 at two places.
            float price = ((float) priceAmountMicros) / 1000_000;
            float roundedPrice = TextFormatUtils.roundFloat(price, 2);
            String currencyCode = GoogleIabUtils.getCurrencyCode(skuDetails.getPriceCurrencyCode());
            L.i("priceAmountMicros: " + priceAmountMicros + " | price: " + price + " | roundedPrice: " + roundedPrice + " | currencyCode: " + currencyCode);
            TrackingHelper.measureEventBoughtSomethings(roundedPrice, currencyCode);
        } catch (Exception ex) {
            L.e("Error MAT event", ex);
        }
    }

    @SuppressLint("DefaultLocale")
    protected void setupProductsForGA(@NotNull BasePurchaseAdapter adapter) {
        List<Product> products = new ArrayList<>(adapter.getItemCount());

        int index = 0;
        // When the adapter shows a header, position 0 is skipped because it holds no purchase
        // item.
        if (adapter.isShowHeader()) {
            index = 1;
        }

        for (int i = index; i < adapter.getItemCount(); i++) {
            PurchaseItem purchase = (PurchaseItem) adapter.getItem(i);
            if (purchase != null) {
                Product product = getProduct(adapter, purchase);
                products.add(product);
            }
        }

        sendAnalyticEvent(products);
    }

    @NotNull
    protected Product getProduct(@NotNull BasePurchaseAdapter adapter, @NotNull PurchaseItem purchase) {
        // The price from the adapter's SKU details, in micros, overrides the item's own price.
        // Example: 4990000 micros gives 4.99.
        int position = adapter.getItemPosition(purchase);
        double price = purchase.getPrice();
        SkuDetails details = adapter.getPurchaseDetails(purchase.getExternalId());
        if (details != null) {
            price = Double.valueOf(details.getPriceAmountMicros()) / 1_000_000;
        }
        return new Product()
                .setId(purchase.getCode())
                .setName(purchase.getGAName())
                .setPosition(position)
                .setPrice(price)
                .setCategory(purchase.getGACategory())
                .setQuantity(1);
    }

    /**
     * Receives one product per purchase item in adapter order, with the header excluded.
     */
    protected abstract void sendAnalyticEvent(List<Product> products);

}
