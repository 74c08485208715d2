/*
 * Uploads in-app purchase receipts that are kept in the private "pref_purchase_receipt"
 * preferences, one under each key for gold packs and subscriptions. Both actions are queued at
 * construction. Each action reads its receipt, sends it to the payment service on the handler
 * thread and blocks on the result. On success it deletes the stored receipt and posts completion
 * events on the EventBus. With no network, or after a failed send, it retries later with a growing
 * delay. With no receipt stored, the action ends without rescheduling.
 */
package gs.kama.myfriends.app.service.handler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.octo.android.robospice.networkstate.DefaultNetworkStateChecker;
import com.octo.android.robospice.networkstate.NetworkStateChecker;

import de.greenrobot.event.EventBus;

import gs.kama.myfriends.app.api.network.service.PaymentApiService;
import gs.kama.myfriends.app.api.network.service.body.PurchaseBody;
import gs.kama.myfriends.app.event.SnackbarEvent;
import gs.kama.myfriends.app.event.purchases.IabHelperEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.purchases.BasePurchaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PurchaseHandler extends ServiceHandler {

    private final static String TAG = PurchaseHandler.class.getSimpleName();

    /**
     * Message codes, each matched to a preference key in onMessage.
     */
    public final static int ACTION_SEND_RECEIPT_GOLD_PACK = 1;
    public final static int ACTION_SEND_RECEIPT_SUBSCRIPTION = 2;

    /**
     * Retry delay shared by both actions and doubled before each use, so the first retry waits 2
     * minutes, then 4, 8 and so on. It is never reset here.
     */
    private long WAIT_TIME = TimeUnit.MINUTES.toMillis(1);

    private final Context mContext;
    private final PaymentApiService mPaymentService;

    private final NetworkStateChecker mNetworkStateChecker = new DefaultNetworkStateChecker();

    public PurchaseHandler(Looper looper, Context context, PaymentApiService paymentService) {
        super(looper);
        mContext = context;
        mPaymentService = paymentService;
        sendEmptyMessage(ACTION_SEND_RECEIPT_GOLD_PACK);
        sendEmptyMessage(ACTION_SEND_RECEIPT_SUBSCRIPTION);
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case ACTION_SEND_RECEIPT_GOLD_PACK:
                Log.i(TAG, "Action send goldpack receipt");
                performReceiptRequest(ACTION_SEND_RECEIPT_GOLD_PACK, "receipt_gold_pack");
                break;
            case ACTION_SEND_RECEIPT_SUBSCRIPTION:
                Log.i(TAG, "Action send subscription receipt");
                performReceiptRequest(ACTION_SEND_RECEIPT_SUBSCRIPTION, "receipt_subscription");
                break;
            default:
                Log.w(TAG, "Unknown message, what: " + msg.what);
                break;
        }
    }

    /**
     * Unlike the other handlers, pending messages are not cleared, so retries for both actions can
     * be queued at the same time.
     */
    private void waitAndSend(int what) {
        WAIT_TIME *= 2;
        sendEmptyMessageDelayed(what, WAIT_TIME);
        Log.i(TAG, "wait and send delayed: " + WAIT_TIME);
    }

    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("pref_purchase_receipt", Context.MODE_PRIVATE);
    }

    private String getReceipt(String key) {
        return getSharedPreferences().getString(key, null);
    }

    @SuppressLint("CommitPrefEdits")
    private void removePreference(String key) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.remove(key);
        // commit() writes synchronously, so the receipt is gone from storage before the outcome is
        // logged.
        editor.commit();
    }

    public String getLocalizedText(String key) {
        return Localization.getString(key);
    }

    /**
     * The receipt is parsed as JSON. A missing purchaseTime becomes 0 and a missing
     * developerPayload becomes "", and the transaction id is looked up from that payload.
     */
    private boolean sendGoldPackReceipt(String receipt) throws Exception {
        Log.i(TAG, "Receipt for send: " + receipt);
        JSONObject jsonObject = new JSONObject(receipt);
        long purchaseTime = jsonObject.optLong("purchaseTime");
        String developerPayload = jsonObject.optString("developerPayload");
        long transactionId = BasePurchaseFragment.getGoldPackTransactionId(developerPayload);
        if (transactionId < 0) {
            // Thrown outside the inner try, this reaches performReceiptRequest's catch, so the
            // receipt stays stored but no retry is scheduled. The same happens when the receipt is
            // not valid JSON.
            throw new Exception("Transaction Id not found for GoldPack");
        }

        PurchaseBody.ReceiptData receiptData = new PurchaseBody.ReceiptData(null, receipt);
        PurchaseBody.Values body = new PurchaseBody.Values(receiptData);
        body.setCompleted(purchaseTime);
        body.setSuccess(true);
        boolean result = false;
        try {
            Log.i(TAG, "Receipt body sending with transactionId: " + transactionId);
            result = mPaymentService.completeBuyGoldPack(transactionId, body).get();
            Log.i(TAG, "Receipt sent");
        } catch (Exception ex) {
            Log.e(TAG, "Error send receipt: " + ex.getMessage());
        }

        if (result) {
            // Events are posted only after the server confirms the purchase.
            EventBus.getDefault().post(new IabHelperEvent.BuyGoldPackFinishedEvent());
            EventBus.getDefault().post(new IabHelperEvent.BuyGoldPackEvent());
        }
        return result;
    }

    private boolean sendSubscriptionReceipt(String receipt) throws UnsupportedEncodingException {
        boolean result = false;
        final PurchaseBody.ReceiptData body = new PurchaseBody.ReceiptData(null, receipt);
        try {
            result = mPaymentService.completeBuySubscription(body).get();
        } catch (Exception ex) {
            Log.e(TAG, "Error send receipt: " + ex.getMessage());
        }
        if (result) {
            EventBus.getDefault().post(new IabHelperEvent.SubscriptionFinishedEvent());
            EventBus.getDefault().post(new IabHelperEvent.BuySubscriptionEvent());
            // Also shows a snackbar, using a localization key for the text.
            EventBus.getDefault().post(new SnackbarEvent.GoldpackRechargedEvent(
                    "$purchase.premiumAccountSuccessfullyActivated"));
        }
        return result;
    }

    private void performReceiptRequest(int actionType, String prefKey) {
        try {
            boolean result = false;
            final boolean isNetworkAvailable = mNetworkStateChecker.isNetworkAvailable(mContext);
            // No network counts as a failure and backs off, with the delay doubling.
            if (!isNetworkAvailable) {
                waitAndSend(actionType);
                Log.v(TAG, "Send receipt skipped, no network...");
                return;
            }

            final String receipt = getReceipt(prefKey);
            // A missing or empty receipt means nothing is pending for this key, so the action
            // stops without rescheduling until a new message arrives.
            if (TextUtils.isEmpty(receipt)) {
                Log.v(TAG, "Receipt not found for " + prefKey);
                return;
            }
            switch (actionType) {
                case ACTION_SEND_RECEIPT_GOLD_PACK:
                    result = sendGoldPackReceipt(receipt);
                    break;
                case ACTION_SEND_RECEIPT_SUBSCRIPTION:
                    result = sendSubscriptionReceipt(receipt);
                    break;
                default:
                    break;
            }
            // The receipt is kept until the server confirms it, so a failed send is retried with
            // the same stored data.
            if (result) {
                Log.v(TAG, "Remove receipt for " + prefKey);
                removePreference(prefKey);
            } else {
                waitAndSend(actionType);
            }
            Log.v(TAG, "Send receipt request complete with result: " + result + " for " + prefKey);
        } catch (Exception ex) {
            Log.e(TAG, "Send receipt failed.", ex);
        }
    }
}
