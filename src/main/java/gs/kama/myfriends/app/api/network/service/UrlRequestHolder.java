/*
 * Relative request paths for the app's HTTP API, grouped into nested interfaces by feature so that
 * Retrofit service interfaces such as UserApiService and WishApiService can name them in method
 * annotations. Fields declared in an interface are implicitly public static final, and each is set
 * from a string literal, so each is a compile-time constant, which an annotation value must be. A
 * segment in braces is a placeholder that Retrofit fills from the method parameter annotated with
 * @Path of the same name. The HTTP verb is not stored here but comes from the annotation on the
 * service method, so one path can serve several verbs.
 */
package gs.kama.myfriends.app.api.network.service;

/**
 * Declares no methods of its own; callers reach a path as UrlRequestHolder.Group.NAME, for example
 * UrlRequestHolder.User.PING in UserApiService.
 */
public interface UrlRequestHolder {

    interface Bonus {
        String BONUS = "/bonuses/{bonusId}";
    }

    interface Giphy {
        /**
         * These carry their own /v1 segment, while most other paths start directly with the
         * resource name.
         */
        String SEARCH = "/v1/gifs/search";
        String TRENDING = "/v1/gifs/trending";
    }

    interface Contest {
        String POINTS = "/contest/points";
    }

    interface Stat {
        String ACTIVITY_OPEN = "/statistics/activities/open";
        String ACTIVITY_SEEN = "/statistics/activities/seen";
    }

    interface Settings {
        String SUPPORT = "/support";
        String SUPPORT_PROBLEMS = "/support/problems";
    }

    interface Gift {
        String ANONYMOUS = "/gifts/{giftId}/anonymous";
        String CATEGORIES = "/gifts/categories";
        String GIFTS_BY_CATEGORY = "/gifts/categories/{categoryId}";
        String GIFT_USER = "/users/{userId}/gifts";
        String PRESENT_GIFT = "/users/{recipientId}/gifts";
    }

    interface Chats {
        String CHATS = "/chats";
        String CHATS_DELETE = "/chats/history/delete";
        String CHATS_DELETE_FOLDER = "/chats/folders/delete";
        String CHATS_DELIVERED = "/chats/delivered";
        String CHATS_FOLDER = "/chats/folders/{folderId}/";
        String CHATS_FOLDERS = "/chats/folders";
        String CHATS_GIPHY = "/chats/{opponentId}/giphy";
        String CHATS_MESSAGES_DELETE = "/chats/{opponentId}/messages/delete";
        /**
         * Same shape as CHATS_OPPONENT, so the URLs built from the two differ only in the id
         * value; what separates the requests is the verb of the method using each.
         */
        String CHATS_MESSAGE_DELETE = "/chats/{messageId}";
        String CHATS_NEW_MESSAGE = "/chats/{opponentId}/message";
        String CHATS_OPPONENT = "/chats/{opponentId}";
        String CHATS_OPPONENT_RECENT = "/chats/{opponentId}/recent";
        String CHATS_PHOTO = "/chats/{opponentId}/photo";
        String CHATS_SEEN = "/chats/seen";
        String CHATS_UNSEEN = "/chats/unseen";
        String CHATS_WRITING = "/chats/writing";
    }

    interface Counter {
        String COUNTERS = "/counters";
    }

    interface Guest {
        /**
         * LIST and READ hold the same path, so the requests made through them can differ only in
         * the verb of the service method.
         */
        String LIST = "/guests";
        String READ = "/guests";
        String READ_ALL = "/guests/all";
    }

    interface Notification {
        /**
         * LIST and READ are again one path, distinguished only by the service method's verb.
         */
        String LIST = "/notifications";
        String READ = "/notifications";
        String READ_ALL = "/notifications/all";
    }

    interface Subscription {
        String FOLLOW = "/users/{id}/follow";
        String FOLLOWERS = "/users/{id}/followers";
        String FOLLOWINGS = "/users/{id}/followings";
        String FRIENDS = "/users/{id}/friends";
        String UNFOLLOW = "/users/{id}/unfollow";
    }

    interface Comet {
        String COMET_SERVER = "/comet/{id}";
    }

    interface Complaint {
        /**
         * Even the first segment is a placeholder, so one template serves several resource types:
         * type "users" with id "42" gives /users/42/complaint.
         */
        String COMPLAINT = "/{type}/{id}/complaint";
    }

    interface Wish {
        String WISHES = "/wishes";
        /**
         * Same path as WISHES; WishApiService reaches both its create call (POST) and its list
         * call (GET) through WISHES.
         */
        String WISH_ADD = "/wishes";
        String WISH_ADD_AVAILABLE = "/wishes/creationAvailable";
        String WISH_DELETE = "/wishes/{wishId}";
        String WISH_JOIN = "/wishes/{wishId}/reply";
    }

    interface Like {
        String LIKE = "/{endpoint}/{objectId}/like";
    }

    interface Search {
        String AGE_PRESET = "/search/agePresets";
        String SEARCH_BY_ZONE = "/searchByZone";
    }

    interface Photo {
        String AVATAR = "/photos/{id}/avatar";
        String PHOTO_ALBUMS = "/photos/{photoId}/albums";
        String PHOTO_ALBUM_ADD = "/albums/{albumId}/add";
        String PHOTO_ALBUM_REMOVE = "/albums/{albumId}/delete";
        String REMOVE_PHOTO = "/photos/{photoId}";
        String SELF_ALBUMS = "/users/self/albums";
        String SELF_ALBUM_PHOTOS = "/users/self/albums/{albumId}/photos";
        String SELF_ALBUM_PHOTOS_COUNT = "/users/self/albums/{albumId}/photosCount";
        String SELF_PHOTOS = "/users/self/photos";
        String SELF_PHOTOS_COUNT = "/users/self/photosCount";
        String USER_ALBUMS = "/users/{userId}/albums";
        String USER_ALBUM_PHOTOS = "/users/{userId}/albums/{albumId}/photos";
        String USER_ALBUM_PHOTOS_COUNT = "/users/{userId}/albums/{albumId}/photosCount";
        String USER_PHOTOS = "/users/{id}/photos";
        String USER_PHOTOS_COUNT = "/users/{id}/photosCount";
    }

    interface Tags {
        String RECOMMENDED = "/tags/recommended";
        String SEARCH = "/tags/{tag}/activities";
        String TAGS = "/tags";
    }

    interface Action {
        /**
         * ACTION and ACTION_DELETE address the same activity, one with a /v2 prefix and one
         * without; the version is part of each constant, so changing it means editing the
         * constant.
         */
        String ACTION = "/v2/activities/{activityId}";
        String ACTIONS = "/activities";
        String ACTION_DELETE = "/activities/{activityId}";
        String ACTION_HIDE = "/activities/{activityId}/hide";
        /**
         * COMMENTS and COMMENTS_CREATE are identical strings and differ only by the verb used with
         * them.
         */
        String COMMENTS = "/v3/activities/{activityId}/comments";
        String COMMENTS_COUNT = "/activities/{activityId}/comments/count";
        String COMMENTS_CREATE = "/v3/activities/{activityId}/comments";
        String COMMENTS_DELETE = "/activities/{activityId}/comments/{commentId}";
        String FEED_SELECTION = "/v2/feed/posts";
        String OWN_FEED = "/v2/users/{userId}/ownFeed";
        String OWN_FEED_COUNT = "/users/{userId}/ownFeedCount";
        String POST_MARK_CONTEST = "/activities/{activityId}/contest/type/{typeId}";
        String POST_SUBSCRIPTION = "/activities/{activityId}/subscription";
        String POST_UNMARK_CONTEST = "/activities/{activityId}/contest";
        String RECOMMENDED_FEED = "/v2/recommendedFeed";
        String SELF_FEED = "/v2/users/self/feed";
        String USER_FEED = "/v2/users/{userId}/feed";
    }

    interface Profile {
        String ADVANCED = "/profiles/advanced";
        String ADVANCED_OPTIONS = "/profiles/advancedOptions";
        String BASE = "/profiles/base";
        /**
         * Equal to User.CHECK_NICKNAME but a separate constant; UserApiService.checkNickname uses
         * this copy, so editing the other does not change that call.
         */
        String CHECK_NICKNAME = "/users/check";
        String DELETE = "/profiles/self/delete";
        String DEVICE = "/profiles/device";
        String PASSWORD = "/profiles/password";
        String PROFILE = "/profiles/{id}";
        String PROFILES = "/v2/profiles";
        String PROFILES_SEARCH_BY_NAME = "/search/searchByName";
        String PROFILES_SEARCH_BY_NICKNAME = "/search/searchByNickname";
        String PROPERTIES = "/profiles/properties";
        String RECOVER = "/profiles/self/recover";
        String SUBSCRIBE_DEVICE = "/profiles/device/subscribe";
        String UNSUBSCRIBE_DEVICE = "/profiles/device/unsubscribe";
    }

    interface Payments {
        String BALANCE = "/users/self/balance";
        String COMPLETE_BUY_GOLD_PACKS = "/payments/transactions/{transactionId}/complete";
        String COMPLETE_BUY_SUBSCRIPTION = "/android/users/self/vip/subscriptions/recharge";
        String GOLD_PACKS = "/gold/packs";
        /**
         * INIT_BUY_GOLD_PACKS and RECHARGE hold the same path.
         */
        String INIT_BUY_GOLD_PACKS = "/android/users/self/balance";
        String RECHARGE = "/android/users/self/balance";
        String SUBSCRIPTION_TYPE = "/android/vip/subscriptionTypes";
    }

    interface User {
        String BAN = "/users/{userId}/ban";
        String BLOCK_DETAILS = "/users/block";
        String CHECK_NICKNAME = "/users/check";
        String LOCATION = "/users/self/location";
        String PING = "/users/self/ping";
    }

    interface Auth {
        String CHANGE = "/v2/auth/validation/change";
        String LOGIN = "/auth/login";
        String PASSWORD_CHANGE = "/auth/password/{login}/change";
        String PASSWORD_RECOVER = "/auth/password/recover";
        String PASSWORD_VALIDATE = "/auth/password/{login}/validate";
        String REGISTER = "/auth/register";
        String RESEND = "/v2/auth/validation/resend";
        String SOCIAL = "/v2/auth/{socialNetwork}/mobile";
        String SOCIAL_PROFILE = "/profiles/social/{socialNetwork}/mobile";
        String TOKEN = "/auth/token";
        String VALIDATION = "/auth/validation";
    }

    interface Location {
        String CITIES = "/locations/countries/{country}/cities";
        String CITY = "/locations/cities/{city}";
        String COUNTRIES = "/locations/countries";
        String NEAREST = "/locations/nearestCity";
        String SEARCH = "/locations/cities";
    }

    interface Common {
        String BATCH = "/batch";
        String LOCALIZATION = "/localization/android/{lang}/{version}";
        String LOCALIZATION_VERSION = "/localization/version";
        String METADATA = "/metadata";
    }
}
