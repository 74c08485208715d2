/*
 * Collects dotted text keys, mostly prefixed with a dollar sign, in nested interfaces grouped by
 * screen or feature, so callers can name a key by constant instead of repeating the literal. Every
 * member is an implicitly public static final String holding a compile-time constant, so the
 * compiler copies its value into each class that reads it; after editing a value, recompile those
 * readers or they keep the old key. There are no methods and no mutable state, and nothing here
 * checks that a key exists in any translation data. Several constants in different groups hold the
 * same value, so editing one leaves the others pointing at the old key.
 */
package gs.kama.myfriends.app.locale;

/**
 * Serves only as a namespace, since it declares no methods and no fields of its own; a key is
 * reached as LocalizationKeys.Group.NAME or by importing the nested interface.
 */
public interface LocalizationKeys {

    /**
     * Nested interfaces declared inside an interface are implicitly public and static, so any
     * group can be imported on its own. INSUFFICIENT_MONEY holds the same value as
     * Gift.NOT_ENOUGHT_COINS, so both names resolve to one key.
     */
    interface Common {
        String INSUFFICIENT_MONEY = "$insufficientMoneyError";
        String NEXT = "$controls.next";
        String BACK = "$controls.back";
        /**
         * Same value as Control.CANCEL, so either constant can be used for the cancel label.
         */
        String CANCEL = "$controls.cancel";
        String LATER = "$controls.later";
        String GIVE_ANONYMOUS = "$common.buttonGiveAnonymous";
        String PLEASE_WAIT = "$common.pleaseWait";
        String COMMON_BUTTON_SEND = "$common.buttonSend";
        String PHOTO_TOO_SMALL = "$tooSmallImageSelected";
        String SEARCH_BY_NAME = "$common.searchByName";
        String LOADING_DATA = "$popup.loadingData";
        String DONE = "$controls.done";
    }

    /**
     * Labels for generic buttons and input placeholders.
     */
    interface Control {
        String CONFIRM = "$controls.confirm";
        String SEND = "$controls.send";
        String CANCEL = "$controls.cancel";
        String ACTIVATE = "$controls.activate";
        String OK = "$controls.ok";
        String ENTER_EMAIL = "$controls.enterEmailPlaceholder";
        /**
         * Despite the constant name, the value comes from the internalError.login section rather
         * than the controls section its neighbours use, so a caller gets whatever text that login
         * error key holds.
         */
        String ENTER_NICKNAME = "$internalError.login.validEmailOrPhoneRequired";
    }

    /**
     * Entries of the main navigation menu; the values all sit in the menu section.
     */
    interface MainMenu {
        String SEARCH = "$menu.search";
        String FEED = "$menu.feed";
        String FRIENDS = "$menu.friends";
        /**
         * CHATS and MESSAGE hold the same value, so the chats entry and the messages entry show
         * the same text.
         */
        String CHATS = "$menu.messages";
        String MESSAGE = "$menu.messages";
        String PROFILE = "$menu.profile";
        String WISHES = "$menu.wishes";
        String NOTIFICATIONS = "$menu.notifications";
        String PREMIUM = "$menu.premium";
        String SETTINGS = "$menu.settings";
        String SING_OUT = "$menu.singOut";
    }

    /**
     * Keys for the password recovery and reset screens.
     */
    interface Auth {
        String RECOVERY_PASSWORD_HEADER = "$password.recovery.header";
        String RECOVERY_PASSWORD_DESCRIPTION = "$password.recovery.description";
        /**
         * Same value as Settings.PASSWORD_NEW, taken from the settings page section, while the
         * description below comes from the registration error section.
         */
        String ENTER_NEW_PASSWORD_HEADER = "$pageSettingsGeneral.placeholderNewPassword";
        String ENTER_NEW_PASSWORD_DESCRIPTION = "$registrationError.newPassword.invalidFieldValue";
        String LOGIN_NOT_FOUND = "$authError.login.notFound";
    }

    /**
     * Keys for the registration flow: photo choice, rules consent and confirmation code entry.
     */
    interface Registration {
        String CHANGE_PHOTO = "$profile.changePicture";
        String CHOOSE_PHOTO = "$profile.choosePhoto";
        String CONFIRM_RULES = "$registrationForm.confirmTheRules";
        String RESEND_CONFIRM_CODE_LINK = "$registrationForm.resendConfirmationCodeLink";
        /**
         * Paired with the next key, one for a code sent by email and one for a code sent by phone,
         * so the caller picks between them by the channel it used.
         */
        String CONFIRM_CODE_SENT_EMAIL = "$registrationForm.confirmationCodeSentEmail";
        String CONFIRM_CODE_SENT_PHONE = "$registrationForm.confirmationCodeSentPhone";
        String ENTER_CODE = "$registrationForm.enterTheCode";
        String CHANGE_EMAIL = "$registrationForm.changeEmail";
        String CHANGE_PHONE = "$registrationForm.changePhone";
        /**
         * Holds the same value as RESEND_CONFIRM_CODE_LINK, so both constants show the same text.
         */
        String EMAIL_CONFIRM_RESENT = "$registrationForm.resendConfirmationCodeLink";
    }

    /**
     * Labels for actions offered on a profile.
     */
    interface Menu {
        String ADD_PHOTO = "$profile.makePhoto";
        String WRITE_MESSAGE = "$profileHeader.buttonWrite";
        String CREATE_WISH = "$wish.buttonCreate";
        /**
         * Same value as Chats.CHATS_GIVE_GIFT.
         */
        String PRESENT_GIFT = "$profileHeader.buttonGiveTheGift";
        String UNSUBSCRIBE = "$profileHeader.buttonUnsubscribe";
    }

    /**
     * Keys for the search screen and its empty result state.
     */
    interface Search {

        String NEAR_ME = "$peLocation.nearMe";
        /**
         * NOT_FOUND_TEXT and NOT_FOUND_TITLE here hold the same values as the SEARCH_USER_ and
         * SEARCH_TAGS_ not found pairs in Feed, so all three empty states show the same words.
         */
        String NOT_FOUND_TEXT = "$searchResults.notFoundText";
        String NOT_FOUND_TITLE = "$searchResults.notFoundHeader";
    }

    /**
     * Keys for wish creation, joining, expiry choice and removal.
     */
    interface Wish {

        String JOINED_CONFIRM_HEADER = "$wishes.wishJoinedConfirmation.header";
        String JOINED_CONFIRM_TEXT = "$wishes.wishJoinedConfirmation.text";
        /**
         * Drawn from the notifications section though it is grouped with the wish keys.
         */
        String NOTIFICATIONS_WISH_JOINED = "$notifications.wishJoined";
        String NEW_WISH = "$wishes.newWishTitle";
        String NOT_FOUND_TEXT = "$wishes.notFoundText";
        String NOT_FOUND_TITLE = "$wishes.notFoundTitle";
        String CHOICE_TIME = "$newWishForm.wishExpirationPlaceholder";
        String WISH_REMOVED = "$wish.removed";
        String WISH_CREATE_CONFIRM = "$newWish.wishCreatedConfirmation";
        String ALL_WISHES = "wishes.expirationFilterAll";
        String WISH_DELETE = "$wish.delete.message";
    }

    /**
     * Result messages for complaints and for banning and unbanning a user, each success paired
     * with a failure key.
     */
    interface Complain {

        String ACCEPTED = "$complaint.accepted";
        String COMPLAIN_FAILED = "$complaint.failed";
        String USER_BANNED = "$complaint.userBanned";
        String SPECIFY_REASON = "$complain.specifyTheReason";
        String USER_BAN_FAILED = "$complaint.userBanFailed";
        String USER_UNBANNED = "$complaint.userUnbanned";
        String USER_UNBAN_FAILED = "$complaint.userUnbanFailed";
    }

    /**
     * Keys for the chat list, folders, messages and photo or animation attachments.
     */
    interface Chats {

        /**
         * MAX_PHOTO_FILE_SIZE covers a file that is too large, while MAX_PHOTO_COUNT further down
         * covers too many photo messages, so the two limits report through different keys.
         */
        String MAX_PHOTO_FILE_SIZE = "$photoInvalidSize.fileTooLarge";
        String CHATS_ALL = "$chats.controlsAll";
        String CHATS_COMPLAIN = "$chat.complain";
        String MESSAGE_DELETE_QUESTION = "$chat.confirmDeleteMessage";
        String CHATS_ITEM_UNKNOWN = "$chat.canSeeMessageOnSite";
        String CHATS_MOVED_TO_FOLDER = "$chats.movedToFolder";
        String CHATS_REMOVE_FROM_FOLDER = "$chats.removedFromFolder";
        String CHATS_PROFILE = "$chat.profile";
        /**
         * The in and out pairs for photos and animations let the caller pick a key by whether the
         * message was received or sent.
         */
        String CHATS_PHOTO_IN = "$chats.photoIn";
        String CHATS_PHOTO_OUT = "$chats.photoOut";
        String CHATS_GIVE_GIFT = "$profileHeader.buttonGiveTheGift";
        String CHATS_GIF_IN = "$chats.gifIn";
        String CHATS_GIF_OUT = "$chats.gifOut";
        String CHATS_PHOTOS_DELETED = "$chats.photosDeleted";
        /**
         * CHATS_DELETE and CHAT_DELETE below hold the same value, so both report removed dialogs
         * with one text.
         */
        String CHATS_DELETE = "$chats.removedDialogs";
        String CHATS_FAVORITES = "$chats.favoritesFolder";
        String CHATS_IGNORE = "$chats.ignoreFolder";
        String CHATS_DO_NOT_MARK = "$folders.doNotMarkDropDownOption";
        String CHATS_MOVE_TO_FOLDER = "$chats.moveToFolderChat";
        String CHAT_DELETE = "$chats.removedDialogs";
        String CHATS_MARKED_AS_SEEN = "$chats.markedAsSeen";
        String GIPHY_SEARCH_HINT = "$chat.placeholder.searchGifs.Giphy";
        String CHATS_MOVE_TO_IGNORED = "$chats.movedToIgnored";
        String CHATS_MOVE_TO_FAVORITES = "$chats.movedToFavourites";
        String NOT_FOUND_TEXT = "$pageChat.notFoundText";
        String NOT_FOUND_TITLE = "$pageChat.notFoundHeader";
        String MAX_PHOTO_COUNT = "$chats.photoMessagesLimitExceeded";
        String CHATS_PHOTO_FROM = "$chats.photoFrom";
        String PHOTOS_SELECTED_FROM = "$chats.photosSelectedFrom";
        String SEARCH_NOT_FOUND_TEXT = "$pageChat.search.notFoundText";
        String SEARCH_NOT_FOUND_TITLE = "$pageChat.search.notFoundHeader";
        String RESPOND = "$chat.respond";
    }

    /**
     * Keys for choosing, setting and opening an avatar and for its moderation state.
     */
    interface Avatar {
        String AVATAR = "$activityForm.checkAvatarPhoto";
        String AVATAR_SENT_TO_MODERATION = "$feed.avatarSet";
        String AVATAR_SET = "$profile.avatarSet";
        String CHOOSE_FROM_PERSONAL = "$profile.chooseFromPersonal";
        /**
         * Taken from the helpers section, not the profile section used by most neighbours.
         */
        String EMPTY_AVATAR = "$helpers.textWishAvatarModeration";
        String OPEN = "$profile.openAvatar";
    }

    /**
     * Keys for profile display: about, photos, blocking, gender, city, distance, follow state and
     * deletion.
     */
    interface Profile {

        String ABOUT = "$pageProfile.headerAboutYourself";
        String TEXT_NULL = "$profileInfo.textNull";
        String PHOTOS = "$pageProfile.headerPhotos";
        String BUTTON_BLOCK = "$profileHeader.buttonBlock";
        String BUTTON_COMPLAIN = "$profileHeader.buttonToComplain";
        /**
         * PROFILE_BLOCKED_HEADER, PROFILE_BLOCKED_REASON, PROFILE_BLOCKED_DATE and
         * USER_BLOCKED_TEXT come from the PageUserBlocked section, while USER_BLOCKED_HEADER comes
         * from PageProfileBlocked.
         */
        String PROFILE_BLOCKED_HEADER = "$PageUserBlocked.name";
        /**
         * The value ends in a dot, unlike the full keys around it, so any complete key built from
         * it needs a further segment joined after it.
         */
        String PROFILE_BLOCKED_REASON = "$PageUserBlocked.textReason.";
        String PROFILE_BLOCKED_DATE = "$PageUserBlocked.cancelDate";
        String USER_UNAVAILABLE = "$pageProfile.userUnavailable";
        String MALE = "$profileFields.gender.male";
        String FEMALE = "$profileFields.gender.female";
        String CITY = "$profileFields.city";
        String COPY_LINK = "$profileHeader.copyLink";
        String COPIED_LINK = "$share.copied.to.clipboard";
        String BUTTON_UNLOCK = "$profileHeader.buttonUnlock";
        String VALUE_NULL = "$pageProfileEdit.valueNull";
        String USER_BLOCKED_HEADER = "$PageProfileBlocked.name";
        String USER_BLOCKED_TEXT = "$PageUserBlocked.text";
        /**
         * NEAR_YOU, DISTANCE and DISTANCE_LESS_1KM give three distance wordings, and the caller
         * chooses one by how far away the other user is.
         */
        String NEAR_YOU = "$profileHeader.nearYouMessage";
        String DISTANCE = "$profileHeader.textDistance";
        String DISTANCE_LESS_1KM = "$profileHeader.lessThanOneKmMessageFromYouMessage";
        String FOLLOWED = "$profile.user.followed";
        String UNFOLLOWED = "$profile.user.unfollowed";
        String GIFTS = "$profile.gifts";
        String DETAILS_SHOW = "$profile.showAdvancedProfile";
        String DETAILS_COLLAPSE = "$profile.hideAdvancedProfile";
        String NICKNAME_BUSY = "$profileError.nickname.belongsToOtherUser";
        /**
         * Only the plural0 form of this count is declared, so a caller needing other plural forms
         * has no constant for them here.
         */
        String NUMBER_OF_YEARS = "$profileHeader.numberOfYears.plural0";
        String DELETED = "$Page410.textUserDeleted";

    }

    /**
     * Keys for the albums screen, its empty state and moving photos into or out of the personal
     * area.
     */
    interface Album {

        String HEADER = "$pageAlbums.headerAlbums";
        String NOT_FOUND_TEXT = "$pageAlbumn.notFoundText";
        String NOT_FOUND_TITLE = "$pageAlbumn.notFoundHeader";
        String PHOTO_MOVED_TO_PERSONAL = "$photo.putToPrivate.msg";
        String PHOTO_MOVED_FROM_PERSONAL = "$photo.removeFromPrivate.msg";
        String PHOTO_INVALID_SIZE = "$photoInvalidSize.image.minSize";
        String HEADER_ALL_PHOTOS = "$pageAlbums.headerAllPhotos";
    }

    /**
     * Keys for the notifications list and its empty and all read states.
     */
    interface Notification {

        String NOT_FOUND_TEXT = "$notifications.notFoundText";
        String NOT_FOUND_TITLE = "$notifications.notFoundTitle";
        String ALL_READ = "$notifications.allRead";
        String AVATAR_DECLINED = "$notifications.avatarDeclined";
        /**
         * Comes from the userName section, not the notifications section.
         */
        String PROFILE_DELETED = "$userName.deleted";

    }

    /**
     * Premium feature texts, several of them grouped as a description, a title and an activation
     * button for the same feature.
     */
    interface PremiumAccount {

        String ADVANCED_SEARCH = "$premiumAdvantages.advancedSearch.desc";
        String ADVANCED_SEARCH_TITLE = "$permission.advancedSearch";
        String PROFILE_ALLOCATION = "$premiumAdvantages.profileAllocation.desc";
        String INVISIBLE_MODE_SELF = "$premiumAdvantages.invisibleMode.desc";
        /**
         * INVISIBLE_MODE_SELF and INVISIBLE_MODE_OTHER give separate wordings, so a caller can
         * tell apart its own hidden mode from another user's.
         */
        String INVISIBLE_MODE_OTHER = "$notifications.hiddenUser";
        String INVISIBLE_MODE_TITLE = "$permission.hiddenUser";
        String ADVANCED_CONTACT_LIMIT = "$premiumAdvantages.advancedContactsLimit.desc";
        String ADVANCED_CONTACT_LIMIT_TITLE = "$permission.contactsLimit";
        String ADVANCED_CONTACT_LIMIT_ACTIVATE = "$controls.permission.limit";
        String ONLINE_STATUS_MANAGEMENT = "$premiumAdvantages.onlineStatusManagement.desc";
        String ONLINE_STATUS_MANAGEMENT_TITLE = "$permission.hiddenStatus";
        String ONLINE_STATUS_MANAGEMENT_ACTIVATE = "$controls.permission.hideStatus";
        String PREMIUM_GIFTS_ACCESS = "$premiumAdvantages.premiumGiftsAccess.desc";
        String BECOME_INVISIBLE = "$controls.permission.becomeInvisible";
        String TITLE = "$premium.buyPopupTitle";
        String TITLE_SECOND_LINE = "$premium.buyPopupTitleSecondLine";
    }

    /**
     * Keys for the feed tabs, posts, comments, subscriptions and user or tag search.
     */
    interface Feed {

        String NOT_FOUND_TEXT = "$pageFeed.notFoundText";
        String NOT_FOUND_TITLE = "$pageFeed.notFoundHeader";
        String DELETED = "$feed.postDeleted";
        String FEED_FRIENDS = "$feed.friends";
        String FEED_TAGS = "$feed.searchTags";
        String FEED_PROFILE = "$profileFeed.headerFeed";
        String FEED_RECOMMENDED = "$feed.interesting";
        String POST_HASBEENSHARED_SUCCESSFULLY = "$msg.postHasBeenSharedSuccessfully";
        String COMMENTS = "$activity.comments";
        String COMMENTS_COUNT = "$activity.commentsTotal";
        String COMMENT_HINT = "$comments.textPlaceholderComment";
        String POST_CREATED = "$postForm.newPostCreated";
        /**
         * POST_SUBS and POST_UNSUBS are the menu labels, while the two _MSG keys after them are
         * the confirmations shown once the action is done.
         */
        String POST_SUBS = "$activity.menuSubscribedOn";
        String POST_UNSUBS = "$activity.menuSubscribedOff";
        String POST_SUBS_MSG = "$post.subs.msg";
        String POST_UNSUBS_MSG = "$post.unsubs.msg";
        String POST_UNAVAILABLE = "$feed.postUnavailable";
        String FEED_NICKNAME = "$feed.searchUsers";
        String SEARCH_USER_HOLDER = "$feed.searchUsersPlaceholder";
        String SEARCH_USER_NOT_FOUND_TITLE = "$searchResults.notFoundHeader";
        String SEARCH_USER_NOT_FOUND_TEXT = "$searchResults.notFoundText";
        String SEARCH_TAGS_HOLDER = "$feed.searchTagsPlaceholder";
        String SEARCH_TAGS_NOT_FOUND_TITLE = "$searchResults.notFoundHeader";
        String SEARCH_TAGS_NOT_FOUND_TEXT = "$searchResults.notFoundText";
    }

    /**
     * Keys for viewing and sending gifts, anonymous giving and the coin balance.
     */
    interface Gift {

        String GIFT = "$profile.gift";
        String MAKE_ANONYMOUS = "$giftElement.buttonAnonymous";
        String ANONYMOUS_CONFIRM = "$giftElement.confirmAnonymous";
        String ANONYMOUS = "$userName.anonymous";
        String SEND = "$sendGiftPopup.sendButton";
        String COINS = "$sendGiftPopup.coinsOnYourAccount";
        String NOT_FOUND_TITLE = "$emptySidebar.headerNoGifts";
        String NOT_FOUND_TEXT = "$gifts.textNoGifts";
        /**
         * Same value as Common.INSUFFICIENT_MONEY.
         */
        String NOT_ENOUGHT_COINS = "$insufficientMoneyError";
        String WHOM = "$sendGiftPopup.whom";
        String DESC_PLACEHOLDER = "$sendGiftPopup.giftMessagePlaceholder";
        String HAS_BEEN_SENT = "$sendGiftPopup.yourGiftHasBeenSent";
    }

    /**
     * Keys for premium activation results and balance top ups.
     */
    interface Purchase {
        String PREMIUM_ACCOUNT = "$premium.subscriptionTitle";
        String PREMIUM_ACTIVATE = "$premium.activate";
        String PREMIUM_NO_ACTIVATE = "$premium.no.activate";
        String PREMIUM_ACTIVATED = "$purchase.premiumAccountSuccessfullyActivated";
        String PREMIUM_ACTIVATED_BEFORE = "$premium.activated.before";
        String BALANCE_RECHARGE = "$premium.goldPacks";

    }

    /**
     * Keys for the settings screens: password, phone and email confirmation, support links,
     * section headers and pin code.
     */
    interface Settings {

        /**
         * Same value as Auth.ENTER_NEW_PASSWORD_HEADER.
         */
        String PASSWORD_NEW = "$pageSettingsGeneral.placeholderNewPassword";
        String PASSWORD_REPEAT = "$pageSettingsGeneral.labelRepeatPassword";
        String NICKNAME_CONFIRMED = "$pageSettingsGeneral.nicknameConfirmed";
        String PHONE_NOT_CONFIRMED = "$pageSettingsGeneral.textPhoneNotConfirmed";
        String PHONE_CONFIRMED = "$pageSettingsGeneral.textPhoneConfirmed";
        String REMOVE_LABEL_REASON = "$pageSettingsGeneral.labelRemoveReason";
        String CHANGE_PHONE = "$pageSettingsGeneral.changePhone";
        String SENT_CONFIRMATION = "$pageSettingsGeneral.textSentConfirmation";
        String ADD_PHONE = "$settings.notConfirmed";
        String PLACEHOLDER_PHONE = "$pageSettingsGeneral.placeholderPhone";
        String CHANGE_EMAIL = "$pageSettingsGeneral.changeEmail";
        String MAILBOX_NOT_CONFIRMED = "$pageSettingsGeneral.textMailboxNotConfirmed";
        String MAILBOX_CONFIRMED = "$pageSettings.alertEmailChangeConfirmed";
        String PASSWORD_CHANGED = "$pageSettingsGeneral.textPasswordChanged";
        String ADD_EMAIL = "$pagesettingsgeneral.addemail";
        String SUPPORT = "$pageSettingsGeneral.headerSupport";
        String HELP = "$settingsPage.linkHelp";
        String FAQ = "$settingsPage.linkFAQ";
        String TOS = "$pageSettingsGeneral.headerTos";
        String CONFIDENTIAL = "$pageSettingsGeneral.headerConf";
        String ACCOUNT = "$pageSettingsGeneral.headerAccount";
        String NOTIFICATIONS = "$pageSettingsGeneral.headerNotify";
        String SAVED_SUCCESSFULLY = "$pageSettingsGeneral.textSavedSuccessfully";
        String GENERAL = "$pageSettingsGeneral.headerGeneralSettings";
        String GENERAL_DESC = "$pageSettingsGeneral.labelPersonalDataDesc";
        String ACCOUNT_DESC = "$pageSettingsGeneral.labelPersonalAccDesc";
        String PRIVACY = "$pageSettingsGeneral.headerPrivate";
        String RECOVER_PASSWORD_TITLE = "$recoverPassword.header";
        String RECOVER_PASSWORD_LOGIN = "$recoverPassword.confirm";
        String RECOVER_PASSWORD_EMAIL_PHONE = "$recoverPassword.confirmEmailAndPhone";
        /**
         * The pin code keys cover its title, set and reset messages, the enter and confirm
         * prompts, and the invalid code error.
         */
        String PIN_CODE = "$pageSettings.titlePinCode";
        String PIN_CODE_SET = "$pageSettings.pinCodeSet";
        String PIN_CODE_RESET = "$pageSettings.pinCodeReset";
        String ENTER_PIN_CODE = "$pageSettings.enterPinCode";
        String CONFIRM_PIN_CODE = "$pageSettings.confirmPinCode";
        String INVALID_PIN_CODE = "$pageSettings.errorPinCode";
    }

    /**
     * Keys for the pin code entry screen.
     */
    interface PinCode {
        String PINCODE_ENTER = "$pagePinCode.enterPinCode";
        /**
         * The wrong pin text comes from the authentication error section for an unauthenticated
         * user, not from a pin code section.
         */
        String PINCODE_WRONG = "$authError.password.userNotAuthenticated";
    }

    /**
     * Error messages for service outages, bans, search, loading, support form validation, contact
     * limits and lost connectivity.
     */
    interface Errors {
        String SERVICE_UNAVAILABLE = "$serviceError.serviceUnavailable";
        String USER_BANNED = "$userIsBannedError";
        String SEARCH = "$error.search";
        String LOADING_FAILED = "$popup.loading.failed";
        String REQUIRED_SUPPORT_TEXT = "$supportError.problemText.fieldIsRequired";
        String REQUIRED_EMAIL = "$supportError.email.fieldIsRequired";
        String REQUIRED_REASON = "$supportError.problemId.fieldIsRequired";
        String NOTIFICATION_SEEN = "$error.notification.seen";
        String CONTACTS_LIMIT = "$error.new.contacts.limit.reached";
        String NO_INTERNET = "$serviceError.noInternet";
    }

    /**
     * Names of the external sign in providers plus the sign in wording built around them.
     */
    interface Socials {
        String GOOGLE = "$layoutAuth.nameGoogle";
        String FACEBOOK = "$layoutAuth.nameFacebook";
        String INSTAGRAM = "$layoutAuth.nameInstagram";
        String TWITTER = "$layoutAuth.nameTwitter";
        String LINKEDIN = "$layoutAuth.nameLinkedin";
        String VK = "$layoutAuth.nameVkontakte";
        String ODNOKLASSNIKI = "$layoutAuth.nameOdnoklassniki";
        String FOURSQUARE = "$layoutAuth.nameFoursquare";
        /**
         * LOGIN_WITH is a separate key from the provider names, so a caller that shows a sign in
         * button combines it with one of the names above.
         */
        String LOGIN_WITH = "$layoutAuth.buttonEnterWith";
        String LOGIN = "$loginForm.signInLink";
    }

    /**
     * Titles and texts for the empty followers, following and friends lists, plus the mark all
     * read action.
     */
    interface Friends {
        String MARK_ALL_READ = "$asideFriends.markAllAsReadLinkCaption";
        String FOLLOWERS_NOT_FOUND_TITLE = "$emptySidebar.headerFollowers";
        String FOLLOWING_NOT_FOUND_TITLE = "$emptySidebar.headerFollowings";
        String FRIENDS_NOT_FOUND_TITLE = "$asideFriends.noFriendsInSection";
        String FRIENDS_EMPTY_TEXT = "$emptySidebar.textFriends";
        String FRIENDS_EMPTY_TITLE = "$emptySidebar.headerFriends";
        String FOLLOWERS_NOT_FOUND_TEXT = "$emptySidebar.textFollowers";
        String FOLLOWING_NOT_FOUND_TEXT = "$emptySidebar.textFollowings";
    }

    /**
     * Confirmation shown after a support request is sent.
     */
    interface Support {
        String MSG_PROBLEM_SENT = "$pageSupport.alertCompleteText";
    }

    /**
     * Keys for relative dates and time counts.
     */
    interface Dates {
        String TODAY_AT = "$datetime.todayAt";
        String TODAY = "$datetime.today";
        String YESTERDAY = "$datetime.yesterday";
        String HOURS_COUNT = "$datetime.hoursCount";
        String MINS_COUNT = "$datetime.minsCount";
        /**
         * The three day count forms are declared out of order as 1, 0 and 2; declaration order has
         * no effect on interface constants, and this code does not choose which form applies.
         */
        String DAY_COUNT_PLURAL_1 = "$datetime.dayCount.plural1";
        String DAY_COUNT_PLURAL_0 = "$datetime.dayCount.plural0";
        String DAY_COUNT_PLURAL_2 = "$datetime.dayCount.plural2";
    }

    /**
     * Keys for the photo editor camera entry and face detection progress.
     */
    interface Camera {
        String CAMERA = "$photoEditor.cameraLink";
        /**
         * Same value as Permission.CAMERA_DESCRIPTION, so the camera error and the permission
         * description show the same text.
         */
        String CAMERA_ERROR = "$permission.camera.description";

        String AVATAR = "$photoEditor.avatar";
        String FACE_DETECTED = "$gallery.faceDetected";
        String FACE_DETECTING = "$gallery.detectingFace";
        String FACE_NOT_DETECTED = "$gallery.faceNotDetected";

    }

    /**
     * Keys for the contest banner, participation, points and post review.
     */
    interface Contest {
        /**
         * Ends in a dot like Profile.PROFILE_BLOCKED_REASON, so it is a prefix that needs a
         * trailing segment to form a complete key.
         */
        String ADD_POINTS = "$contest.bannerText.task.type.";
        String PARTICIPATE = "$contest.participate";
        String QUEST = "$contest.myfriendsQuest";
        String POINTS = "$contest.points";
        String POST_ACCEPTED_FOR_REVIEW = "$contest.post.accepted";
        String My_FRIENDS_NEWS = "$contest.myfriendsNews";
    }

    /**
     * Titles and descriptions for location and camera permission prompts and the location service
     * activation button.
     */
    interface Permission {
        String LOCATION = "$permission.location";
        String CAMERA = "$permission.camera";

        String ACTIVATE_GPS = "$controls.permission.activateGps";

        String LOCATION_DESCRIPTION = "$permission.location.description";
        String CAMERA_DESCRIPTION = "$permission.camera.description";
    }

    /**
     * In app push texts in male and female forms for chats, animations, gifts, wishes and photos,
     * so a caller picks the key by gender.
     */
    interface PushInApp {
        String MESSAGE_MALE = "$push.in.app.chats.male";
        String MESSAGE_FEMALE = "$push.in.app.chats.female";
        String GIF_MALE = "$push.in.app.gifs.male";
        String GIF_FEMALE = "$push.in.app.gifs.female";
        String GIFTS_MALE = "$push.in.app.gifts.male";
        String GIFTS_FEMALE = "$push.in.app.gifts.female";
        String WISHES_MALE = "$push.in.app.wishes.male";
        String WISHES_FEMALE = "$push.in.app.wishes.female";
        String PHOTO_MALE = "$push.in.app.photos.male";
        String PHOTO_FEMALE = "$push.in.app.photos.female";
    }

    /**
     * Tutorial hints for profile avatar, subscribe, wish creation and chat actions, each as a
     * primary and secondary text pair.
     */
    interface Tutorial {
        String PROFILE_AVATAR_PRIMARY = "$tutorial.profile.avatar.primary";
        String PROFILE_AVATAR_SECONDARY = "$tutorial.profile.avatar.secondary";
        String PROFILE_SUBSCRIBE_PRIMARY = "$tutorial.profile.subscribe.primary";
        String PROFILE_SUBSCRIBE_SECONDARY = "$tutorial.profile.subscribe.secondary";
        String WISH_ADD_PRIMARY = "$tutorial.wish.add.primary";
        String WISH_ADD_SECONDARY = "$tutorial.wish.add.secondary";
        String CHAT_ACTIONS_PRIMARY = "$tutorial.chat.actions.primary";
        String CHAT_ACTIONS_SECONDARY = "$tutorial.chat.actions.secondary";

    }
}
