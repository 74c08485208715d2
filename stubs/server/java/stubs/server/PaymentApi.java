/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * PaymentApiService - the gold packs and premium subscriptions on offer, the coin balance, and
 * buying: a gold pack buy opens a transaction that the app completes with Google Play's receipt,
 * a subscription is sent as its receipt alone. Coins or premium are granted only for a receipt
 * Google Play confirms as paid; Google Play cannot be asked from here and nothing was paid, so no
 * receipt is confirmed: failed and cancelled buys are recorded, nothing is granted.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PaymentApi {

    /** ErrorCode.TRANSACTION_ALREADY_COMPLETED. */
    static final int CODE_TRANSACTION_COMPLETED = 1510;
    /** A receipt the store did not confirm as paid. */
    static final int CODE_RECEIPT_NOT_CONFIRMED = 1511;

    /** A gold pack buy: OPEN until the app completes it, then FAILED or PAID. */
    static final class Transaction {
        final long id;
        final String userId;
        final Map<String, Object> pack;
        String state = "OPEN";
        /** The store's error code the app reported, or null. */
        Integer error;

        Transaction(long id, String userId, Map<String, Object> pack) {
            this.id = id;
            this.userId = userId;
            this.pack = pack;
        }
    }

    private final List<Map<String, Object>> mGoldPacks = new ArrayList<>();
    private final List<Map<String, Object>> mSubscriptions = new ArrayList<>();
    private final Map<Long, Transaction> mTransactions = new LinkedHashMap<>();
    /** Subscription buys the app reported as failed: user id and the store's error code. */
    final List<Object[]> failedSubscriptions = new ArrayList<>();
    private long mLastTransactionId = 5000;

    PaymentApi(State state, Router router) {
        state.payments = this;
        int[][] packs = {{1, 100, 99, 0}, {2, 550, 499, 599}, {3, 1200, 999, 1199}};
        for (int[] pack : packs) {
            mGoldPacks.add(Json.map("id", (long) pack[0], "code", "goldPack." + pack[0], "storageId", 200L + pack[0],
                    "price", pack[2] / 100.0, "previousPrice", pack[3] / 100.0,
                    "externalId", "gold_pack_" + pack[1], "amount", pack[1]));
            state.addText("goldPack." + pack[0] + ".bonusMessage", "+" + (pack[1] * 100 / (pack[2] + 1) - 100) + "% coins");
        }
        int[][] subscriptions = {{1, 1, 499, 0}, {2, 3, 1199, 1497}, {3, 12, 3999, 5988}};
        for (int[] type : subscriptions) {
            mSubscriptions.add(Json.map("id", (long) type[0], "code", "subscription." + type[0], "storageId", 300L + type[0],
                    "price", type[2] / 100.0, "previousPrice", type[3] / 100.0,
                    "externalId", "premium_" + type[1] + "_months", "salePrice", type[3] == 0 ? 0 : 100 - 100 * type[2] / type[3],
                    "months", type[1]));
            state.addText("subscription." + type[0] + ".bonusMessage", "Save " + (type[3] == 0 ? 0 : 100 - 100 * type[2] / type[3]) + "%");
        }
        router.add("GET", "/gold/packs", call -> {
            call.requireUser();
            return mGoldPacks;
        });
        router.add("GET", "/android/vip/subscriptionTypes", call -> {
            call.requireUser();
            return mSubscriptions;
        });
        router.add("GET", "/users/self/balance", call -> call.requireUser().coins);
        router.add("POST", "/android/users/self/balance", this::initBuy);
        router.add("POST", "/payments/transactions/{transactionId}/complete", this::completeBuy);
        router.add("POST", "/android/users/self/vip/subscriptions/recharge", this::rechargeSubscription);
    }

    List<String> transactions(State.User user) {
        List<String> states = new ArrayList<>();
        for (Transaction transaction : mTransactions.values()) {
            if (transaction.userId.equals(user.id)) {
                states.add(transaction.state);
            }
        }
        return states;
    }

    /** Opens a transaction for the pack (GoldPackBuyBody.Values). */
    private Object initBuy(Call call) {
        State.User user = call.requireUser();
        long packId = call.body.path("packId").asLong(-1);
        for (Map<String, Object> pack : mGoldPacks) {
            if (pack.get("id").equals(packId)) {
                Transaction transaction = new Transaction(++mLastTransactionId, user.id, pack);
                mTransactions.put(transaction.id, transaction);
                return Json.map("transactionId", transaction.id);
            }
        }
        throw ApiError.invalid("paymentError", "packId", "invalidFieldValue");
    }

    /**
     * Completes a transaction with PurchaseBody.Values: a reported failure closes it; a receipt
     * is checked with the store, which confirms none here.
     */
    private Object completeBuy(Call call) {
        State.User user = call.requireUser();
        Transaction transaction;
        try {
            transaction = mTransactions.get(Long.parseLong(call.param("transactionId")));
        } catch (NumberFormatException e) {
            transaction = null;
        }
        if (transaction == null || !transaction.userId.equals(user.id)) {
            throw ApiError.notFound();
        }
        if (!"OPEN".equals(transaction.state)) {
            throw new ApiError(400, CODE_TRANSACTION_COMPLETED, "transactionAlreadyCompletedError", null);
        }
        JsonNode data = call.body.path("transactionData");
        if (!call.body.path("success").asBoolean(false) || data.hasNonNull("error")) {
            transaction.state = "FAILED";
            transaction.error = data.hasNonNull("error") ? data.get("error").asInt() : null;
            return true;
        }
        if (!storeConfirms(data.path("receipt").asText(null))) {
            transaction.state = "FAILED";
            throw new ApiError(400, CODE_RECEIPT_NOT_CONFIRMED, "paymentError", null);
        }
        transaction.state = "PAID";
        user.coins += (Integer) transaction.pack.get("amount");
        return true;
    }

    /** A subscription receipt (PurchaseBody.ReceiptData): a reported failure is recorded. */
    private Object rechargeSubscription(Call call) {
        State.User user = call.requireUser();
        if (call.body.hasNonNull("error")) {
            failedSubscriptions.add(new Object[]{user.id, call.body.get("error").asInt()});
            return true;
        }
        if (!storeConfirms(call.text("receipt"))) {
            throw new ApiError(400, CODE_RECEIPT_NOT_CONFIRMED, "paymentError", null);
        }
        return true;
    }

    /**
     * Whether Google Play confirms the receipt as paid. The store's records cannot be reached
     * from here and its stand-in sells nothing, so no receipt is confirmed.
     */
    private static boolean storeConfirms(String receipt) {
        return false;
    }
}
