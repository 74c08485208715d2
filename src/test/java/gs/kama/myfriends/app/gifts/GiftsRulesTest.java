/*
 * Checks the rules under the gift, coin and notification jobs by calling app classes directly
 * instead of through screens. These are the billing helper and purchase requests against the test
 * server's State and InAppBillingStandIn, the gift picture size rule, and which row holder each
 * notification type gets. Requests are sent with run() on the signed-in MainActivity. error()
 * turns a refused request into its error code or message for comparison.
 */
package gs.kama.myfriends.app.gifts;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.android.vending.billing.InAppBillingStandIn;
import com.octo.android.robospice.persistence.exception.SpiceException;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import de.greenrobot.event.EventBus;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.api.model.purchase.GoldPackInitBuy;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.api.network.request.purchase.GoldPackCompleteBuyRequest;
import gs.kama.myfriends.app.api.network.request.purchase.GoldPackInitBuyRequest;
import gs.kama.myfriends.app.api.network.request.purchase.SubscriptionPurchaseBuyRequest;
import gs.kama.myfriends.app.api.network.service.body.GoldPackBuyBody;
import gs.kama.myfriends.app.api.network.service.body.PurchaseBody;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.GiftImageSize;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationListFragment;
import gs.kama.myfriends.app.ui.fragment.notifications.NotificationsFragment;
import gs.kama.myfriends.app.util.NavigationManager;
import gs.kama.myfriends.app.util.purchase.IabHelper;
import gs.kama.myfriends.app.util.purchase.IabResult;
import stubs.server.State;

import static org.junit.Assert.assertEquals;

/**
 * The rules the gift, coin and notification jobs rest on.
 */
public class GiftsRulesTest extends StandInTest {

    /**
     * The store's stand-in ends every buy unpaid; the app reports the cancelled buy, and a
     * receipt the store did not issue is refused: no coins, no premium.
     */
    @Test
    public void theUnpaidPurchasePathKeepsTheBalance() throws Exception {
        State state = server.getState();
        state.addUser("pat.pays@example.com", "secret1", "Pat", "MALE");
        // A balance of 7 lets the end of the test prove that no buy or receipt changed it.
        state.setCoins("pat.pays@example.com", 7);
        MainActivity main = signIn("pat.pays@example.com", "secret1");

        // Opens a gold pack transaction on the server before the store flow; its transaction id is
        // completed below.
        GoldPackInitBuy transaction = run(main, new GoldPackInitBuyRequest(new GoldPackBuyBody.Values(2)));
        IabHelper helper = new IabHelper(main, "unused");
        AtomicReference<IabResult> setup = new AtomicReference<>();
        // startSetup and launchPurchaseFlow report through callbacks, so each result is kept in an
        // AtomicReference and polled.
        helper.startSetup(setup::set);
        waitUntil("billing set up", () -> setup.get() != null);
        AtomicReference<IabResult> bought = new AtomicReference<>();
        helper.launchPurchaseFlow(main, "gold_pack_550", 10001, (result, purchase) -> bought.set(result), "payload");
        waitUntil("the store's answer", () -> bought.get() != null);
        // The store's answer must come back as a user-cancelled result, not as a purchase.
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, bought.get().getResponse());

        // A failed completion whose receipt holds only the value 1 and no data. The server accepts
        // it and records one FAILED transaction.
        PurchaseBody.Values cancelled = new PurchaseBody.Values(new PurchaseBody.ReceiptData(1, null));
        cancelled.setSuccess(false);
        cancelled.setCompleted(System.currentTimeMillis());
        assertEquals(Boolean.TRUE, run(main, new GoldPackCompleteBuyRequest(transaction.getTransactionId(), cancelled)));
        assertEquals(Arrays.asList("FAILED"), state.transactions("pat.pays@example.com"));
        // Completing the same transaction a second time is refused, with error code 1510.
        assertEquals("1510", error(main, new GoldPackCompleteBuyRequest(transaction.getTransactionId(), cancelled)));

        GoldPackInitBuy second = run(main, new GoldPackInitBuyRequest(new GoldPackBuyBody.Values(3)));
        // A receipt the store never issued, marked successful. The gold pack completion and the
        // subscription buy below must both be refused with the message paymentError.
        PurchaseBody.Values forged = new PurchaseBody.Values(new PurchaseBody.ReceiptData(null,
                "{\"orderId\":\"1\",\"productId\":\"gold_pack_1200\",\"purchaseToken\":\"made-up\"}"));
        forged.setSuccess(true);
        forged.setCompleted(System.currentTimeMillis());
        assertEquals("paymentError", error(main, new GoldPackCompleteBuyRequest(second.getTransactionId(), forged)));
        assertEquals("paymentError", error(main, new SubscriptionPurchaseBuyRequest(
                new PurchaseBody.ReceiptData(null, "{\"productId\":\"premium_12_months\",\"purchaseToken\":\"made-up\"}"))));
        assertEquals(7, state.coins("pat.pays@example.com"));
        // Resets the billing class so later tests start without what this purchase left behind.
        InAppBillingStandIn.resetForTest();
    }

    /** A gift's picture is asked for in the smallest stored size wider than its view, not the largest. */
    @Test
    public void giftPicturesAreAskedForInTheSmallestSizeWiderThanTheirView() {
        // 50 maps to SIZE_64 and 512 maps to SIZE_ORIGINAL.
        assertEquals(GiftImageSize.SIZE_64, GiftImageSize.getGiftImageSize(50));
        assertEquals(GiftImageSize.SIZE_ORIGINAL, GiftImageSize.getGiftImageSize(512));
    }

    /** Each notification type from the server gets its own row; a type the app does not know is left out. */
    @Test
    public void notificationTypesAreMappedToTheirHolders() {
        State state = server.getState();
        String to = "nia.types@example.com";
        String from = "ned.types@example.com";
        state.addUser(to, "secret1", "Nia", "FEMALE");
        state.addUser(from, "secret1", "Ned", "MALE");
        // Nine notifications are sent and eight holders are expected, newest first. Four types get
        // their own holder, and the five sender types give only four generic holders, so one of
        // them yields none.
        state.notify(to, from, "GIFT", map("giftTypeId", 101));
        state.notify(to, from, "FOLLOW", map("isFriends", true));
        state.notify(to, from, "LIKE", map("type", "POSTS", "created", "2026-01-02T10:00:00Z", "payload", map("id", 5)));
        state.notify(to, from, "COMMENT", map("activity", map("id", 5), "activityComment", map("id", 9)));
        state.notify(to, from, "COMMENT_REPLY", map("activity", map("id", 5), "activityComment", map("id", 10)));
        state.notify(to, null, "CONTEST", map("userId", "1", "points", 5, "type", "TASK_COMPLETED", "taskTypeId", 1));
        state.notify(to, null, "BONUS", map("bonus", map("type", "AVATAR", "amount", 10), "balance", 10, "previousBalance", 0));
        state.notify(to, null, "AVATAR_DECLINED", map("storageId", 0, "userComment", "Blurry", "photoState", "NEW"));
        state.notify(to, null, "MARKETING", map("subject", "News", "text", "Read it", "redirectLink", null, "photoLink", null));
        MainActivity main = signIn(to, "secret1");

        EventBus.getDefault().post(new NavigationEvent.ItemSelected(NavigationItem.NavigationItemId.Notifications));
        waitUntil("the notifications screen", () -> NavigationManager.getInstance().getContentFragment() instanceof NotificationsFragment);
        ((ViewPager) NavigationManager.getInstance().getContentFragment().getView().findViewById(R.id.pager)).setCurrentItem(1);
        // Keeps the last NotificationListFragment among the notifications screen's child
        // fragments.
        NotificationListFragment list = null;
        for (android.support.v4.app.Fragment fragment : NavigationManager.getInstance().getContentFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof NotificationListFragment) {
                list = (NotificationListFragment) fragment;
            }
        }
        RecyclerView rows = (RecyclerView) list.getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = rows.getAdapter();
        // Waits for at least eight rows; rows with a negative view type are skipped below.
        waitUntil("the notifications", () -> adapter.getItemCount() >= 8);

        List<String> holders = new ArrayList<>();
        // A parent that is never shown lets createViewHolder inflate each holder without adding it
        // to the list.
        FrameLayout parent = new FrameLayout(main);
        for (int position = 0; position < adapter.getItemCount(); position++) {
            int type = adapter.getItemViewType(position);
            // A negative view type gets no holder, so it is left out of the compared list.
            if (type >= 0) {
                holders.add(adapter.createViewHolder(parent, type).getClass().getSimpleName());
            }
        }
        assertEquals(Arrays.asList("MarketingNotificationHolder", "AvatarDeclinedNotificationHolder", "BonusNotificationHolder",
                "ContestNotificationHolder", "NotificationHolder", "NotificationHolder", "NotificationHolder", "NotificationHolder"), holders);
    }

    /** The error the server refused the request with: its message, or its code when it has a known one. */
    private static String error(MainActivity main, com.octo.android.robospice.request.SpiceRequest<?> request) {
        // run() must fail with an AssertionError whose cause is the SpiceException. The first
        // server error is returned as the text 1510 when its code is 1510, and as its message
        // otherwise.
        try {
            run(main, request);
        } catch (AssertionError e) {
            List<gs.kama.myfriends.app.api.network.model.Error> errors = ExceptionFinder.getErrors((SpiceException) e.getCause());
            gs.kama.myfriends.app.api.network.model.Error error = errors.get(0);
            return error.getCode() == 1510 ? "1510" : error.getMessage();
        }
        // Reached only when the request succeeded, which fails the test.
        throw new AssertionError("Not refused: " + request.getClass().getSimpleName());
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Same pairing as in GiftsJobsTest: alternating keys and values in insertion order, nested
        // maps allowed as values.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
