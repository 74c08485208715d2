/*
 * Registers the content provider's URI routes on an OrmLite-backed matcher. Each addClass call
 * maps an entity class, optionally under an explicit path pattern, to its table. Each addRawSQL
 * call binds a path to a complete query, and each addTablesSQL call binds a path to a join
 * expression used as the table source. All registrations happen in instantiate, and the
 * constructor only passes the provider authority to the base class. The raw queries use positional
 * ? parameters, so callers must pass selection arguments in the order the placeholders appear.
 */
package gs.kama.myfriends.app.api.provider;

import com.blandware.android.atleap.provider.ormlite.OrmLiteUriMatcher;

import gs.kama.myfriends.app.analytics.grafana.EventWrapper;
import gs.kama.myfriends.app.api.model.AdvancedOptions;
import gs.kama.myfriends.app.api.model.Album;
import gs.kama.myfriends.app.api.model.IntegerWrapper;
import gs.kama.myfriends.app.api.model.Photo;
import gs.kama.myfriends.app.api.model.chats.Chat;
import gs.kama.myfriends.app.api.model.chats.ChatMessage;
import gs.kama.myfriends.app.api.model.chats.ChatsFolder;
import gs.kama.myfriends.app.api.model.feed.Action;
import gs.kama.myfriends.app.api.model.feed.ActionDeferred;
import gs.kama.myfriends.app.api.model.feed.ActionPayload;
import gs.kama.myfriends.app.api.model.feed.ActionWrapper;
import gs.kama.myfriends.app.api.model.feed.Comment;
import gs.kama.myfriends.app.api.model.feed.FeedGoogleAnalyticsWrapper;
import gs.kama.myfriends.app.api.model.feed.Snapshot;
import gs.kama.myfriends.app.api.model.metadata.Metadata;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfile;
import gs.kama.myfriends.app.api.model.profile.FullProfile;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.profile.SubscribedProfile;

/**
 * Default uri matcher instantiate a set of URI matches
 */

public class DefaultUriMatcher extends OrmLiteUriMatcher {

    /**
     * Unions a user's personal-photo albums with that user's photos, so both ? placeholders take a
     * user id. Album rows fill photo_id and storage_id with 0 so both halves have the same five
     * columns, as UNION requires. GROUP BY photo_id collapses photo rows that share a photo_id.
     * Ordering by content_type puts 'ALBUM' before 'PHOTO', and within each group rows are sorted
     * by photo_id descending; every album has photo_id 0.
     */
    private static final String RAW_SQL_ALBUM_WITH_PHOTOS = "" +
            "SELECT " +
                "album.album_id as _id," +
                "0 as photo_id," +
                "0 as storage_id," +
                "total_photos_count," +
                "'ALBUM' as content_type " +
            "FROM album " +
            "WHERE album.user_id = ? " +
                "AND type = 'PERSONAL_PHOTO' " +
            "UNION " +
            "SELECT " +
                "_id," +
                "photo_id," +
                "storage_id," +
                "1 as total_photos_count," +
                "'PHOTO' as content_type " +
            "FROM photo " +
            "WHERE user_id = ? " +
            "GROUP BY photo_id " +
            "ORDER BY content_type, photo_id DESC";

    /**
     * Returns one feed item (first ?, matched on feed._id) followed by its comments (second ?,
     * matched on action_id). Comment rows use the author's avatar as storage_id and NULL for
     * comments so the column lists line up. Sorting content_type DESC places 'FEED' before
     * 'COMMENT' because 'F' > 'C', and comments then follow in ascending _id order.
     */
    private static final String RAW_SQL_FEED_WITH_COMMENTS = "" +
            "SELECT " +
                "feed._id as _id," +
                "feed_payload.storage_id as storage_id," +
                "feed_payload.comment as description," +
                "like_count," +
                "liked," +
                "date as creation_date," +
                "profile._id as author_id," +
                "profile.name as name," +
                "profile.surname as surname," +
                "profile.sex as sex," +
                "feed.comments as comments," +
                "'FEED' as content_type " +
            "FROM feed " +
            "INNER JOIN " +
                "profile " +
                "ON (feed.profile_id=profile._id), " +
                "feed_payload " +
                "ON (feed.payload_id=feed_payload._id) " +
            "WHERE feed._id = ? " +
            "UNION " +
            "SELECT " +
                "comments._id as _id," +
                "profile.avatarStorageId as storage_id," +
                "comment_text as description," +
                "like_count," +
                "liked," +
                "creation_date," +
                "profile._id as author_id," +
                "profile.name as name," +
                "profile.surname as surname," +
                "profile.sex as sex," +
                "NULL as comments," +
                "'COMMENT' as content_type " +
            "FROM comments " +
            "INNER JOIN " +
                "profile " +
                "ON (comments.profile_id=profile._id) " +
            "WHERE action_id = ? " +
            "ORDER BY content_type DESC, _id ASC";

    /**
     * Left joins keep chats that have no opponent profile or no non-header messages. The inner
     * subquery groups messages by chat_id with MAX(creation_date), so each chat gets at most one
     * message row: its latest (SQLite takes bare columns from the row of the maximum).
     */
    private static final String TABLES_SQL_CHATS_FULL = "" +
            "chat " +
            "LEFT JOIN " +
                "profile " +
                "ON (chat.opponent = profile._id) " +
            "LEFT JOIN " +
                "(SELECT *, MAX(creation_date) FROM chat_message WHERE is_header = 0 " +
                "GROUP BY chat_id) chat_message " +
                "ON (chat_message.chat_id = chat.chat_id)";

    /**
     * The left join keeps messages whose sender has no profile row, with the profile columns null.
     */
    private static final String TABLES_SQL_CHAT_MESSAGES = "" +
            "chat_message " +
            "LEFT JOIN " +
                "profile " +
                "ON (chat_message.from_user_id=profile._id)";

    /**
     * The inner join drops any subscription whose profile_id has no matching profile row.
     */
    private static final String TABLES_SQL_SUBSCRIPTIONS_PROFILES = "" +
            "subscriptions " +
            "INNER JOIN " +
                "profile " +
                "ON (subscriptions.profile_id=profile._id)";

    /**
     * Joins each feed wrapper to its action, the author profile and the payload. A wrapper row
     * appears only when those joined rows exist, while the trailing left join adds columns only
     * where a match is found.
     */
    private static final String TABLES_SQL_FEED_FULL = "" +
            "feed_wrapper " +
            "INNER JOIN " +
                "feed " +
                "ON (feed_wrapper.action_id=feed._id), " +
                "profile " +
                "ON (feed.profile_id=profile._id), " +
                "feed_payload " +
                "ON (feed.payload_id=feed_payload._id) " +
            "LEFT JOIN " +
                "profiles " +
                "ON (feed.profile_id=profiles._id)";

    /**
     * @param name The base authority of all URIs that this provider is used with
     */
    public DefaultUriMatcher(String name) {
        super(name);
    }

    @Override
    public void instantiate() {
        // Classes added without a path are registered under the base class's default naming.
        addClass(IntegerWrapper.class);
        addClass(Metadata.class);

        addClass(Action.class);
        addClass(ActionPayload.class);
        addClass(Comment.class);
        addClass(ActionDeferred.class);
        addClass(Snapshot.class);

        addClass(FeedGoogleAnalyticsWrapper.class);

        // Photo gets an explicit "photos" path instead of the default.
        addClass("photos", Photo.class);
        addClass(Album.class);
        addRawSQL("album_photos", RAW_SQL_ALBUM_WITH_PHOTOS);

        addClass(ProfileWrapper.class);

        // The * segment lets a single profile be addressed by an arbitrary text key.
        addClass("profile/*", FullProfile.class);

        addClass(AdvancedProfile.class);
        addClass(AdvancedOptions.class);

        addClass(ChatsFolder.class);

        // The # segment addresses a single chat by numeric id, and chats_full lists chats with
        // opponent and latest message.
        addClass("chat/#", Chat.class);
        addTablesSQL("chats_full", TABLES_SQL_CHATS_FULL);

        addClass("message/#", ChatMessage.class);
        addTablesSQL("messages", TABLES_SQL_CHAT_MESSAGES);

        addClass("subscriptions", SubscribedProfile.class);
        addTablesSQL("subscriptions_profile", TABLES_SQL_SUBSCRIPTIONS_PROFILES);
        // Both paths share the same join, so any difference between them has to come from the
        // selection the caller supplies.
        addTablesSQL("subscriptions_profile_filtered", TABLES_SQL_SUBSCRIPTIONS_PROFILES);

        addClass("feed_wrapper", ActionWrapper.class);
        // Action is registered again here under the feed/# path, in addition to its default
        // registration.
        addClass("feed/#", Action.class);
        addTablesSQL("feed_full", TABLES_SQL_FEED_FULL);
        // Comment now has three routes: its default one, the whole comments table, and a single
        // comment by numeric id.
        addClass("comments", Comment.class);
        addClass("comments/#", Comment.class);
        addRawSQL("feed_comments", RAW_SQL_FEED_WITH_COMMENTS);

        addClass(EventWrapper.class);
    }
}
