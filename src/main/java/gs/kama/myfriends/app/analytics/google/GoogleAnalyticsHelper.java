package gs.kama.myfriends.app.analytics.google;

/**
 * Holds the category strings for GoogleAnalyticsEvent. Values must stay unique if categories are
 * to be told apart; CHATS does not follow its constant name.
 */
public interface GoogleAnalyticsHelper {

    String REGISTRATION = "registration";
    String FEED = "feed";
    String PUBLISH_PHOTO = "publishPhoto";
    String SCROLL_10 = "scroll10";
    String SEARCH = "search";
    String OWN_PROFILE = "own_profile";
    String PROFILE = "profile";
    String SUBSCRIBE_FRIEND = "subscribeFriend";
    String CHATS = "im";
    /**
     * The chat category is reported as "im".
     */
    String SEND_MESSAGE = "sendMessage";
    String SIDEBAR = "sidebar";
    String POST_WISH = "postWish";
    String JOIN_WISH = "joinWish";
    String WISHES = "wishes";
    String PREMIUM = "premium";
    String GIFTS = "gifts";
    String BUY_GIFT = "buyGift";
    String COINS = "coins";
    String ECOMMERCE_EVENT = "ecommerceEvent";
    String SETTINGS = "settings";
    String PUSH = "push";
    String USER = "user";
    String SUPPORT = "support";
    String OPEN_PUSH = "openPush";
    String CONTEST = "contest";

}
