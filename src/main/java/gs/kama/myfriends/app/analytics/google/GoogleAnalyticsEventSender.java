/*
 * Turns user actions in the app into Google Analytics hits. Each public method picks a
 * GoogleAnalyticsEvent constant, sometimes sets its action or label from the arguments, and passes
 * it to the private sendEvent chain. The shorter sendEvent overloads fill in a null value, product
 * action and product list, and all of them end in the four-argument version. That version logs the
 * event, builds one event hit and sends it through the tracker that App supplies. Screen views
 * take a separate path through sendScreenView. Apart from the lazily created shared instance, the
 * only data the class writes is the action and label it sets on event objects just before sending
 * them.
 */
package gs.kama.myfriends.app.analytics.google;

import android.annotation.SuppressLint;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.profile.Profile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.wish.WishExpiration;
import gs.kama.myfriends.app.api.model.wish.WishType;
import gs.kama.myfriends.app.gcm.GcmMessageType;
import gs.kama.myfriends.app.ui.fragment.profile.AbstractProfileFragment;
import gs.kama.myfriends.app.ui.fragment.wishes.AbstractWishFragment;
import gs.kama.myfriends.app.util.AccountUtils;
import gs.kama.myfriends.app.util.L;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class GoogleAnalyticsEventSender {

	/**
	 * Shared instance, created on the first getInstance call and never cleared by this class.
	 */
	private static GoogleAnalyticsEventSender sInstance;

	/**
	 * Synchronized so that two threads calling at once cannot each create an instance; after the
	 * first call every caller gets the same object.
	 */
	public static synchronized GoogleAnalyticsEventSender getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsEventSender();
		}
		return sInstance;
	}

	/**
	 * Shortest form: no numeric value and no ecommerce data, which is what most of the public
	 * methods below need.
	 */
	private void sendEvent(GoogleAnalyticsEvent analyticsEvent) {
		sendEvent(analyticsEvent, null);
	}

	/**
	 * Adds an optional numeric value. The contest popup methods use it to attach a task type id,
	 * and giftBuy uses it for an amount.
	 */
	private void sendEvent(GoogleAnalyticsEvent analyticsEvent, Long value) {
		sendEvent(analyticsEvent, value, null, null);
	}

	private void sendEvent(@NotNull GoogleAnalyticsEvent analyticsEvent,
	                       @Nullable Long value,
	                       @Nullable ProductAction productAction,
	                       @Nullable List<Product> products) {
		// Logged before the tracker check, so the event appears in the log even when no hit is
		// actually sent.
		L.i("Event: " + analyticsEvent + " | value: " + value + " | productAction: " + productAction + " | products: " + products);
		final Tracker tracker = App.getTrackerGoogleAnalytics();
		// When App returns no tracker, the event is dropped without error and nothing is kept to
		// send later.
		if (tracker != null) {
			// Category, action and label are read from the event object as it stands now, so any
			// setAction or setLabel a caller makes must happen before this call, as every caller
			// below does.
			final HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
					.setCategory(analyticsEvent.getCategory())
					.setAction(analyticsEvent.getAction())
					.setLabel(analyticsEvent.getLabel())
					.setProductAction(productAction);
			// A null value leaves the value field off the hit entirely; it is not sent as zero.
			if (value != null) {
				builder.setValue(value);
			}
			// Null entries are skipped one by one. A list of three products with one null yields a
			// hit with two products, and a singleton list holding null yields a hit that has a
			// product action but no product.
			if (products != null) {
				for (final Product product : products) {
					if (product != null) {
						builder.addProduct(product);
					}
				}
			}
			// Custom dimension index 1 carries the current user id on every event hit; screen
			// views sent through sendScreenView do not set it.
			builder.setCustomDimension(1, AccountUtils.getCurrentUserId());
			tracker.send(builder.build());
		}
	}

	/**
	 * Sends a screen view only for a non-null, non-empty name and only when a tracker exists.
	 * setScreenName stores the name on the tracker itself, so later hits sent through the same
	 * tracker also carry it until another screen view replaces it.
	 */
	public void sendScreenView(String screenName) {
		if (!TextUtils.isEmpty(screenName)) {
			final Tracker tracker = App.getTrackerGoogleAnalytics();
			if (tracker != null) {
				tracker.setScreenName(screenName);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			}
		}
	}

	/**
	 * Each method in this run sends one fixed event through the one-argument sendEvent, with no
	 * value, no label change and no ecommerce data.
	 */
	public void registrationFormSocialLogin() {
		sendEvent(GoogleAnalyticsEvent.REGISTRATION_FORM_SOCIAL_LOGIN);
	}

	public void registrationFormSubmit() {
		sendEvent(GoogleAnalyticsEvent.REGISTRATION_FORM_SUBMIT);
	}

	public void registrationFormSubmitSuccess() {
		sendEvent(GoogleAnalyticsEvent.REGISTRATION_FORM_SUBMIT_SUCCESS);
	}

	public void loginFormRecoverClick() {
		sendEvent(GoogleAnalyticsEvent.LOGIN_FORM_RECOVER_CLICK);
	}

	public void loginFormRegistrationClick() {
		sendEvent(GoogleAnalyticsEvent.LOGIN_FORM_REGISTRATION_CLICK);
	}

	public void registrationFormLoginClick() {
		sendEvent(GoogleAnalyticsEvent.REGISTRATION_FORM_LOGIN_CLICK);
	}

	public void recoverFormSubmit() {
		sendEvent(GoogleAnalyticsEvent.RECOVER_FORM_SUBMIT);
	}

	public void recoverFormSubmitSuccess() {
		sendEvent(GoogleAnalyticsEvent.RECOVER_FORM_SUBMIT_SUCCESS);
	}

	public void avatarFormImageSelected() {
		sendEvent(GoogleAnalyticsEvent.AVATAR_FORM_IMAGE_SELECTED);
	}

	public void avatarFormAviarySuccess() {
		sendEvent(GoogleAnalyticsEvent.AVATAR_FORM_AVIARY_SUCCESS);
	}

	public void avatarFormAviaryFail() {
		sendEvent(GoogleAnalyticsEvent.AVATAR_FORM_AVIARY_FAIL);
	}

	public void avatarFormPublished() {
		sendEvent(GoogleAnalyticsEvent.AVATAR_FORM_PUBLISHED);
	}

	public void avatarFormLaterClick() {
		sendEvent(GoogleAnalyticsEvent.AVATAR_FORM_LATER_CLICK);
	}

	public void loginFormSubmit() {
		sendEvent(GoogleAnalyticsEvent.LOGIN_FORM_SUBMIT);
	}

	public void loginFormSubmitSuccess() {
		sendEvent(GoogleAnalyticsEvent.LOGIN_FORM_SUBMIT_SUCCESS);
	}

	public void termsPopupTosLinkClick() {
		sendEvent(GoogleAnalyticsEvent.TERMS_POPUP_TOS_LINK_CLICK);
	}

	public void termsPopupPrivacyLinkClick() {
		sendEvent(GoogleAnalyticsEvent.TERMS_POPUP_PRIVACY_LINK_CLICK);
	}

	public void termsPopupAcceptClick() {
		sendEvent(GoogleAnalyticsEvent.TERMS_POPUP_ACCEPT_CLICK);
	}

	public void uploadImageClick() {
		sendEvent(GoogleAnalyticsEvent.UPLOAD_IMAGE_CLICK);
	}

	/**
	 * Generic publish event with no feed context; the overload below sends a feed-specific event
	 * instead.
	 */
	public void publishedPost() {
		sendEvent(GoogleAnalyticsEvent.PUBLISHED_POST);
	}

	/**
	 * Maps the target feed to one of three events: RECOMMENDED to the around feed, SELF to friends
	 * and OWN to my page. Any other feed type leaves event null and nothing is sent. A null
	 * feedType throws NullPointerException at the switch.
	 */
	public void publishedPost(Action.FeedType feedType) {
		GoogleAnalyticsEvent event = null;
		switch (feedType) {
			case RECOMMENDED:
				// Опубликовано фото на Ленте-Вокруг Вас
				event = GoogleAnalyticsEvent.PUBLISH_PHOTO_FEED_AROUND;
				break;
			case SELF:
				// Фото опубликовано на ленте Друзья
				event = GoogleAnalyticsEvent.PUBLISH_PHOTO_FEED_FRIENDS;
				break;
			case OWN:
				// Фото опубликовано на ленте Моя страница
				event = GoogleAnalyticsEvent.PUBLISH_PHOTO_FEED_MY;
				break;
		}
		if (event != null) {
			sendEvent(event);
		}
	}

	public void publishPhotoFromProfile() {
		// Фото опубликовано на Профиле пользователя
		sendEvent(GoogleAnalyticsEvent.PUBLISH_PHOTO_PROFILE);
	}

	/**
	 * Chooses an event by where the friend's profile was opened from. A null source sends nothing.
	 * feed_my and menu are matched but leave event null, so they send nothing either. A value with
	 * no case logs a warning and sends nothing.
	 */
	public void friendView(AbstractProfileFragment.ProfileViewSource source, ProfileWrapper friendProfile) {
		if (source != null) {
			GoogleAnalyticsEvent event = null;
			switch (source) {
				case notifications:
					event = GoogleAnalyticsEvent.VIEW_FRIEND_NOTIFICATIONS;
					break;
				case friends:
					event = GoogleAnalyticsEvent.VIEW_FRIEND_FRIENDS;
					break;
				case feed_my:
					// Просмотр друга на Мои (не кликали на мой профиль)
					break;
				case feed_friends:
					// Просмотр друга на Друзей
					event = GoogleAnalyticsEvent.VIEW_FRIEND_FEED_FRIENDS;
					break;
				case feed_around:
					// Просмотр друга на Вокруг
					event = GoogleAnalyticsEvent.VIEW_FRIEND_FEED_AROUND;
					break;
				case feed_my_comment:
					event = GoogleAnalyticsEvent.VIEW_FRIEND_FEED_MY_COMMENT;
					break;
				case feed_friends_comment:
					// Просмотр друга на Друзей через комментарии
					event = GoogleAnalyticsEvent.VIEW_FRIEND_FEED_FRIENDS_COMMENT;
					break;
				case feed_around_comment:
					// Просмотр друга на Вокруг через комментарии
					event = GoogleAnalyticsEvent.VIEW_FRIEND_FEED_AROUND_COMMENT;
					break;
				case menu:
					break;
				default:
					L.w("Unknown source: " + source);
			}
			if (event != null) {
				// The label becomes the friend's gender and age. When the wrapper or its profile
				// is null, no label is set here, so the event goes out with whatever label it
				// already holds.
				if (friendProfile != null && friendProfile.getProfile() != null) {
					event.setLabel(friendProfile.getProfile().getGenderAndAge());
				}
				sendEvent(event);
			}
		}
	}

	public void likedPost() {
		// Лайкнут пост на ленте
		sendEvent(GoogleAnalyticsEvent.LIKED_POST);
	}

	public void commentedPost() {
		// Прокомментировал пост на ленте
		sendEvent(GoogleAnalyticsEvent.COMMENTED_POST);
	}

	public void openPostClick() {
		// Открыл пост
		sendEvent(GoogleAnalyticsEvent.OPEN_POST_CLICK);
	}

	public void scrollToTheBottom() {
		// Доскроллил до конца ленты
		sendEvent(GoogleAnalyticsEvent.SCROLL_TO_THE_BOTTOM);
	}

	public void removedOwnComment() {
		// Удалил свой комментарий
		sendEvent(GoogleAnalyticsEvent.REMOVED_OWN_COMMENT);
	}

	public void removedForeignComment() {
		// Удалил чужой комментарий
		sendEvent(GoogleAnalyticsEvent.REMOVED_FOREIGN_COMMENT);
	}

	public void postComplain() {
		sendEvent(GoogleAnalyticsEvent.POST_COMPLAIN);
	}

	public void postCommentComplain() {
		sendEvent(GoogleAnalyticsEvent.POST_COMMENT_COMPLAIN);
	}

	public void searchFormSubmit() {
		sendEvent(GoogleAnalyticsEvent.FORM_SUBMIT);
	}

	public void searchChangedAge() {
		sendEvent(GoogleAnalyticsEvent.CHANGED_AGE);
	}

	public void searchChangedGender() {
		sendEvent(GoogleAnalyticsEvent.CHANGED_GENDER);
	}

	public void searchChangedLocation() {
		sendEvent(GoogleAnalyticsEvent.CHANGED_LOCATION);
	}

	public void searchOpenProfile() {
		sendEvent(GoogleAnalyticsEvent.OPEN_PROFILE);
	}

	public void searchAdvancedClick() {
		sendEvent(GoogleAnalyticsEvent.ADVANCED_CLICK);
	}

	public void updatedAdvancedProfile() {
		sendEvent(GoogleAnalyticsEvent.UPDATED_ADVANCED_PROFILE);
	}

	// начал отправлять подарок
	public void selfStartSendGiftClick(String userId) {
		// The current user's own id selects the own-profile gift event; any other id selects the
		// event for the gifts tab of someone else's profile.
		GoogleAnalyticsEvent event;
		if (AccountUtils.isCurrentUserId(userId)) {
			event = GoogleAnalyticsEvent.OWN_PROFILE_SEND_GIFT_CLICK;
		} else {
			// начал отправлять подарок с вкладки подарков чужого профиля
			event = GoogleAnalyticsEvent.PROFILE_SEND_GIFT_CLICK_FROM_GIFTS_TAB;
		}
		sendEvent(event);
	}

	// начал отправлять фото
	public void profileUploadImageClick(String userId) {
		// Tracked only on the current user's own profile; for any other user's id the call sends
		// nothing.
		if (AccountUtils.isCurrentUserId(userId)) {
			sendEvent(GoogleAnalyticsEvent.OWN_PROFILE_UPLOAD_IMAGE_CLICK);
		}
	}

	// опубликовал фото
	public void profilePublishedPost(String userId) {
		// Like the upload click, this sends only when userId is the current user's; publishing on
		// another profile is not recorded here.
		if (AccountUtils.isCurrentUserId(userId)) {
			sendEvent(GoogleAnalyticsEvent.OWN_PROFILE_PUBLISHED_POST);
		}
	}

	// лайкнул фото
	public void profileLikedPost(String userId) {
		// Same own-versus-other split as the gift click: the current user's id picks the
		// OWN_PROFILE variant, and every other id picks the PROFILE variant, so exactly one event
		// is sent.
		GoogleAnalyticsEvent event;
		if (AccountUtils.isCurrentUserId(userId)) {
			event = GoogleAnalyticsEvent.OWN_PROFILE_LIKED_POST;
		} else {
			// лайкнул фото на профиле
			event = GoogleAnalyticsEvent.PROFILE_LIKED_POST;
		}
		sendEvent(event);
	}

	// комментировал фото
	public void profileCommentedPost(String userId) {
		// Comments follow the same split, so each call sends exactly one of the two events.
		GoogleAnalyticsEvent event;
		if (AccountUtils.isCurrentUserId(userId)) {
			event = GoogleAnalyticsEvent.OWN_PROFILE_COMMENTED_POST;
		} else {
			// комментировал фото на профиле
			event = GoogleAnalyticsEvent.PROFILE_COMMENTED_POST;
		}
		sendEvent(event);
	}

	// кликнул на фото
	public void profileOpenPostClick(String userId) {
		// Post opens follow the same split, so each call sends exactly one of the two events.
		GoogleAnalyticsEvent event;
		if (AccountUtils.isCurrentUserId(userId)) {
			event = GoogleAnalyticsEvent.OWN_PROFILE_OPEN_POST_CLICK;
		} else {
			// кликнул на фото на профиле
			event = GoogleAnalyticsEvent.PROFILE_OPEN_POST_CLICK;
		}
		sendEvent(event);
	}

	// кликнул в фотке на автора комментария
	public void profileCommentAuthorClick(String userId) {
		// Sends only on the current user's own profile; for another id nothing is sent.
		if (AccountUtils.isCurrentUserId(userId)) {
			sendEvent(GoogleAnalyticsEvent.OWN_PROFILE_COMMENT_AUTHOR_CLICK);
		}
	}

	// доскроллил ленту до конца
	public void profileScrollFeedBottom(String userId) {
		// Reaching the bottom of the feed follows the own-versus-other split, so one event is
		// always sent.
		GoogleAnalyticsEvent event;
		if (AccountUtils.isCurrentUserId(userId)) {
			event = GoogleAnalyticsEvent.OWN_PROFILE_SCROLL_TO_THE_BOTTOM;
		} else {
			// доскроллил ленту до конца на профиле
			event = GoogleAnalyticsEvent.PROFILE_SCROLL_TO_THE_BOTTOM;
		}
		sendEvent(event);
	}

	// удалил свой комментарий
	public void profileRemovedOwnComment(String userId) {
		// The current user's id selects the own-profile event, and any other id selects the event
		// for removing one's own comment on another profile.
		GoogleAnalyticsEvent event;
		if (AccountUtils.isCurrentUserId(userId)) {
			event = GoogleAnalyticsEvent.OWN_PROFILE_REMOVED_OWN_COMMENT;
		} else {
			// удалил свой комментарий на чужом профиле
			event = GoogleAnalyticsEvent.PROFILE_REMOVED_OWN_COMMENT;
		}
		sendEvent(event);
	}

	// удалил чужой комментарий
	public void profileRemovedForeignComment(String userId) {
		// Removing someone else's comment is recorded only on the current user's own profile.
		if (AccountUtils.isCurrentUserId(userId)) {
			sendEvent(GoogleAnalyticsEvent.OWN_PROFILE_REMOVED_FOREIGN_COMMENT);
		}
	}

	public void profileMainTabClick(String userId, int tabPosition) {
		// Starts from the own main-tab event, so a tab position outside 0 to 3 still sends
		// something. For example, position 5 on another user's profile falls through both if
		// chains and sends OWN_PROFILE_MAIN_TAB_CLICK.
		GoogleAnalyticsEvent profileMainTabEvent = GoogleAnalyticsEvent.OWN_PROFILE_MAIN_TAB_CLICK;
		// Positions 0 to 3 map to info, photos, feed and gifts, with one event family for the own
		// profile and another for every other profile.
		if (AccountUtils.isCurrentUserId(userId)) {
			if (tabPosition == 0) {
				// кликнул на свою информацию
				profileMainTabEvent = GoogleAnalyticsEvent.OWN_PROFILE_MAIN_TAB_CLICK;
			} else if (tabPosition == 1) {
				// кликнул на свои фото
				profileMainTabEvent = GoogleAnalyticsEvent.OWN_PROFILE_PHOTOS_TAB_CLICK;
			} else if (tabPosition == 2) {
				// кликнул на свою ленту
				profileMainTabEvent = GoogleAnalyticsEvent.OWN_PROFILE_FEED_TAB_CLICK;
			} else if (tabPosition == 3) {
				// кликнул на свои подарки
				profileMainTabEvent = GoogleAnalyticsEvent.OWN_PROFILE_GIFTS_TAB_CLICK;
			}
		} else {
			if (tabPosition == 0) {
				// посетил профиль и смотрит информацию
				profileMainTabEvent = GoogleAnalyticsEvent.PROFILE_MAIN_TAB_CLICK;
			} else if (tabPosition == 1) {
				// смотрит фотографии из профиля
				profileMainTabEvent = GoogleAnalyticsEvent.PROFILE_PHOTOS_TAB_CLICK;
			} else if (tabPosition == 2) {
				// смотрит ленту пользователя
				profileMainTabEvent = GoogleAnalyticsEvent.PROFILE_FEED_TAB_CLICK;
			} else if (tabPosition == 3) {
				// смотрит подарки пользователя
				profileMainTabEvent = GoogleAnalyticsEvent.PROFILE_GIFTS_TAB_CLICK;
			}
		}
		// Exactly one hit is sent per call, whatever the user id and tab position.
		sendEvent(profileMainTabEvent);
	}

	public void profileSubscribed(boolean isSubscribe) {
		// true sends the subscribe event and false the unsubscribe event.
		sendEvent(isSubscribe ? GoogleAnalyticsEvent.PROFILE_SUBSCRIBED : GoogleAnalyticsEvent.PROFILE_UNSUBSCRIBED); // подписался или отписался
	}

	public void profileSubscribed(AbstractProfileFragment.ProfileViewSource source, Profile friendProfile) {
		// Both arguments must be non-null or nothing is sent. The action is replaced by the source
		// enum's name, for example feed_friends, and the label by the friend's gender and age.
		if (source != null && friendProfile != null) {
			final GoogleAnalyticsEvent event = GoogleAnalyticsEvent.PROFILE_SUBSCRIBE_FRIEND;
			event.setAction(source.name());
			event.setLabel(friendProfile.getGenderAndAge());
			sendEvent(event); // подписался на друга
		}
	}

	public void profileComposeMessageClick() {
		sendEvent(GoogleAnalyticsEvent.PROFILE_COMPOSE_MESSAGE_CLICK); // написал сообщение
	}

	public void profileBlockClick() {
		sendEvent(GoogleAnalyticsEvent.PROFILE_BLOCK_CLICK); // заблокировал пользователя
	}

	public void profileAdvancedInfoClick() {
		sendEvent(GoogleAnalyticsEvent.PROFILE_ADVANCED_INFO_CLICK); // кликнул на более подробно
	}

	public void profileSendGiftClick() {
		sendEvent(GoogleAnalyticsEvent.PROFILE_SEND_GIFT_CLICK); // начал отправлять подарок
	}

	// --------------------------------------------------------------------------------------
	// Чаты
	// --------------------------------------------------------------------------------------

	public void chatsTabClick() {
		// кликнул на вкладку чатов
		sendEvent(GoogleAnalyticsEvent.CHATS_TAB_CLICK);
	}

	/**
	 * Fixed event with no details; the overload below sends CHATS_SEND_MESSAGE with folder and
	 * partner details instead.
	 */
	public void chatsMessageSent() {
		// написал сообщение в чатах
		sendEvent(GoogleAnalyticsEvent.CHATS_MESSAGE_SENT);
	}

	public void chatsMessageSent(ChatsFolder.ChatFolderType folderType, Profile profile) {
		// написал сообщение в чатах
		final GoogleAnalyticsEvent event = GoogleAnalyticsEvent.CHATS_SEND_MESSAGE;
		// folderType must be non-null because its analytics name becomes the action. profile may
		// be null, and then the label is left as the event already has it.
		event.setAction(folderType.getAnalyticsName());
		if (profile != null) {
			event.setLabel(profile.getGenderAndAge());
		}
		sendEvent(event);
	}

	// открыл быстрый чат
	public void chatsQuickChatOpen() {
		sendEvent(GoogleAnalyticsEvent.CHATS_QUICK_CHAT_OPEN);
	}

	// написал сообщение в быстром чате
	public void chatsQuickChatMessageSent() {
		sendEvent(GoogleAnalyticsEvent.CHATS_QUICK_CHAT_MESSAGE_SENT);
	}

	// кликнул на отправку подарка
	public void chatsSendGiftClick() {
		sendEvent(GoogleAnalyticsEvent.CHATS_SEND_GIFT_CLICK);
	}

	// создал папку для чатов
	public void chatsCreatedFolder() {
		sendEvent(GoogleAnalyticsEvent.CHATS_CREATED_FOLDER);
	}

	// удалил папку в чатах
	public void chatsRemovedFolder() {
		sendEvent(GoogleAnalyticsEvent.CHATS_REMOVED_FOLDER);
	}

	// блокировал пользователя в чате
	public void chatsBlockedUser() {
		sendEvent(GoogleAnalyticsEvent.CHATS_BLOCKED_USER);
	}

	// --------------------------------------------------------------------------------------
	// Желания
	// --------------------------------------------------------------------------------------

	public void wishesTabClick() {
		// кликнул на вкладку желаний
		sendEvent(GoogleAnalyticsEvent.WISHES_TAB_CLICK);
	}

	// --------------------------------------------------------------------------------------
	// Друзья
	// --------------------------------------------------------------------------------------

	// кликнул на раздел Друзья
	public void friendsTabClick() {
		// Fires on entering the friends section; the position overload records which sub-tab was
		// picked inside it.
		sendEvent(GoogleAnalyticsEvent.FRIENDS_TAB_CLICK);
	}

	public void friendsTabClick(int position) {
		// Position 0 maps to followings, 1 to followers and 2 to mutual friends; any other
		// position sends nothing.
		if (position == 2) {
			// кликнул взаимные друзья
			sendEvent(GoogleAnalyticsEvent.MUTUAL_FRIENDS_CLICK);
		} else if (position == 0) {
			// посмотрел тех, на кого подписан
			sendEvent(GoogleAnalyticsEvent.FOLLOWINGS_CLICK);
		} else if (position == 1) {
			// посмотрел подписчиков
			sendEvent(GoogleAnalyticsEvent.FOLLOWERS_CLICK);
		}
	}

	// Уведомления
	// кликнул на вкладку уведомлений
	public void notificationsTabClick() {
		// Entering the notifications section; the overload below records the sub-tab.
		sendEvent(GoogleAnalyticsEvent.NOTIFICATIONS_TAB_CLICK);
	}

	public void notificationsTabClick(int position) {
		// Position 0 is guests and 1 is the other notifications; any other position sends nothing.
		if (position == 0) {
			// гости
			sendEvent(GoogleAnalyticsEvent.GUESTS_TAB_CLICK);
		} else if (position == 1) {
			// остальные уведомления
			sendEvent(GoogleAnalyticsEvent.OTHER_NOTIFICATIONS_TAB_CLICK);
		}
	}

	// кликнул на фото в уведомлениях
	public void notificationPostClick() {
		sendEvent(GoogleAnalyticsEvent.NOTIFICATION_POST_CLICK);
	}

	// кликнул на автора в уведомлениях
	public void notificationAuthorClick() {
		sendEvent(GoogleAnalyticsEvent.NOTIFICATION_AUTHOR_CLICK);
	}

	// кликнул на друга
	public void friendClick() {
		sendEvent(GoogleAnalyticsEvent.FRIEND_CLICK);
	}

	// кликнул на создание желания в профиле
	public void profileCreateWishClick() {
		sendEvent(GoogleAnalyticsEvent.PROFILE_PAGE_CREATE_CLICK);
	}

	// кликнул на Создать желание в меню
	public void createWishClick() {
		sendEvent(GoogleAnalyticsEvent.SIDEBAR_CREATE_CLICK);
	}

	// выбрал тип желания
	public void chooseWishType() {
		sendEvent(GoogleAnalyticsEvent.CHOOSE_WISH_TYPE);
	}

	// выбрал срок желания
	public void chooseWishExpirationType() {
		sendEvent(GoogleAnalyticsEvent.CHOOSE_WISH_EXPIRATION_TYPE);
	}

	// назначил пин на карте
	public void setPinOnMap() {
		sendEvent(GoogleAnalyticsEvent.SET_PIN_ON_MAP);
	}

	// создал желание
	public void createdWish() {
		sendEvent(GoogleAnalyticsEvent.CREATED_WISH);
	}

	// удалил желание
	public void removedWish() {
		sendEvent(GoogleAnalyticsEvent.REMOVED_WISH);
	}

	// открыл чужое желание
	public void openedForeignWish() {
		sendEvent(GoogleAnalyticsEvent.OPENED_FOREIGN_WISH);
	}

	// ответил на чужое желание
	public void repliedForeignWish() {
		sendEvent(GoogleAnalyticsEvent.REPLIED_FOREIGN_WISH);
	}

	/**
	 * Ids 1, 2 and 3 send the today, tomorrow and week filter events, and any other id sends
	 * nothing. wishExpiration must be non-null, because getId is called on it before any check.
	 */
	public void wishExpirationTypeTab(WishExpiration wishExpiration) {
		// фильтр желаний по сроку
		if (wishExpiration.getId() == 1) {
			sendEvent(GoogleAnalyticsEvent.TODAY_FILTER_CLICK);
		} else if (wishExpiration.getId() == 2) {
			sendEvent(GoogleAnalyticsEvent.TOMORROW_FILTER_CLICK);
		} else if (wishExpiration.getId() == 3) {
			sendEvent(GoogleAnalyticsEvent.WEEK_FILTER_CLICK);
		}
	}

	/**
	 * String.format below runs with the default locale, and the annotation silences the lint
	 * warning about that.
	 */
	@SuppressLint("DefaultLocale")
	public void postWish(AbstractWishFragment.WishSource folder, WishType wishType) {
		// опубликовал желание
		final GoogleAnalyticsEvent event = GoogleAnalyticsEvent.WISHES_POST_WISH;
		// The action joins the source's enum name and the wish type id with an underscore: a
		// source whose name is abc, with type id 7, gives abc_7. folder and wishType must both be
		// non-null.
		event.setAction(String.format("%s_%d", folder.name(), wishType.getId()));
		sendEvent(event);
	}

	@SuppressLint("DefaultLocale")
	public void joinWish(String folder, WishType wishType, Profile profile) {
		// присоединился к желанию
		final GoogleAnalyticsEvent event = GoogleAnalyticsEvent.WISHES_JOIN_WISH;
		// Builds the same folder_typeId action as postWish, but folder is a plain string taken as
		// given. profile must be non-null because its gender and age become the label.
		event.setAction(String.format("%s_%d", folder, wishType.getId()));
		event.setLabel(profile.getGenderAndAge());
		sendEvent(event);
	}

	// выбрал тариф
	public void subscriptionChoosePlan() {
		sendEvent(GoogleAnalyticsEvent.CHOOSE_PLAN);
	}

	// зашёл на страницу Подарки
	public void giftsPageOpened() {
		sendEvent(GoogleAnalyticsEvent.GIFTS_PAGE_OPENED);
	}

	// сменил категорию подарков
	public void giftsCategoryChange() {
		sendEvent(GoogleAnalyticsEvent.GIFTS_CATEGORY_CHANGE);
	}

	// кликнул на подарок
	public void giftClick() {
		sendEvent(GoogleAnalyticsEvent.GIFT_CLICK);
	}

	// отправил подарок за деньги
	public void giftSentViaPayment() {
		sendEvent(GoogleAnalyticsEvent.GIFT_SENT_VIA_PAYMENT);
	}

	// отправил просто подарок
	public void giftSent() {
		sendEvent(GoogleAnalyticsEvent.GIFT_SENT);
	}

	public void giftBuy(String event, long amount, Profile profile) {
		// покупка подарка
		final GoogleAnalyticsEvent gaEvent = GoogleAnalyticsEvent.GIFTS_BUY_GIFT;
		// The caller's string becomes the action unchanged, and amount is sent as the event value
		// through the two-argument sendEvent. profile must be non-null.
		gaEvent.setAction(event);
		gaEvent.setLabel(profile.getGenderAndAge());
		sendEvent(gaEvent, amount);
	}

	// зашёл на страницу покупки валюты
	public void coinsPageOpened() {
		sendEvent(GoogleAnalyticsEvent.COINS_PAGE_OPENED);
	}

	// выбрал пакет монет
	public void coinsChoosePack() {
		sendEvent(GoogleAnalyticsEvent.COINS_CHOOSE_PACK);
	}

	public void settingsBaseProfileUpdate() {
		sendEvent(GoogleAnalyticsEvent.SETTINGS_BASE_PROFILE_UPDATE); // обновил данные профиля на странице настроек
	}

	public void settingsPasswordUpdate() {
		sendEvent(GoogleAnalyticsEvent.SETTINGS_PASSWORD_UPDATE); // обновил пароль на странице настроек
	}

	public void settingsNotificationUpdate() {
		sendEvent(GoogleAnalyticsEvent.SETTINGS_NOTIFICATION_UPDATE); // обновил настройки уведомлений в настройках профиля
	}

	public void settingsPrivacyUpdate() {
		sendEvent(GoogleAnalyticsEvent.SETTINGS_PRIVACY_UPDATE); // обновил настройки приватности в настройках профиля
	}

	public void settingsRemovedProfile() {
		sendEvent(GoogleAnalyticsEvent.REMOVED_PROFILE); // удалил профиль
	}

	public void restoredProfile() {
		sendEvent(GoogleAnalyticsEvent.RESTORED_PROFILE); // восстановил профиль
	}

	public void requestedPasswordRestore() {
		sendEvent(GoogleAnalyticsEvent.REQUESTED_PASSWORD_RESTORE); // запросил восстановление пароля
	}

	// начал жалобу
	public void initReport() {
		sendEvent(GoogleAnalyticsEvent.INIT_REPORT);
	}

	public void postShare2Facebook() {
		sendEvent(GoogleAnalyticsEvent.OWN_PROFILE_SHARE_2_FACEBOOK);
	}

	public void postShare2FacebookSuccess() {
		sendEvent(GoogleAnalyticsEvent.OWN_PROFILE_SHARE_2_FACEBOOK_SUCCESS);
	}

	// кликнул на пуш о сообщении
	public void pushMessageClick() {
		sendEvent(GoogleAnalyticsEvent.PUSH_MESSAGE_CLICK);
	}

	// кликнул на пуш о подписчике
	public void pushFollowerClick() {
		sendEvent(GoogleAnalyticsEvent.PUSH_FOLLOWER_CLICK);
	}

	// кликнул на пуш о лайке или комментарии
	public void pushLikeCommentClick() {
		sendEvent(GoogleAnalyticsEvent.PUSH_LIKE_COMMENT_CLICK);
	}

	// кликнул на пуш о госте
	public void pushGuestClick() {
		sendEvent(GoogleAnalyticsEvent.PUSH_GUEST_CLICK);
	}

	// кликнул на пуш-уведомление
	public void pushNotifyClick() {
		sendEvent(GoogleAnalyticsEvent.PUSH_NOTIFY_CLICK);
	}

	public void postSeen() {
		sendEvent(GoogleAnalyticsEvent.POST_SEEN); // увидел фото в ленте
	}

	public void contestMenuBannerClick() {
		sendEvent(GoogleAnalyticsEvent.CONTEST_MENU_BANNER_CLICK); // кликнул на баннер конкурса в меню
	}

	public void contestPopupOpenClick(long taskTypeId) {
		// taskTypeId is boxed to a Long and sent as the hit's value, so these contest hits always
		// carry a value.
		sendEvent(GoogleAnalyticsEvent.CONTEST_POPUP_OPEN_CLICK, taskTypeId); // кликнул на открытие в попапе конкурса
	}

	public void contestPopupCloseClick(long taskTypeId) {
		sendEvent(GoogleAnalyticsEvent.CONTEST_POPUP_CLOSE_CLICK, taskTypeId); // кликнул на закрытие в попапе конкурса
	}

	public void contestPromoOpenClick() {
		sendEvent(GoogleAnalyticsEvent.CONTEST_PROMO_OPEN_CLICK); // кликнул на открытие в промо конкурса
	}

	public void contestPromoCloseClick() {
		sendEvent(GoogleAnalyticsEvent.CONTEST_PROMO_CLOSE_CLICK); // кликнул на закрытие в промо конкурса
	}

	public void contestNotificationClick() {
		sendEvent(GoogleAnalyticsEvent.CONTEST_NOTIFICATION_CLICK); // кликнул на уведомление о конкурсе
	}

	public void feedScroll10(Action.FeedType feedType) {
		AbstractProfileFragment.ProfileViewSource source;
		// Reuses the profile-view source names as action strings: RECOMMENDED becomes feed_around,
		// SELF feed_friends and OWN feed_my. Any other feed type returns before the event is
		// touched.
		switch (feedType) {
			case RECOMMENDED:
				source = AbstractProfileFragment.ProfileViewSource.feed_around;
				break;
			case SELF:
				source = AbstractProfileFragment.ProfileViewSource.feed_friends;
				break;
			case OWN:
				source = AbstractProfileFragment.ProfileViewSource.feed_my;
				break;
			default:
				return;
		}
		final GoogleAnalyticsEvent event = GoogleAnalyticsEvent.FEED_SCROLL_10;
		event.setAction(source.name());
		sendEvent(event); // проскроллил 10 фотографий в ленте
	}

	public void pushOpen(GcmMessageType messageType) {
		// AWAY and UNKNOWN leave early. The switch below also returns for every type except
		// NEW_FOLLOWS and UNREAD_CHATS, so only those two produce a hit. A null messageType passes
		// this check and then throws NullPointerException at the switch.
		if (messageType == GcmMessageType.AWAY || messageType == GcmMessageType.UNKNOWN) {
			return;
		}
		String analyticsName;
		switch (messageType) {
			case NEW_FOLLOWS:
				analyticsName = "friendRequest";
				break;
			case UNREAD_CHATS:
				analyticsName = "message";
				break;
			default:
				return;
		}

		// The action is friendRequest for new follows and message for unread chats.
		final GoogleAnalyticsEvent event = GoogleAnalyticsEvent.NOTIFICATIONS_OPEN_PUSH;
		event.setAction(analyticsName);
		sendEvent(event); // открыл пуш-уведомление
	}

	public void creditDetail(List<Product> products) {
		// Detail hit for a whole product list. A null list still sends the hit with the detail
		// action and no products, and null entries inside the list are dropped by sendEvent.
		sendEvent(GoogleAnalyticsEvent.ECOMMERCE_EVENT_CREDIT_DETAIL, null, new ProductAction(ProductAction.ACTION_DETAIL), products);
	}

	public void creditAdd(Product product) {
		// Add and purchase wrap their single product in a one-element list so they share the
		// product loop in sendEvent. None of the ecommerce methods sets a value.
		sendEvent(GoogleAnalyticsEvent.ECOMMERCE_EVENT_CREDIT_ADD, null, new ProductAction(ProductAction.ACTION_ADD), Collections.singletonList(product));
	}

	public void creditPurchase(Product product) {
		// The purchase action is sent as built here, with no further fields set on it before
		// sending.
		sendEvent(GoogleAnalyticsEvent.ECOMMERCE_EVENT_CREDIT_PURCHASE, null, new ProductAction(ProductAction.ACTION_PURCHASE), Collections.singletonList(product));
	}

	public void premiumDetail(List<Product> products) {
		// The premium methods mirror the credit methods and differ only in the event constant they
		// send.
		sendEvent(GoogleAnalyticsEvent.ECOMMERCE_EVENT_PREMIUM_DETAIL, null, new ProductAction(ProductAction.ACTION_DETAIL), products);
	}

	public void premiumAdd(Product product) {
		sendEvent(GoogleAnalyticsEvent.ECOMMERCE_EVENT_PREMIUM_ADD, null, new ProductAction(ProductAction.ACTION_ADD), Collections.singletonList(product));
	}

	public void premiumPurchase(Product product) {
		sendEvent(GoogleAnalyticsEvent.ECOMMERCE_EVENT_PREMIUM_PURCHASE, null, new ProductAction(ProductAction.ACTION_PURCHASE), Collections.singletonList(product));
	}

}
