/*
 * Defines a fixed catalog of analytics events, where each constant bundles a category, an action
 * and a label, and callers read them through the getters. Categories come from the string
 * constants of GoogleAnalyticsHelper, which the enum implements so that the constant arguments can
 * name them without qualification. Most constants carry all three strings. Some leave the label
 * null, and a few leave both action and label null, carrying only a category. Action and label can
 * be replaced through setters, and since each constant is a single shared instance, a value set by
 * one caller is what every later caller reads.
 */
package gs.kama.myfriends.app.analytics.google;

import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment.ProfileViewSource;

/**
 * Implementing GoogleAnalyticsHelper brings its category strings into scope for the constant
 * arguments below; that interface declares only fields, so no methods are inherited from it.
 */
public enum GoogleAnalyticsEvent implements GoogleAnalyticsHelper {

    /**
     * Each constant passes its strings to the constructor in the order category, action, label;
     * the label is a plain-text description of the event.
     */
    REGISTRATION_FORM_SOCIAL_LOGIN(REGISTRATION, "registration_form_social_login", "Started social registration"),
    REGISTRATION_FORM_SUBMIT(REGISTRATION, "registration_form_submit", "Started email/phone registration"),
    REGISTRATION_FORM_SUBMIT_SUCCESS(REGISTRATION, "registration_form_submit_success", "Completed registration form"),
    LOGIN_FORM_RECOVER_CLICK(REGISTRATION, "login_form_recover_click", "Click on Forgot password in the login form"),
    LOGIN_FORM_REGISTRATION_CLICK(REGISTRATION, "login_form_registration_click", "Click on Registration in the login form"),
    REGISTRATION_FORM_LOGIN_CLICK(REGISTRATION, "registration_form_login_click", "Click on Login in the Registration form"),
    RECOVER_FORM_SUBMIT(REGISTRATION, "recover_form_submit", "Attempt to submit Forgot password form"),
    RECOVER_FORM_SUBMIT_SUCCESS(REGISTRATION, "recover_form_submit_success", "Forgot password form is submitted"),

    /**
     * The avatar-screen events share the REGISTRATION category with the sign-up and login events
     * around them, so only the action string separates them.
     */
    AVATAR_FORM_IMAGE_SELECTED(REGISTRATION, "avatar_form_image_selected", "User have picked avatar manually"),
    AVATAR_FORM_AVIARY_SUCCESS(REGISTRATION, "avatar_form_aviary_success", "User have cropped avatar manually"),
    AVATAR_FORM_AVIARY_FAIL(REGISTRATION, "avatar_form_aviary_fail", "User have published avatar manually (errors in Aviary)"),
    AVATAR_FORM_PUBLISHED(REGISTRATION, "avatar_form_published", "User have published avatar manually"),
    AVATAR_FORM_LATER_CLICK(REGISTRATION, "avatar_form_later_click", "Click on Later on the avatar upload screen"),

    LOGIN_FORM_SUBMIT(REGISTRATION, "login_form_submit", "Login attempt"),
    LOGIN_FORM_SUBMIT_SUCCESS(REGISTRATION, "login_form_submit_success", "Successful login"),
    TERMS_POPUP_TOS_LINK_CLICK(REGISTRATION, "terms_popup_tos_link_click", "Click on TOS in popup"),
    TERMS_POPUP_PRIVACY_LINK_CLICK(REGISTRATION, "terms_popup_privacy_link_click", "Click on PP in popup"),
    TERMS_POPUP_ACCEPT_CLICK(REGISTRATION, "terms_popup_accept_click", "TOS&PP accepted"),

    /**
     * An action string alone is not unique across the enum: "upload_image_click" appears here
     * under FEED and again under OWN_PROFILE, so only category and action together identify an
     * event.
     */
    UPLOAD_IMAGE_CLICK(FEED, "upload_image_click", "Post attempt in feed"),
    PUBLISHED_POST(FEED, "published_post", "Post posted successfully in feed"),
    LIKED_POST(FEED, "liked_post", "Like in feed"),
    COMMENTED_POST(FEED, "commented_post", "Comment in feed"),
    OPEN_POST_CLICK(FEED, "open_post_click", "Open post in feed"),
    SCROLL_TO_THE_BOTTOM(FEED, "scroll_to_the_bottom", "End of feed (feed new posts download)"),
    REMOVED_OWN_COMMENT(FEED, "removed_own_comment", "Own comment deleted in feed"),
    REMOVED_FOREIGN_COMMENT(FEED, "removed_foreign_comment", "Other comment deleted in feed"),
    POST_COMPLAIN(FEED, "post_complain", "Complain - post from feed"),
    POST_COMMENT_COMPLAIN(FEED, "post_comment_complain", "Complain - comment from feed"),
    POST_SEEN(FEED, "post_seen", "Post seen"),

    /**
     * These four use the PUBLISH_PHOTO category for the kind of event, put the place of publishing
     * in the action, and leave the label null.
     */
    PUBLISH_PHOTO_PROFILE(PUBLISH_PHOTO, "profile", null),
    PUBLISH_PHOTO_FEED_AROUND(PUBLISH_PHOTO, "feed_around", null),
    PUBLISH_PHOTO_FEED_FRIENDS(PUBLISH_PHOTO, "feed_friends", null),
    PUBLISH_PHOTO_FEED_MY(PUBLISH_PHOTO, "feed_my", null),

    /**
     * Starts with a null action and label, so toString gives
     * GoogleAnalyticsEvent{mCategory='scroll10', mAction='null', mLabel='null'} unless setAction
     * or setLabel has filled them first.
     */
    FEED_SCROLL_10(SCROLL_10, null, null),

    /**
     * Each VIEW_FRIEND action is the name() of a ProfileViewSource constant, e.g.
     * ProfileViewSource.feed_my gives "feed_my", so renaming a constant of that enum changes the
     * action string here. All eight use the FEED category and a null label.
     */
    VIEW_FRIEND_NOTIFICATIONS(FEED, ProfileViewSource.notifications.name(), null),
    VIEW_FRIEND_FRIENDS(FEED, ProfileViewSource.friends.name(), null),
    VIEW_FRIEND_FEED_AROUND(FEED, ProfileViewSource.feed_around.name(), null),
    VIEW_FRIEND_FEED_AROUND_COMMENT(FEED, ProfileViewSource.feed_around_comment.name(), null),
    VIEW_FRIEND_FEED_FRIENDS(FEED, ProfileViewSource.feed_friends.name(), null),
    VIEW_FRIEND_FEED_FRIENDS_COMMENT(FEED, ProfileViewSource.feed_friends_comment.name(), null),
    VIEW_FRIEND_FEED_MY(FEED, ProfileViewSource.feed_my.name(), null),
    VIEW_FRIEND_FEED_MY_COMMENT(FEED, ProfileViewSource.feed_my_comment.name(), null),

    FORM_SUBMIT(SEARCH, "form_submit", "Search attempt"),
    CHANGED_AGE(SEARCH, "changed_age", "Search form age edited"),
    CHANGED_GENDER(SEARCH, "changed_gender", "Search form sex edited"),
    CHANGED_LOCATION(SEARCH, "changed_location", "Search form location edited"),
    OPEN_PROFILE(SEARCH, "open_profile", "Other profile view - avatar/name click from search"),
    ADVANCED_CLICK(SEARCH, "advanced_click", "Advanced search usage attempt"),

    /**
     * Many actions in this group repeat those under FEED, e.g. "liked_post" and
     * "scroll_to_the_bottom", and only the OWN_PROFILE category tells the two apart.
     */
    UPDATED_ADVANCED_PROFILE(OWN_PROFILE, "updated_advanced_profile", "Additional info edited"),
    OWN_PROFILE_SEND_GIFT_CLICK(OWN_PROFILE, "send_gift_click", "Gift to self"),
    OWN_PROFILE_UPLOAD_IMAGE_CLICK(OWN_PROFILE, "upload_image_click", "Post attempt in profile"),
    OWN_PROFILE_PUBLISHED_POST(OWN_PROFILE, "published_post", "Post posted successfully in profile"),
    OWN_PROFILE_LIKED_POST(OWN_PROFILE, "liked_post", "Like in own profile"),
    OWN_PROFILE_COMMENTED_POST(OWN_PROFILE, "commented_post", "Comment in own profile"),
    OWN_PROFILE_OPEN_POST_CLICK(OWN_PROFILE, "open_post_click", "Post view in own profile"),
    OWN_PROFILE_COMMENT_AUTHOR_CLICK(OWN_PROFILE, "comment_author_click", "Other profile view - avatar/name click from own profile"),
    OWN_PROFILE_SCROLL_TO_THE_BOTTOM(OWN_PROFILE, "scroll_to_the_bottom", "End of feed (feed new posts download)"),
    OWN_PROFILE_REMOVED_OWN_COMMENT(OWN_PROFILE, "removed_own_comment", "Own comment deleted"),
    OWN_PROFILE_REMOVED_FOREIGN_COMMENT(OWN_PROFILE, "removed_foreign_comment", "Other comment deleted"),

    OWN_PROFILE_MAIN_TAB_CLICK(OWN_PROFILE, "main_tab_click", "Basic info tab click"),
    OWN_PROFILE_PHOTOS_TAB_CLICK(OWN_PROFILE, "photos_tab_click", "Photos tab click"),
    OWN_PROFILE_FEED_TAB_CLICK(OWN_PROFILE, "feed_tab_click", "Feed tab click"),
    OWN_PROFILE_GIFTS_TAB_CLICK(OWN_PROFILE, "gifts_tab_click", "Gifts tab click"),
    OWN_PROFILE_SHARE_2_FACEBOOK(OWN_PROFILE, "share2fb_click", "Share2Fb click"),
    OWN_PROFILE_SHARE_2_FACEBOOK_SUCCESS(OWN_PROFILE, "share2fb_success", "Share2Fb success"),

    /**
     * Several of these actions also appear under OWN_PROFILE, such as "main_tab_click" and
     * "send_gift_click"; for each such pair the category is the only difference in the sent
     * strings.
     */
    PROFILE_SUBSCRIBED(PROFILE, "subscribed", "Subscribe"),
    PROFILE_UNSUBSCRIBED(PROFILE, "unsubscribed", "Unsubscribe"),
    PROFILE_COMPOSE_MESSAGE_CLICK(PROFILE, "compose_message_click", "Message attempt"),
    PROFILE_BLOCK_CLICK(PROFILE, "block_click", "User blocked"),
    PROFILE_MAIN_TAB_CLICK(PROFILE, "main_tab_click", "Basic info tab click"),
    PROFILE_PHOTOS_TAB_CLICK(PROFILE, "photos_tab_click", "Photos tab click"),
    PROFILE_FEED_TAB_CLICK(PROFILE, "feed_tab_click", "Feed tab click"),
    PROFILE_GIFTS_TAB_CLICK(PROFILE, "gifts_tab_click", "Gifts tab click"),
    PROFILE_ADVANCED_INFO_CLICK(PROFILE, "advanced_info_click", "Additional info viewed"),
    PROFILE_SCROLL_TO_THE_BOTTOM(PROFILE, "scroll_to_the_bottom", "End of feed (feed new posts download)"),
    PROFILE_LIKED_POST(PROFILE, "liked_post", "Like"),
    PROFILE_COMMENTED_POST(PROFILE, "commented_post", "Comment"),
    PROFILE_OPEN_POST_CLICK(PROFILE, "open_post_click", "Open post"),
    PROFILE_REMOVED_OWN_COMMENT(PROFILE, "removed_own_comment", "Own comment deleted"),
    PROFILE_SEND_GIFT_CLICK(PROFILE, "send_gift_click", "Gift from header"),
    PROFILE_SEND_GIFT_CLICK_FROM_GIFTS_TAB(PROFILE, "send_gift_click_from_gifts_tab", "Gift from Gifts tab"),

    /**
     * Like FEED_SCROLL_10, this constant and CHATS_SEND_MESSAGE, WISHES_POST_WISH,
     * WISHES_JOIN_WISH and NOTIFICATIONS_OPEN_PUSH each use a category no other constant uses,
     * with action and label null.
     */
    PROFILE_SUBSCRIBE_FRIEND(SUBSCRIBE_FRIEND, null, null),

    /**
     * The CHATS category string is "im", so these events carry "im" as their category, not a word
     * matching the constant name.
     */
    CHATS_TAB_CLICK(CHATS, "tab_click", "Dialogue opened in Messages"),
    CHATS_MESSAGE_SENT(CHATS, "message_sent", "Message sent from Dialogue"),
    CHATS_QUICK_CHAT_OPEN(CHATS, "quick_chat_open", "Dialogue opened in Quick chat"),
    CHATS_QUICK_CHAT_MESSAGE_SENT(CHATS, "quick_chat_message_sent", "Message sent from Quick chat"),
    CHATS_SEND_GIFT_CLICK(CHATS, "send_gift_click", "Gift from Dialogue"),
    CHATS_CREATED_FOLDER(CHATS, "created_folder", "Folder created"),
    CHATS_REMOVED_FOLDER(CHATS, "removed_folder", "Folder deleted"),
    CHATS_BLOCKED_USER(CHATS, "blocked_user", "User blocked"),

    CHATS_SEND_MESSAGE(SEND_MESSAGE, null, null),

    WISHES_TAB_CLICK(SIDEBAR, "wishes_tab_click", "Plans tab opened"),
    FRIENDS_TAB_CLICK(SIDEBAR, "friends_tab_click", "Friends tab opened"),
    MUTUAL_FRIENDS_CLICK(SIDEBAR, "mutual_friends_click", "Mutal friends tab opened"),
    FOLLOWINGS_CLICK(SIDEBAR, "followings_click", "Subscriptions tab opened"),
    FOLLOWERS_CLICK(SIDEBAR, "followers_click", "Subscribers tab opened"),
    NOTIFICATIONS_TAB_CLICK(SIDEBAR, "notifications_tab_click", "Events tab opened"),
    GUESTS_TAB_CLICK(SIDEBAR, "guests_tab_click", "Guests tab opened"),
    OTHER_NOTIFICATIONS_TAB_CLICK(SIDEBAR, "other_notifications_tab_click", "Other tab opened"),
    NOTIFICATION_POST_CLICK(SIDEBAR, "notification_post_click", "Post opened from Other tab"),
    NOTIFICATION_AUTHOR_CLICK(SIDEBAR, "notification_author_click", "Other profile view - avatar/name click from Guests"),
    FRIEND_CLICK(SIDEBAR, "friend_click", "Other profile view - avatar/name click from Friends"),

    PROFILE_PAGE_CREATE_CLICK(WISHES, "profile_page_create_click", "Plan attempt from profile"),
    SIDEBAR_CREATE_CLICK(WISHES, "sidebar_create_click", "Plan attempt from Plans"),
    CHOOSE_WISH_TYPE(WISHES, "choose_wish_type", "Plan type selected"),
    CHOOSE_WISH_EXPIRATION_TYPE(WISHES, "choose_wish_expiration_type", "Plan time selected manually"),
    SET_PIN_ON_MAP(WISHES, "set_pin_on_map", "Plan location selected manually"),
    CREATED_WISH(WISHES, "created_wish", "Plan successfully created"),
    REMOVED_WISH(WISHES, "removed_wish", "Plan deleted"),
    OPENED_FOREIGN_WISH(WISHES, "opened_foreign_wish", "Other plan opened"),
    REPLIED_FOREIGN_WISH(WISHES, "replied_foreign_wish", "Other plan responded"),
    TODAY_FILTER_CLICK(WISHES, "today_filter_click", "Today tab click"),
    TOMORROW_FILTER_CLICK(WISHES, "tomorrow_filter_click", "Tomorrow tab click"),
    WEEK_FILTER_CLICK(WISHES, "week_filter_click", "This Week tab click"),

    WISHES_POST_WISH(POST_WISH, null, null),
    WISHES_JOIN_WISH(JOIN_WISH, null, null),

    /**
     * PREMIUM has this single constant, so "premium" with "choose_plan" is the only pair under
     * that category.
     */
    CHOOSE_PLAN(PREMIUM, "choose_plan", "Subscription type chosen"),

    GIFTS_PAGE_OPENED(GIFTS, "page_opened", "Gifts screen opened"),
    GIFTS_CATEGORY_CHANGE(GIFTS, "category_change", "Gifts category chosen"),
    GIFT_CLICK(GIFTS, "gift_click", "Gift chosen"),
    GIFT_SENT_VIA_PAYMENT(GIFTS, "gift_sent_via_payment", "Gift purchased"),
    GIFT_SENT(GIFTS, "gift_sent", "Gift purchased for credits"),

    /**
     * This constant has the same action and label as GIFT_SENT above; only the category, "buyGift"
     * versus "gifts", tells the two apart.
     */
    GIFTS_BUY_GIFT(BUY_GIFT, "gift_sent", "Gift purchased for credits"),

    /**
     * "page_opened" is also the action of GIFTS_PAGE_OPENED, so the "coins" category is what
     * separates the two screen-open events.
     */
    COINS_PAGE_OPENED(COINS, "page_opened", "Credits screen opened"),
    COINS_CHOOSE_PACK(COINS, "choose_pack", "Credits pack chosen"),

    /**
     * The e-commerce constants use camelCase actions and null labels, pairing credit and premium
     * at each of the detail, add and purchase steps.
     */
    ECOMMERCE_EVENT_CREDIT_DETAIL(ECOMMERCE_EVENT, "creditDetail", null),
    ECOMMERCE_EVENT_PREMIUM_DETAIL(ECOMMERCE_EVENT, "premiumDetail", null),
    ECOMMERCE_EVENT_CREDIT_ADD(ECOMMERCE_EVENT, "creditAdd", null),
    ECOMMERCE_EVENT_PREMIUM_ADD(ECOMMERCE_EVENT, "premiumAdd", null),
    ECOMMERCE_EVENT_CREDIT_PURCHASE(ECOMMERCE_EVENT, "creditPurchase", null),
    ECOMMERCE_EVENT_PREMIUM_PURCHASE(ECOMMERCE_EVENT, "premiumPurchase", null),

    SETTINGS_BASE_PROFILE_UPDATE(SETTINGS, "base_profile_update", "Base settings changed"),
    SETTINGS_PASSWORD_UPDATE(SETTINGS, "password_update", "Password changed"),
    SETTINGS_NOTIFICATION_UPDATE(SETTINGS, "notification_update", "Notification settings changed"),
    SETTINGS_PRIVACY_UPDATE(SETTINGS, "privacy_update", "Privacy settings changed"),

    PUSH_MESSAGE_CLICK(PUSH, "push_message_click", "Push message click"),
    PUSH_FOLLOWER_CLICK(PUSH, "push_follower_click", "Push follower click"),
    PUSH_LIKE_COMMENT_CLICK(PUSH, "push_like_comment_click", "Push like comment click"),
    PUSH_GUEST_CLICK(PUSH, "push_guest_click", "Push guest click"),
    PUSH_NOTIFY_CLICK(PUSH, "push_notify_click", "Push notify click"),

    /**
     * Some action strings here differ from their constant names, e.g. CONTEST_MENU_BANNER_CLICK
     * sends "infoblock_menu_click" and CONTEST_PROMO_SHOW sends "banner_show", so trace an event
     * by its string, not by its constant name.
     */
    CONTEST_MENU_BANNER_CLICK(CONTEST, "infoblock_menu_click", "Infoblock menu click"),
    CONTEST_POPUP_CLOSE_CLICK(CONTEST, "contest_popup_close_click", "Action popup close click"),
    CONTEST_POPUP_OPEN_CLICK(CONTEST, "contest_popup_open_click", "Contest action popup open click"),
    CONTEST_PROMO_SHOW(CONTEST, "banner_show", "Banner show"),
    CONTEST_PROMO_CLOSE_CLICK(CONTEST, "banner_close_click", "close click"),
    CONTEST_PROMO_OPEN_CLICK(CONTEST, "banner_open_click", "Banner open click"),
    CONTEST_NOTIFICATION_CLICK(CONTEST, "notification_click", "notification click"),


    REMOVED_PROFILE(USER, "removed_profile", "Profile deleted"),
    RESTORED_PROFILE(USER, "restored_profile", "Profile restored"),
    REQUESTED_PASSWORD_RESTORE(USER, "requested_password_restore", "Password recovery attempt"),

    INIT_REPORT(SUPPORT, "init_report", "Support request attempt"),

    NOTIFICATIONS_OPEN_PUSH(OPEN_PUSH, null, null);


    /**
     * The category is set only by the constructor and has no setter; action and label start from
     * the declaration and can later be replaced by setAction and setLabel.
     */
    private String mCategory;
    private String mAction;
    private String mLabel;

    /**
     * Stores the three arguments as given, nulls included. An enum constructor runs once per
     * constant when the enum class is initialized, so these values are the starting state that all
     * callers share.
     */
    GoogleAnalyticsEvent(String category, String action, String label) {
        mCategory = category;
        mAction = action;
        mLabel = label;
    }

    public String getCategory() {
        return mCategory;
    }

    /**
     * Returns null for constants declared with a null action, or whatever setAction last stored.
     */
    public String getAction() {
        return mAction;
    }

    /**
     * Replaces the action on the shared constant, so every later getAction and toString call from
     * anywhere sees the new value; nothing in this enum restores the declared value.
     */
    public void setAction(String action) {
        mAction = action;
    }

    /**
     * Returns null for constants declared with a null label, e.g. PUBLISH_PHOTO_PROFILE, unless
     * setLabel has stored one.
     */
    public String getLabel() {
        return mLabel;
    }

    /**
     * Follows the same rule as setAction: the new label stays on the shared constant for all later
     * readers until it is set again.
     */
    public void setLabel(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        // Wraps each field in single quotes even when it is null; e.g. LIKED_POST gives
        // GoogleAnalyticsEvent{mCategory='feed', mAction='liked_post', mLabel='Like in feed'}, not
        // the constant name that an enum's default toString returns.
        return "GoogleAnalyticsEvent{" +
                "mCategory='" + mCategory + '\'' +
                ", mAction='" + mAction + '\'' +
                ", mLabel='" + mLabel + '\'' +
                '}';
    }
}
