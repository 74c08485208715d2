/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * GiftApiService - gift categories, each category's gifts with prices, presenting a gift paid from
 * the giver's coins, the gifts a user received and making one anonymous. Each gift's picture in
 * the storage is a plain placeholder: a disc in its category's colour.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Builds an in-memory gift catalogue once, in the constructor, from CATALOG: it registers each
 * category's and gift's display text and a placeholder picture in the shared State, then registers
 * the gift routes. Catalogue entries are JSON-ready maps, returned as they are by the category
 * routes and embedded by reference in each UserGift. present appends to mGiven, the log of given
 * gifts in increasing id order. giftsOfUser, makeAnonymous and received read that log, and
 * makeAnonymous changes entries in it. Setting state.gifts lets other State users call received.
 */
final class GiftApi {

    /** The action is allowed only for premium (VIP) users: ErrorCode.USER_RESTRICTION. */
    static final int CODE_USER_RESTRICTION = 660;
    /**
     * Returned by present when the giver's coins are below the gift's price.
     */
    static final int CODE_INSUFFICIENT_MONEY = 1401;

    /** Categories: id, code, English name; then per category gifts as name, price, previous price, premium. */
    private static final Object[][] CATALOG = {
            {1, "giftCategory.love", "Love",
                    "Rose", 5, 0, false, "Heart", 10, 15, false, "Ring", 50, 0, true},
            {2, "giftCategory.friendship", "Friendship",
                    "Cake", 3, 0, false, "Teddy bear", 8, 0, false, "Cup of tea", 1, 0, false},
            {3, "giftCategory.party", "Party",
                    "Balloons", 2, 0, false, "Champagne", 12, 0, false},
    };

    /** A gift one user gave another. */
    static final class UserGift {
        final long id;
        /**
         * The same catalogue map held in mGifts, not a copy, so the receiver's gift list shows its
         * current price and premium flag.
         */
        final Map<String, Object> gift;
        final String giverId;
        final String receiverId;
        final String message;
        /**
         * Epoch milliseconds at construction; serialized as an ISO-8601 instant in responses.
         */
        final long gifted;
        /**
         * Not final because makeAnonymous can later set it to true; nothing sets it back to false.
         */
        boolean anonymous;

        UserGift(long id, Map<String, Object> gift, String giverId, String receiverId, String message, boolean anonymous) {
            this.id = id;
            this.gift = gift;
            this.giverId = giverId;
            this.receiverId = receiverId;
            this.message = message;
            this.anonymous = anonymous;
            this.gifted = System.currentTimeMillis();
        }
    }

    private final State mState;
    private final List<Map<String, Object>> mCategories = new ArrayList<>();
    /** Gifts by category id, sorted by sortValue. */
    private final Map<Integer, List<Map<String, Object>>> mGifts = new LinkedHashMap<>();
    /** Every gift given, oldest first. */
    private final List<UserGift> mGiven = new ArrayList<>();
    /**
     * Pre-incremented in present, so user gift ids start at 1 and grow in the order of mGiven,
     * which the "from" paging in giftsOfUser relies on.
     */
    private long mLastUserGiftId;

    GiftApi(State state, Router router) {
        mState = state;
        state.gifts = this;
        // Incremented before each use, so ids run on across categories: Love gets 101–103,
        // Friendship 104–106 and Party 107–108. Kept as a long so the ids are stored as Long,
        // which gift() casts to.
        long giftId = 100;
        for (Object[] row : CATALOG) {
            int categoryId = (Integer) row[0];
            // A category's sortValue is its id, so categories sort in CATALOG order.
            mCategories.add(Json.map("id", categoryId, "code", row[1], "sortValue", categoryId));
            mState.addText((String) row[1], (String) row[2]);
            List<Map<String, Object>> gifts = new ArrayList<>();
            // Gift fields start at index 3 and come in fours (name, price, previous price,
            // premium). The Love row's 12 gift fields give 3 gifts.
            for (int i = 3; i < row.length; i += 4) {
                giftId++;
                String code = "gift." + giftId;
                // sortValue counts 1, 2, 3… within the category. The same number serves as gift
                // id, storage id and the suffix of the text code.
                gifts.add(Json.map("id", giftId, "code", code, "sortValue", gifts.size() + 1,
                        "storageId", giftId, "price", row[i + 1], "previousPrice", row[i + 2], "premium", row[i + 3]));
                mState.addText(code, (String) row[i]);
                // All gifts of one category get identical picture bytes.
                mState.storage.files.put(giftId, new StorageApi.File(giftId, null, picture(categoryId), "image/png"));
            }
            mGifts.put(categoryId, gifts);
        }
        router.add("GET", "/gifts/categories", call -> {
            call.requireUser();
            return mCategories;
        });
        router.add("GET", "/gifts/categories/{categoryId}", this::giftsOfCategory);
        router.add("PUT", "/gifts/{giftId}/anonymous", this::makeAnonymous);
        router.add("GET", "/users/{userId}/gifts", this::giftsOfUser);
        router.add("POST", "/users/{recipientId}/gifts", this::present);
    }

    /** A page of the category's gifts after the sortValue "from", in sort order. */
    private Object giftsOfCategory(Call call) {
        call.requireUser();
        // A non-numeric id becomes not-found through intParam, the same as an unknown category.
        List<Map<String, Object>> gifts = mGifts.get(intParam(call, "categoryId"));
        if (gifts == null) {
            throw ApiError.notFound();
        }
        int limit = call.queryInt("limit", 20);
        int from = call.queryInt("from", 0);
        List<Map<String, Object>> page = new ArrayList<>();
        for (Map<String, Object> gift : gifts) {
            // Only sortValues strictly above "from" count. With from=1 in Love, the page is Heart
            // and Ring. Once the page holds limit gifts, the loop still runs but adds nothing.
            if ((Integer) gift.get("sortValue") > from && page.size() < limit) {
                page.add(gift);
            }
        }
        return page;
    }

    /**
     * The gifts the user received, newest first, older than the gift id "from". The giver of an
     * anonymous gift is told only to the receiver and to the giver.
     */
    private Object giftsOfUser(Call call) {
        State.User viewer = call.requireUser();
        String userId = call.param("userId");
        // "self" resolves to the caller without a lookup.
        State.User owner = "self".equals(userId) ? viewer : mState.users.get(userId);
        if (owner == null || owner.isGone()) {
            throw ApiError.userUnavailable();
        }
        int limit = call.queryInt("limit", 20);
        // A missing or empty "from" becomes Long.MAX_VALUE, so the first page starts at the newest
        // gift.
        long from = call.query("from") == null || call.query("from").isEmpty() ? Long.MAX_VALUE : Long.parseLong(call.query("from"));
        List<Object> page = new ArrayList<>();
        // Walking mGiven backwards yields newest first, because ids increase with position. The
        // loop stops as soon as the page is full.
        for (int i = mGiven.size() - 1; i >= 0 && page.size() < limit; i--) {
            UserGift given = mGiven.get(i);
            if (given.receiverId.equals(owner.id) && given.id < from) {
                State.User giver = mState.users.get(given.giverId);
                boolean showGiver = !given.anonymous || viewer == owner || viewer.id.equals(given.giverId);
                page.add(Json.map(
                        "id", given.id,
                        "giver", showGiver && giver != null ? mState.profiles.profile(giver, viewer) : null,
                        "message", given.message,
                        "gifted", Instant.ofEpochMilli(given.gifted).toString(),
                        "giftType", given.gift,
                        "anonymous", given.anonymous));
            }
        }
        return page;
    }

    /** Presents a gift (GiftBody.Values), paid from the giver's coins; premium gifts need premium. */
    private Object present(Call call) {
        State.User giver = call.requireUser();
        State.User receiver = mState.users.get(call.param("recipientId"));
        // Unlike giftsOfUser, a receiver with a deletedAt mark is also refused.
        if (receiver == null || receiver.isGone() || receiver.deletedAt > 0) {
            throw ApiError.userUnavailable();
        }
        JsonNode giftTypeId = call.body.get("giftTypeId");
        Map<String, Object> gift = giftTypeId == null ? null : gift(giftTypeId.asLong());
        if (gift == null) {
            throw ApiError.invalid("giftError", "giftTypeId", "invalidFieldValue");
        }
        // A giver the receiver has banned gets the same error as for a missing receiver, so the
        // ban is not revealed.
        if (receiver.banned.contains(giver.id)) {
            throw ApiError.userUnavailable();
        }
        // Premium gifts need vipUntil to lie in the future.
        if (Boolean.TRUE.equals(gift.get("premium")) && giver.vipUntil < System.currentTimeMillis()) {
            throw new ApiError(400, CODE_USER_RESTRICTION, "userRestrictionError", null);
        }
        int price = (Integer) gift.get("price");
        if (giver.coins < price) {
            throw new ApiError(400, CODE_INSUFFICIENT_MONEY, "insufficientMoneyError", null);
        }
        // Coins are taken only after every check has passed, so a refused request leaves the
        // balance unchanged.
        giver.coins -= price;
        String message = call.text("message");
        // A gift to oneself is always anonymous. Anonymous gifts post no chat message.
        boolean anonymous = call.body.path("anonymous").asBoolean(false) || giver == receiver;
        UserGift given = new UserGift(++mLastUserGiftId, gift, giver.id, receiver.id,
                message == null || message.trim().isEmpty() ? null : message.trim(), anonymous);
        mGiven.add(given);
        if (!anonymous) {
            // The chat entry carries the giver's profile as the receiver sees it.
            mState.chats.gift(giver, receiver, Json.map("id", given.id, "giftType", gift,
                    "giver", mState.profiles.profile(giver, receiver), "gifted", Instant.ofEpochMilli(given.gifted).toString(),
                    "message", given.message, "anonymous", false));
        }
        return true;
    }

    /** Hides the giver of a gift from other viewers; the receiver or the giver may do it. */
    private Object makeAnonymous(Call call) {
        State.User user = call.requireUser();
        // A non-numeric id gives not-found.
        long id = intParam(call, "giftId");
        for (UserGift given : mGiven) {
            if (given.id == id) {
                // A caller who is neither receiver nor giver gets not-found, the same as for an
                // unknown id.
                if (!given.receiverId.equals(user.id) && !given.giverId.equals(user.id)) {
                    throw ApiError.notFound();
                }
                given.anonymous = true;
                return true;
            }
        }
        throw ApiError.notFound();
    }

    /**
     * Lists the user's received gifts, newest first, as lines like "gift.101 from <giver login>
     * (anonymous)". Unlike giftsOfUser, it names the giver even when the gift is anonymous.
     */
    List<String> received(State.User user) {
        List<String> gifts = new ArrayList<>();
        for (int i = mGiven.size() - 1; i >= 0; i--) {
            UserGift given = mGiven.get(i);
            if (given.receiverId.equals(user.id)) {
                gifts.add(given.gift.get("code") + " from " + mState.users.get(given.giverId).login + (given.anonymous ? " (anonymous)" : ""));
            }
        }
        return gifts;
    }

    /** A gift's placeholder picture: a disc in the category's colour. */
    private static byte[] picture(int categoryId) {
        BufferedImage image = new BufferedImage(128, 128, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        // Hue is categoryId × 0.27, giving 0.27, 0.54 and 0.81 for the three categories.
        graphics.setColor(Color.getHSBColor(categoryId * 0.27f, 0.7f, 0.9f));
        // The disc leaves an 8-pixel margin inside the 128-pixel square.
        graphics.fillOval(8, 8, 112, 112);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            // Writing to an in-memory stream has no I/O to fail, so the checked exception is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private Map<String, Object> gift(long id) {
        for (List<Map<String, Object>> gifts : mGifts.values()) {
            for (Map<String, Object> gift : gifts) {
                // The cast holds because gift ids were boxed from the long counter in the
                // constructor.
                if (((Long) gift.get("id")) == id) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * Parse failures become not-found rather than a bad-request error.
     */
    private static int intParam(Call call, String name) {
        try {
            return Integer.parseInt(call.param(name));
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }
}
