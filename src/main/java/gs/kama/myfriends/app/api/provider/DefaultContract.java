/*
 * Defines the content authority, the URI path patterns and the table and column names shared by
 * the provider and its callers. Every URI here is built from BASE_CONTENT_URI by appending path
 * segments, so all of them carry the same authority. Each nested class names one table: its TABLE
 * string, its column strings, and for some tables a prebuilt URI or a builder for a single row. A
 * static block fills NOTIFICATION_MAP, which links model classes to the URIs tied to them.
 */
package gs.kama.myfriends.app.api.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;

import java.util.HashMap;
import java.util.Map;

public class DefaultContract {

    /**
     * DefaultProvider.getAuthority returns this same constant, so URIs built here route to that
     * provider.
     */
    public static final String CONTENT_AUTHORITY = "com.myfriends.authority";

    /**
     * Holds only the scheme and authority, with no path; every other URI in this class is derived
     * from it through buildUpon.
     */
    public static final Uri BASE_CONTENT_URI = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority(CONTENT_AUTHORITY)
            .build();

    /**
     * Bare segments reused both in the matcher patterns below and in the getFeedUri, getCommentUri
     * and getProfileUri builders, which keeps patterns and built URIs in step.
     */
    private static final String PART_PATH_FEED = "feed";
    private static final String PART_PATH_PROFILE = "profile";
    private static final String PART_PATH_COMMENT = "comments";

    /**
     * Looked up by a model's class; a class that was never put returns null from get. It is filled
     * once, in the static block below.
     */
    public static final Map<Class<?>, Uri[]> NOTIFICATION_MAP = new HashMap<>();

    /**
     * These arrays hold URIs equal to the matching nested-class URIs. They are built here from
     * BASE_CONTENT_URI so they are non-null by the time the static block runs.
     */
    private static final Uri[] NOTIFICATION_PROFILE_URI = {
            BASE_CONTENT_URI.buildUpon().appendPath(DefaultContract.PATH_SUBSCRIPTIONS_PROFILE).build(),
            BASE_CONTENT_URI.buildUpon().appendPath(DefaultContract.PATH_SUBSCRIPTIONS_PROFILE_FILTERED).build()
    };

    /**
     * Both arrays use PATH_ constants declared further down. That works because those are
     * compile-time String constants, inlined by the compiler; a computed value there would still
     * be unassigned when these arrays are built.
     */
    private static final Uri[] NOTIFICATION_FEED_URI = {
            BASE_CONTENT_URI.buildUpon().appendPath(DefaultContract.PATH_FEED_FULL).build(),
            BASE_CONTENT_URI.buildUpon().appendPath(DefaultContract.PATH_FEED_WITH_COMMENTS).build()
    };

    static {
        // The names are fully qualified because inside this class the simple names Profile and
        // ProfileWrapper resolve to the nested column classes. All three profile model types share
        // one array instance, so each maps to both subscription profile URIs.
        NOTIFICATION_MAP.put(gs.kama.myfriends.app.api.model.profile.Profile.class, NOTIFICATION_PROFILE_URI);
        NOTIFICATION_MAP.put(gs.kama.myfriends.app.api.model.profile.ProfileWrapper.class, NOTIFICATION_PROFILE_URI);
        NOTIFICATION_MAP.put(SubscribedProfile.class, NOTIFICATION_PROFILE_URI);
        // A feed Action maps to both the full feed URI and the feed with comments URI.
        NOTIFICATION_MAP.put(Action.class, NOTIFICATION_FEED_URI);
    }

    /**
     * Patterns for UriMatcher: "#" matches one segment of digits and "*" matches one segment of
     * any text. Patterns ending in either pick out a single item; the rest name whole collections.
     */
    public static final String PATH_MESSAGE = "message/#";
    public static final String PATH_MESSAGES = "messages";
    public static final String PATH_SUBSCRIPTIONS = "subscriptions";
    public static final String PATH_SUBSCRIPTIONS_PROFILE = "subscriptions_profile";
    public static final String PATH_SUBSCRIPTIONS_PROFILE_FILTERED = "subscriptions_profile_filtered";
    public static final String PATH_COMMENTS = "comments";
    /**
     * Built from PART_PATH_COMMENT, which holds the same text as PATH_COMMENTS, so the URIs
     * getCommentUri builds match this pattern.
     */
    public static final String PATH_COMMENT = PART_PATH_COMMENT + "/#";
    public static final String PATH_FEED_FULL = "feed_full";
    public static final String PATH_FEED_WITH_COMMENTS = "feed_comments";
    public static final String PATH_FEED_WRAPPER = "feed_wrapper";
    /**
     * Matches the URIs built by Feed.getFeedUri, for example feed/42.
     */
    public static final String PATH_FEED = PART_PATH_FEED + "/#";
    /**
     * Uses "*" rather than "#" because Profile.getProfileUri takes a String user id, which need
     * not be numeric.
     */
    public static final String PATH_PROFILE = PART_PATH_PROFILE + "/*";
    public static final String PATH_CHAT = "chat/#";
    public static final String PATH_PHOTOS = "photos";
    public static final String PATH_ALBUM_WITH_PHOTOS = "album_photos";
    public static final String PATH_CHATS_FULL = "chats_full";

    /**
     * Private, so the class is never instantiated; it holds only constants, static state and
     * nested classes.
     */
    private DefaultContract()
    {
    }

    /**
     * Unlike its siblings this nested class is not static. Its fields are compile-time constants,
     * though, so code reads them through the class name without any instance.
     */
    public class ChatsFolders implements BaseColumns {

        public static final String TABLE = "chats_folders";

        public static final String FOLDER_ID = "folder_id";

        public static final String FOLDER_NAME = "folder_name";

        public static final String CHATS_COUNT = "chats_count";

        public static final String FOLDER_TYPE = "folder_type";

    }

    /**
     * Like every table class here it implements BaseColumns, which adds the _ID and _COUNT column
     * names.
     */
    public static class Album implements BaseColumns {

        public static final String TABLE = "album";
        public static final String ALBUM_ID = "album_id";
        public static final String NAME = "name";
        public static final String TYPE = "type";
        public static final String USER_ID = "user_id";
        public static final String TOTAL_PHOTOS_COUNT = "total_photos_count";
        public static final String LAST_PHOTO = "last_photo";

        /**
         * Collection URI for albums joined with their photos, on the album_photos path.
         */
        public static final Uri ALBUM_WITH_PHOTOS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALBUM_WITH_PHOTOS).build();

    }

    /**
     * ALBUM_ID and ACTION_ID have the same column text as Album.ALBUM_ID and as the ACTION_ID
     * columns of Snapshot and FeedWrapper.
     */
    public static class Photo implements BaseColumns {

        public static final String TABLE = "photo";

        public static final String PHOTO_ID = "photo_id";

        public static final String USER_ID = "user_id";

        public static final String STORAGE_ID = "storage_id";

        public static final String CONTENT_TYPE = "content_type";

        public static final String USER_COMMENT = "user_comment";

        public static final String PHOTO_STATE = "photo_state";

        public static final String ALBUM_ID = "album_id";

        public static final String ACTION_ID = "action_id";

        public static final String ALBUMS = "albums";

        /**
         * Collection URI on the photos path; no single-photo pattern is defined.
         */
        public static final Uri PHOTOS_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_PHOTOS).build();

    }

    /**
     * MESSAGE_PHOTO_PATH holds the text message_photo_uri, and that text, not the constant's name,
     * is what appears in queries.
     */
    public static class ChatMessage implements BaseColumns {

        public static final String TABLE = "chat_message";

        public static final String MESSAGE_ID = "message_id";

        public static final String MESSAGE = "message";

        public static final String MESSAGE_FILTER = "filter";

        public static final String MESSAGE_STATE = "message_state";

        public static final String CREATION_DATE = "creation_date";

        public static final String FROM_USER_ID = "from_user_id";

        public static final String TO_USER_ID = "to_user_id";

        public static final String IS_HEADER = "is_header";

        public static final String CHAT_ID = "chat_id";

        public static final String MESSAGE_TYPE = "message_type";

        public static final String CORRELATION_ID = "correlation_id";

        public static final String MESSAGE_PAYLOAD = "message_payload";

        public static final String MESSAGE_PHOTO_PATH = "message_photo_uri";

        /**
         * Collection URI on the messages path; single messages use the PATH_MESSAGE pattern,
         * message/#.
         */
        public static final Uri CHAT_MESSAGES_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES).build();

    }

    /**
     * CHAT_ID and FOLDER_ID have the same text as ChatMessage.CHAT_ID and ChatsFolders.FOLDER_ID.
     */
    public static class Chat implements BaseColumns {

        public static final String TABLE = "chat";

        public static final String CHAT_ID = "chat_id";

        public static final String UNSEEN = "unseen";

        public static final String OPPONENT = "opponent";

        public final static String UPDATED_AT = "updated_at";

        public static final String FOLDER_ID = "folder_id";

        public static final String BANNED = "banned";

        public static final String BANNED_BY_CURRENT = "banned_by_current";

        public static final String FILTERED = "filtered";

        /**
         * Collection URI on the chats_full path, which PATH_CHATS_FULL also names.
         */
        public static final Uri CHATS_FULL_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CHATS_FULL).build();

    }

    /**
     * The table name "comments" is the same text as PATH_COMMENTS and as the Feed.COMMENTS column.
     */
    public static class Comment implements BaseColumns {

        public static final String TABLE = "comments";

        public static final String ACTION_ID = "action_id";

        public static final String PROFILE_ID = "profile_id";

        public static final String COMMENT_TEXT = "comment_text";

        public static final String CREATION_DATE = "creation_date";

        public static final String UPDATES = "updates";

        public static final String HIDDEN = "hidden";

        public static final Uri COMMENTS_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_COMMENTS).build();

        /**
         * Shares its path with the second entry of the feed array in NOTIFICATION_MAP.
         */
        public static final Uri FEED_WITH_COMMENTS_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FEED_WITH_COMMENTS).build();

        /**
         * Appends the id as a decimal segment, so getCommentUri(7) yields the path comments/7,
         * which the PATH_COMMENT pattern matches.
         */
        public static Uri getCommentUri(long id) {
            return BASE_CONTENT_URI.buildUpon()
                    .appendPath(PATH_COMMENTS)
                    .appendPath(Long.toString(id))
                    .build();
        }

    }

    /**
     * No URI is defined for this table. ALBUM_ID here holds the camel-case text albumId, unlike
     * the album_id column in Album and Photo.
     */
    public static class ActionDeferred implements BaseColumns {

        public static final String CREATE_TIMESTAMP = "create_timestamp";

        public static final String TABLE = "actions_deferred";

        public static final String SENT = "sent";

        public static final String RETRY_COUNT = "retry_count";

        public static final String UPDATE_TIMESTAMP = "update_timestamp";

        public static final String COMMENT = "comment";

        public static final String ALBUM_ID = "albumId";

        public static final String PERSONAL_PHOTO = "personal_photo";

        public static final String PHOTO_PATH = "photo_path";

        public static final String REQUEST_RESPONSE = "request_response";

    }

    /**
     * PAYLOAD_ID has the same text as Feed.PAYLOAD_ID.
     */
    public static class FeedPayload implements BaseColumns {

        public static final String TABLE = "feed_payload";

        public static final String PAYLOAD_ID = "payload_id";

        public static final String WIDTH = "width";

        public static final String HEIGHT = "height";

        public static final String STORAGE_ID = "storage_id";

        public static final String COMMENT = "comment";

        public static final String ALBUMS = "albums";

    }

    public static class Snapshot implements BaseColumns {

        public static final String TABLE = "feed_snapshot";

        public static final String ACTION_ID = "action_id";

        public static final String SNAPSHOT_ID = "snapshot_id";

    }

    /**
     * The table has both AUTHOR_ID and PROFILE_ID as separate columns.
     */
    public static class Feed implements BaseColumns {

        public static final String TABLE = "feed";

        public static final String PROFILE_ID = "profile_id";

        public static final String PAYLOAD_ID = "payload_id";

        public static final String DATE = "date";

        public static final String LIKE_COUNT = "like_count";

        public static final String COMMENTS = "comments";

        public static final String DESCRIPTION = "description";

        public static final String CONTENT_TYPE = "content_type";

        public static final String LIKED = "liked";

        public static final String AUTHOR_ID = "author_id";

        public static final Uri FEED_FULL_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FEED_FULL).build();

        /**
         * Builds from PART_PATH_FEED plus the id as text, so getFeedUri(42) yields the path
         * feed/42, which PATH_FEED matches.
         */
        public static Uri getFeedUri(long id) {
            return BASE_CONTENT_URI.buildUpon()
                    .appendPath(PART_PATH_FEED)
                    .appendPath(Long.toString(id))
                    .build();
        }
    }

    public static class FeedWrapper implements BaseColumns {

        public static final String TABLE = "feed_wrapper";

        public static final String ACTION_ID = "action_id";

        public static final String TYPE = "type";

        public static final String ADDED = "added";

        public static final String HASH_TAG = "hash_tag";

        public static final String OWNER = "owner";

        public static final String BANNED = "banned";

        public static final String SUBSCRIBED = "subscribed";

        /**
         * Collection URI on the feed_wrapper path, which PATH_FEED_WRAPPER also names.
         */
        public static final Uri FEED_WRAPPER_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_FEED_WRAPPER).build();

    }

    /**
     * Of the three URIs below, only the two profile URIs appear in NOTIFICATION_MAP;
     * SUBSCRIPTIONS_URI is not mapped.
     */
    public static class Subscription implements BaseColumns {

        public static final String TABLE = "subscriptions";

        public static final String PROFILE_ID = "profile_id";

        public static final String TYPE = "type";

        public static final String SORT_VALUE = "sort_value";

        public static final String OWNER = "owner";

        public static final String FILTERED = "filtered";

        public static final Uri SUBSCRIPTIONS_PROFILE_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SUBSCRIPTIONS_PROFILE).build();

        public static final Uri SUBSCRIPTIONS_PROFILE_FILTERED_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SUBSCRIPTIONS_PROFILE_FILTERED).build();

        public static final Uri SUBSCRIPTIONS_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_SUBSCRIPTIONS).build();

    }

    /**
     * Column texts are camel case ending in "Options", parallel to the matching ProfileAdvance
     * columns such as profession and education.
     */
    public static class AdvancedOptions implements BaseColumns {

        public static final String TABLE = "advanced_options";

        public static final String PROFESSION = "professionOptions";

        public static final String EDUCATION = "educationOptions";

        public static final String SMOKING_HABIT = "smokingHabitOptions";

        public static final String MARITAL_STATUS = "maritalStatusOptions";

        public static final String RELIGIOUS_VIEW = "religiousViewOptions";

        public static final String WEED_HABIT = "weedHabitOptions";

        public static final String LANGUAGES = "languageOptions";

        public static final String BODY_TYPE = "bodyTypeOptions";

        public static final String INTERESTS = "interestsOptions";

        public static final String DRINKING_HABIT = "drinkingHabitOptions";

        public static final String PROFESSION_GROUPS = "professionGroupOptions";

        public static final String INCOME = "incomeOptions";

        public static final String LOCALE_LANGUAGES = "localeLanguageOptions";

    }

    /**
     * Its columns hold single values, while the matching AdvancedOptions columns hold the choices
     * for each field.
     */
    public static class ProfileAdvance implements BaseColumns {

        public static final String TABLE = "profile_advance";

        public static final String HEIGHT_MEASUREMENT = "heightMeasurement";

        public static final String WEIGHT_MEASUREMENT = "weightMeasurement";

        public static final String BODY_TYPE = "bodyType";

        public static final String EDUCATION = "education";

        public static final String PROFESSION = "profession";

        public static final String INCOME = "income";

        public static final String SMOKING_HABIT = "smokingHabit";

        public static final String MARITAL_STATUS = "maritalStatus";

        public static final String RELIGIOUS_VIEW = "religiousView";

        public static final String WEED_HABIT = "weedHabit";

        public static final String WEIGHT = "weight";

        public static final String HEIGHT = "height";

        public static final String DRINKING_HABIT = "drinkingHabit";

        public static final String LANGUAGES = "languages";

    }

    /**
     * GENDER holds the text "sex", and WILL_COMPLETE_DELETED_AT holds "willCompletelyDeletedAt";
     * queries use those texts.
     */
    public static class Profile implements BaseColumns {

        public static final String TABLE = "profile";

        public static final String CURRENT_CITY = "currentCity";

        public static final String SURNAME = "surname";

        public static final String BASE_FIELDS_MODIFIED = "baseFieldsModified";

        public static final String NAME = "name";

        public static final String NICKNAME = "nickname";

        public static final String BIRTH_DATE = "birthDate";

        public static final String AGE = "age";

        public static final String EMAIL = "email";

        public static final String PHONE = "phone";

        public static final String INTERFACE_LANGUAGE = "interfaceLanguage";

        public static final String GENDER = "sex";

        public static final String ACCOUNT_TYPE = "accountType";

        public static final String AVATAR_STORAGE_ID = "avatarStorageId";

        public static final String ONLINE_STATE = "onlineState";

        public static final String RESIDENCE = "residence";

        public static final String CONNECTION_TYPE = "connectionType";

        public static final String DISTANCE = "distance";

        public static final String USER_STATE = "userState";

        public static final String DELETED_AT = "deletedAt";

        public static final String WILL_COMPLETE_DELETED_AT = "willCompletelyDeletedAt";

        public static final String PROPERTIES = "properties";

        public static final String AVATAR_CANDIDATE_STORAGE_ID = "avatarCandidateStorageId";

        public static Uri getProfileUri(String userId) {
            return BASE_CONTENT_URI.buildUpon()
                    .appendPath(PART_PATH_PROFILE)
                    .appendPath(userId)
                    .build();
        }
    }

    /**
     * The table name is "profiles", distinct from the "profile" table of the Profile class.
     */
    public static class ProfileWrapper implements BaseColumns {

        public static final String TABLE = "profiles";

        public static final String PROFILE_ID = "profile_id";

        public static final String KEY_FIELDS = "keyFields";

        public static final String PROFILE_ADVANCED_ID = "profile_advanced_id";

        public static final String BALANCE = "balance";

        public static final String AVATAR = "avatar";

        public static final String AVATAR_CANDIDATE = "avatar_candidate";

        public static final String BANNED_BY_CURRENT = "banned_by_current";

        public static final String BANNED_CURRENT = "banned_current";

        public static final String SUBSCRIPTION_PROFILE_INFO = "subscription_profile_info";

        public static final String WISHES = "wishes";

        public static final String INTERESTS = "interests";

        public static final String VIP_SETTINGS = "vip_settings";

    }

    /**
     * Several of these values contain dots or differ from their constant names,
     * COMET_HISTORY_PERIOD holding socket_time for example; code must use the text exactly as it
     * stands.
     */
    public static class Metadata implements BaseColumns {

        public static final String TABLE = "metadata";

        public static final String LANGUAGES = "locale.languages";

        public static final String TIME_ZONE_INFO = "timeZoneInfo";

        public static final String LOCALIZATION_VERSION = "localization.version";

        public static final String LOCALIZATION_LANGUAGE = "localization.language";

        public static final String PUBLIC_STORAGE_URL = "mdfs.public.url";

        public static final String PRIVATE_STORAGE_URL = "mdfs.private.url";

        public static final String UPLOAD_URL = "upload.url";

        public static final String UPLOAD_PHOTO_MIN_SIZE = "upload.photo.min.size";

        public static final String REGIONAL_SETTINGS = "regionalSettings";

        public static final String WISH_TYPES = "wishTypes";

        public static final String AGE_RESTRICTION = "presets.age";

        public static final String COMMENT_EDITABLE_SECONDS = "comment.editable.time.seconds";

        public static final String WISH_EXPIRATION_TYPES = "wishExpirationTypes";

        public static final String COMET_HISTORY_PERIOD = "socket_time";

        public static final String CHAT_MESSAGE_MAX_PHOTO_COUNT = "chat_message_max_photo_count";

        public static final String GIPHY = "giphy";

        public static final String BONUS_CONFIGURATION = "bonus_configuration";

        public static final String GRAFANA_URLS = "grafana_urls";

        public static final String UPDATE_INFO = "update_info";

        public static final String PUSH_IN_APP_ENABLED = "push_in_app_enabled";

        public static final String PUSH_IN_APP_DELAY_MS = "push_in_app_delay_ms";

        public static final String CONTEST = "contest";

        public static final String GIFT_ROTATION_PERIOD = "gift.rotation.period.in.seconds";

        public static final String GIFT_ROTATION_COUNT = "gift.rotation.count";

    }

    /**
     * Defines only a table name, along with the _ID and _COUNT names from BaseColumns.
     */
    public static class FeedGoogleAnalyticsWrapper implements BaseColumns {

        public static final String TABLE = "feed_google_analytics_wrapper";

    }

    /**
     * One VALUE column besides the BaseColumns names.
     */
    public static class IntegerWrapper implements BaseColumns {

        public static final String TABLE = "integer_wrapper";

        public static final String VALUE = "value";

    }

    public static class Grafana implements BaseColumns {

        public static final String TABLE = "grafana";

        /**
         * The column text is "event", not the constant's name.
         */
        public static final String EVENT_JSON = "event";

    }

}
