/*
 * Holds the display names of the app's screens as string constants, one per screen, and every
 * value ends in " Screen". The interface has no methods, so it is used only by reading these
 * fields.
 */
package gs.kama.myfriends.app.analytics.google;

/**
 * Interface fields are implicitly public, static and final, and compile-time String constants like
 * these are copied into the code that reads them, so a changed value takes effect only where that
 * code is recompiled.
 */
public interface GoogleAnalyticsScreenView {

    /**
     * Names and values do not always match: START_SCREEN_NAME is "Welcome Screen" and
     * MORESOCIALNETWORKS_SCREEN_NAME is "More social networks Screen"; what callers get is the
     * value.
     */
    String LOGIN_SCREEN_NAME = "Login Screen";
    String REGISTER_SCREEN_NAME = "Register Screen";
    String START_SCREEN_NAME = "Welcome Screen";
    String MORESOCIALNETWORKS_SCREEN_NAME = "More social networks Screen";
    String ADDFRIEND_SCREEN_NAME = "Add friend Screen";
    String PERSONALINFO_SCREEN_NAME = "Enter personal info Screen";
    String SELECTCITY_SCREEN_NAME = "Select city Screen";
    String CONFIRMREGISTRATION_SCREEN_NAME = "Registration confirmation Screen";
    String RESTOREPASSWORD_SCREEN_NAME = "Recover password Screen";
    String AVIARY_SCREEN_NAME = "Aviary Screen";
    String CAMERA_SCREEN_NAME = "Camera Screen";
    String FEED_SCREEN_NAME = "Feed Screen";
    String WISHES_SCREEN_NAME = "Wishes Screen";
    String FRIENDS_SCREEN_NAME = "Friends Screen";

    /**
     * No two constants share a value, so each screen name identifies exactly one constant.
     */
    String DIALOGUES_SCREEN_NAME = "Dialogues Screen";
    String GIFTFEED_SCREEN_NAME = "Gift feed Screen";
    String GALLERY_SCREEN_NAME = "User gallery Screen";
    String NOTIFICATIONS_SCREEN_NAME = "Notification Screen";
    String SEARCH_SCREEN_NAME = "Search Screen";

    /**
     * A settings screen's value does not always contain the word settings, e.g.
     * SETTINGSSUPPORT_SCREEN_NAME is "Support Screen", so search for the value, not the name
     * prefix, when looking for a screen.
     */
    String SETTINGS_SCREEN_NAME = "Settings Screen";
    String PROFILE_SCREEN_NAME = "Profile Screen";
    String CHAT_SCREEN_NAME = "Chat Screen";
    String POST_SCREEN_NAME = "Post Screen";
    String POSTEDIT_SCREEN_NAME = "Post edit Screen";
    String TAGFEED_SCREEN_NAME = "Tag Feed Screen";
    String PROFILEFEED_SCREEN_NAME = "Profile Feed Screen";
    String PHOTOVIEWER_SCREEN_NAME = "Photos viewer Screen";
    String PROFILEABOUTSELF_SCREEN_NAME = "Profile about self Screen";
    String PROFILEEDITOPTION_SCREEN_NAME = "Profile edit options Screen";
    String GALLERYALBUMS_SCREEN_NAME = "User albums Screen";
    String ALBUMPHOTOS_SCREEN_NAME = "Album Photos Screen";
    String ADDPHOTO_SCREEN_NAME = "Add photo Screen";
    String SETTINGSGENERAL_SCREEN_NAME = "General settings Screen";
    String SETTINGSACCOUNT_SCREEN_NAME = "Account settings Screen";
    String SETTINGSHELP_SCREEN_NAME = "Help settings Screen";
    String SETTINGSSUPPORT_SCREEN_NAME = "Support Screen";
    String SETTINGSFAQ_SCREEN_NAME = "FAQ settings Screen";
    String SETTINGSPRIVATE_SCREEN_NAME = "Private settings Screen";
    String SETTINGSCHANGEPASSWORD_SCREEN_NAME = "Settings change password Screen";
    String SETTINGSNICKNAME_SCREEN_NAME = "Settings nickname Screen";
    String SETTINGSNOTIFICATIONS_SCREEN_NAME = "Notification settings Screen";
    String SETTINGSVERIFYCONTACT_SCREEN_NAME = "Settings verify contact Screen";
    String CHOOSEPROBLEM_SCREEN_NAME = "Problem selection Screen";
    String SETTINGSCHANGELANGUAGE_SCREEN_NAME = "Settings change language Screen";
    String SETTINGSDELETEACCOUNT_SCREEN_NAME = "Delete account Screen";
    String DIALOGUESSEARCH_SCREEN_NAME = "Dialogues search Screen";
    String CREATEWISH_SCREEN_NAME = "Create wish Screen";
    String VIEWWISH_SCREEN_NAME = "View wish Screen";
    String SEARCHADVANCEDOPTIONS_SCREEN_NAME = "Select advanced search option Screen";
    String SEARCHFRIENDS_SCREEN_NAME = "Search friends Screen";
    String FEEDSEARCH_SCREEN_NAME = "Feed search Screen";
    String SEARCHFILTER_SCREEN_NAME = "Search filter Screen";

    String PHOTOCROP_SCREEN_NAME = "Crop photo Screen";
    String GIFTCATEGORIES_SCREEN_NAME = "Gift categories Screen";
    String SENDGIFT_SCREEN_NAME = "Send gift Screen";
    String GIFTLIST_SCREEN_NAME = "Gift list Screen";
    String CHATPHOTOS_SCREEN_NAME = "Chat Photos Screen";
    String PURCHASEPACKS_SCREEN_NAME = "Purchase packs Screen";
    String PURCHASEPREMIUM_SCREEN_NAME = "Purchase premium Screen";
    String ACCOUNTSTATE_SCREEN_NAME = "Account state Screen";

    /**
     * The contest screens have their own names, "Contest promo Screen" and "Contest popup Screen",
     * separate from the other screen names above.
     */
    String CONTEST_PROMO_SCREEN_NAME = "Contest promo Screen";
    String CONTEST_POPUP_SCREEN_NAME = "Contest popup Screen";
}
