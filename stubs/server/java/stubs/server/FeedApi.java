/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * ActionApiService, LikeApiService, TagsApiService, StatApiService, CounterApiService and
 * CounterApiService - photo posts (activities) with their comments, likes, hashtags and
 * subscriptions, the feeds (the user's, recommended, own, a hashtag's) and the counters of new
 * likes and comments. A new post completes the contest's CREATE_POST task (ContestApi).
 */
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class FeedApi {

    /** The longest post text and comment the server keeps (the app's post_max_length, comment_max_length). */
    static final int POST_MAX_LENGTH = 2000;
    static final int COMMENT_MAX_LENGTH = 1000;
    /** A hashtag as the app's Constants.PATTERN_HASHTAG finds it: "#" and letters, digits or "_". */
    static final Pattern HASHTAG = Pattern.compile("(?:^|\\s)#([\\p{L}\\p{N}_]+)");
    /** A mention as the app writes it into a comment: ${reply:<profileId>:<name>}. */
    static final Pattern MENTION = Pattern.compile("\\$\\{reply:([^:}]+):([^}]+)\\}");

    /** A photo post. */
    static final class Post {
        final long id;
        final String authorId;
        final long time;
        final long photoId;
        final long storageId;
        final String text;
        final boolean personal;
        int width;
        int height;
        final Set<String> tags = new LinkedHashSet<>();
        final Set<String> likes = new LinkedHashSet<>();
        final Set<String> subscribers = new LinkedHashSet<>();
        final Set<String> hiddenFor = new LinkedHashSet<>();
        final TreeMap<Long, Comment> comments = new TreeMap<>();
        int opened;

        Post(long id, long time, String authorId, long photoId, long storageId, String text, boolean personal) {
            this.id = id;
            this.time = time;
            this.authorId = authorId;
            this.photoId = photoId;
            this.storageId = storageId;
            this.text = text;
            this.personal = personal;
        }
    }

    static final class Comment {
        final long id;
        final long postId;
        final String authorId;
        final String text;
        final long time = System.currentTimeMillis();
        final Set<String> likes = new LinkedHashSet<>();

        Comment(long id, long postId, String authorId, String text) {
            this.id = id;
            this.postId = postId;
            this.authorId = authorId;
            this.text = text;
        }
    }

    /** Every post by id (ids grow with time). */
    final TreeMap<Long, Post> posts = new TreeMap<>();
    /** Counters of what is new for each user: user id to counter type (CounterType) to value. */
    final Map<String, Map<String, Integer>> counters = new LinkedHashMap<>();
    /** Recommended feed snapshots: token to the post ids in their order. */
    private final Map<String, List<Long>> mSnapshots = new LinkedHashMap<>();
    private final State mState;
    private long mLastId = 90000;

    FeedApi(State state, Router router) {
        mState = state;
        state.feed = this;
        router.add("GET", "/v2/feed/posts", this::selection);
        router.add("GET", "/v2/activities/{id}", this::action);
        router.add("POST", "/activities", this::create);
        router.add("DELETE", "/activities/{id}", this::delete);
        router.add("POST", "/activities/{id}/hide", this::hide);
        router.add("GET", "/v2/users/self/feed", call -> feed(call, call.requireUser(), "self", call.queryInt("count", 10)));
        router.add("GET", "/v2/users/{userId}/ownFeed", call -> feed(call, user(call), "own", call.queryInt("limit", 10)));
        router.add("GET", "/v2/users/{userId}/feed", call -> feed(call, user(call), "own", call.queryInt("count", 10)));
        router.add("GET", "/tags/recommended", this::recommendedTags);
        router.add("GET", "/tags/{tag}/activities", call -> feed(call, null, "tag", call.queryInt("limit", 10)));
        router.add("GET", "/tags", this::tags);
        router.add("GET", "/users/{userId}/ownFeedCount", call -> ownPosts(call.requireUser(), user(call)).size());
        router.add("GET", "/activities/{id}/comments/count", call -> post(call).comments.size());
        router.add("GET", "/v3/activities/{id}/comments", this::comments);
        router.add("POST", "/v3/activities/{id}/comments", this::comment);
        router.add("DELETE", "/activities/{id}/comments/{commentId}", this::deleteComment);
        router.add("PUT", "/activities/{id}/subscription", call -> subscribe(call, true));
        router.add("DELETE", "/activities/{id}/subscription", call -> subscribe(call, false));
        router.add("GET", "/v2/recommendedFeed", this::recommended);
        router.add("POST", "/posts/{id}/like", call -> like(call, post(call).likes, post(call).authorId, true));
        router.add("DELETE", "/posts/{id}/like", call -> like(call, post(call).likes, post(call).authorId, false));
        router.add("POST", "/comments/{id}/like", call -> like(call, commentOf(call).likes, commentOf(call).authorId, true));
        router.add("DELETE", "/comments/{id}/like", call -> like(call, commentOf(call).likes, commentOf(call).authorId, false));
        router.add("POST", "/statistics/activities/seen", call -> call.requireUser() != null);
        router.add("POST", "/statistics/activities/open", this::opened);
        router.add("GET", "/counters", this::counters);
        router.add("PUT", "/counters", this::resetCounters);
    }

    // --- Hooks for tests and other areas ---

    /** Adds one to a counter of the user (CounterType name), as a new event of another area does. */
    void count(String userId, String type) {
        counters.computeIfAbsent(userId, id -> new LinkedHashMap<>()).merge(type, 1, Integer::sum);
    }

    /**
     * A photo post the user of the login made earlier on another device (it counts for the
     * contest as a post made in the app does); returns its id.
     */
    public long addPost(String login, byte[] photo, String text) {
        synchronized (mState) {
            State.User author = mState.findByLogin(login);
            long id = newPost(author, mState.storage.put(author.id, photo), text, false).id;
            mState.contests.complete(author, ContestApi.CREATE_POST);
            return id;
        }
    }

    /** The user of the login likes the post or comment (id) on another device. */
    public void like(String login, long id) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            Post post = posts.get(id);
            Comment comment = post == null ? findComment(id) : null;
            if (post != null ? post.likes.add(user.id) : comment.likes.add(user.id)) {
                count(post != null ? post.authorId : comment.authorId, "LIKES");
            }
        }
    }

    /** The user of the login comments on the post on another device; returns the comment's id. */
    public long comment(String login, long postId, String text) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            Post post = posts.get(postId);
            Comment comment = new Comment(++mLastId, post.id, user.id, text);
            post.comments.put(comment.id, comment);
            return comment.id;
        }
    }

    /**
     * What the server holds of a post, for tests: its text, the logins that like it, the comment
     * texts (oldest first), the subscribers' and hiders' logins; null when it is gone.
     */
    public Map<String, Object> post(long id) {
        synchronized (mState) {
            Post post = posts.get(id);
            if (post == null) {
                return null;
            }
            List<String> comments = new ArrayList<>();
            for (Comment comment : post.comments.values()) {
                comments.add(comment.text);
            }
            return Json.map("text", post.text, "author", login(post.authorId), "storageId", post.storageId,
                    "likes", logins(post.likes), "comments", comments,
                    "subscribers", logins(post.subscribers), "hiddenFor", logins(post.hiddenFor));
        }
    }

    /** The ids of the user's posts, oldest first. */
    public List<Long> postsOf(String login) {
        synchronized (mState) {
            List<Long> ids = new ArrayList<>();
            for (Post post : posts.values()) {
                if (post.authorId.equals(mState.findByLogin(login).id)) {
                    ids.add(post.id);
                }
            }
            return ids;
        }
    }

    /** The user's value of a counter (CounterType name). */
    public int counter(String login, String type) {
        synchronized (mState) {
            return counters.getOrDefault(mState.findByLogin(login).id, new LinkedHashMap<>()).getOrDefault(type, 0);
        }
    }

    private String login(String userId) {
        State.User user = mState.users.get(userId);
        return user == null ? null : user.login;
    }

    private List<String> logins(Set<String> userIds) {
        List<String> logins = new ArrayList<>();
        for (String id : userIds) {
            logins.add(login(id));
        }
        return logins;
    }

    // --- Posts ---

    private Post newPost(State.User author, long storageId, String text, boolean personal) {
        Photos.Photo photo = mState.photos.add(author.id, storageId, text, personal, mLastId + 1);
        // Later posts are always later in time, so the feed's order by date is the order by id.
        long time = Math.max(System.currentTimeMillis(), posts.isEmpty() ? 0 : posts.lastEntry().getValue().time + 1);
        Post post = new Post(++mLastId, time, author.id, photo.id, storageId, text, personal);
        post.tags.addAll(hashtags(text));
        post.subscribers.add(author.id);
        StorageApi.File file = mState.storage.files.get(storageId);
        if (file != null) {
            try {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(file.bytes));
                if (image != null) {
                    post.width = image.getWidth();
                    post.height = image.getHeight();
                }
            } catch (IOException e) {
                // Not an image the JDK reads: no size.
            }
        }
        posts.put(post.id, post);
        return post;
    }

    /** The hashtags of a text, lower case, in order, each once. */
    static Set<String> hashtags(String text) {
        Set<String> tags = new LinkedHashSet<>();
        if (text != null) {
            Matcher matcher = HASHTAG.matcher(text);
            while (matcher.find()) {
                tags.add(matcher.group(1).toLowerCase(Locale.ROOT));
            }
        }
        return tags;
    }

    /** The profile ids mentioned in a text, in order, each once. */
    static Set<String> mentions(String text) {
        Set<String> ids = new LinkedHashSet<>();
        if (text != null) {
            Matcher matcher = MENTION.matcher(text);
            while (matcher.find()) {
                ids.add(matcher.group(1));
            }
        }
        return ids;
    }

    /** POST /activities: a photo post of an uploaded photo ({storageId, userComment, personalPhoto}). */
    private Object create(Call call) {
        State.User user = call.requireUser();
        long storageId = call.body.path("storageId").asLong(0);
        StorageApi.File file = mState.storage.files.get(storageId);
        if (file == null || !file.userId.equals(user.id)) {
            throw ApiError.invalid("activityError", "storageId", "invalidFieldValue");
        }
        String text = call.text("userComment");
        text = text == null ? "" : text.trim();
        if (text.length() > POST_MAX_LENGTH) {
            throw ApiError.invalid("activityError", "userComment", "tooLong");
        }
        Post post = newPost(user, storageId, text, call.body.path("personalPhoto").asBoolean(false));
        if (mState.contests != null) {
            mState.contests.complete(user, ContestApi.CREATE_POST);
        }
        for (String id : mentions(text)) {
            if (!id.equals(user.id) && mState.users.containsKey(id)) {
                count(id, "SYSTEM");
            }
        }
        return wrapper(post, user, 0);
    }

    private Object delete(Call call) {
        Post post = ownPost(call);
        posts.remove(post.id);
        Photos.Photo photo = mState.photos.byId.get(post.photoId);
        if (photo != null) {
            mState.photos.remove(photo);
        }
        return true;
    }

    private Object hide(Call call) {
        State.User user = call.requireUser();
        post(call).hiddenFor.add(user.id);
        return true;
    }

    private Object action(Call call) {
        State.User user = call.requireUser();
        return wrapper(post(call), user, call.queryInt("lastComments", 0));
    }

    /** GET /v2/feed/posts?ids=1,2,3: the posts of the ids that still exist, in that order. */
    private Object selection(Call call) {
        State.User user = call.requireUser();
        List<Object> list = new ArrayList<>();
        for (String id : String.valueOf(call.query("ids")).split(",")) {
            Post post = posts.get(parseId(id.trim()));
            if (post != null && visible(post, user)) {
                list.add(wrapper(post, user, 0));
            }
        }
        return list;
    }

    /**
     * One page of a feed, newest first: "self" holds the user's posts and those of the users the
     * user follows, "own" the posts of one user, "tag" the posts with the path's hashtag (none
     * hidden by the user, nor of a user either one banned). The "from" cursor is the last post the app holds: the page starts after
     * it (an id, or a time in milliseconds); "order" ASC gives oldest first, starting after it.
     */
    private Object feed(Call call, State.User owner, String kind, int limit) {
        State.User viewer = call.requireUser();
        String tag = "tag".equals(kind) ? call.param("tag").toLowerCase(Locale.ROOT) : null;
        List<Post> all = new ArrayList<>();
        for (Post post : posts.values()) {
            boolean fits = "self".equals(kind) ? post.authorId.equals(viewer.id) || viewer.followings.containsKey(post.authorId)
                    : "own".equals(kind) ? post.authorId.equals(owner.id) : post.tags.contains(tag);
            if (fits && visible(post, viewer)) {
                all.add(post);
            }
        }
        boolean ascending = "ASC".equals(call.query("order"));
        List<Object> page = new ArrayList<>();
        for (Post post : page(all, call.query("from"), ascending, limit)) {
            page.add(wrapper(post, viewer, 0));
        }
        return page;
    }

    /** The rule of the "from" cursors: up to limit items after the cursor in the order asked for. */
    static List<Post> page(List<Post> oldestFirst, String from, boolean ascending, int limit) {
        Long cursor = from == null || from.isEmpty() ? null : parseId(from);
        List<Post> page = new ArrayList<>();
        for (int i = 0; i < oldestFirst.size() && page.size() < Math.max(limit, 0); i++) {
            Post post = oldestFirst.get(ascending ? i : oldestFirst.size() - 1 - i);
            long key = cursor != null && cursor > 100000000000L ? post.time : post.id;
            if (cursor == null || (ascending ? key > cursor : key < cursor)) {
                page.add(post);
            }
        }
        return page;
    }

    /**
     * GET /v2/recommendedFeed: other users' posts, most liked first; the first page with a
     * snapshot token and all ids of the snapshot, so later pages come by id. A known snapshot
     * token gives its first page again.
     */
    private Object recommended(Call call) {
        State.User viewer = call.requireUser();
        String token = call.query("snapshot");
        List<Long> ids = token == null ? null : mSnapshots.get(token);
        if (ids == null) {
            List<Post> all = new ArrayList<>();
            for (Post post : posts.values()) {
                if (!post.authorId.equals(viewer.id) && visible(post, viewer)) {
                    all.add(post);
                }
            }
            all.sort(Comparator.comparingInt((Post post) -> post.likes.size()).reversed()
                    .thenComparing(Comparator.comparingLong((Post post) -> post.id).reversed()));
            ids = new ArrayList<>();
            for (Post post : all) {
                ids.add(post.id);
            }
            token = mState.newToken();
            mSnapshots.put(token, ids);
        }
        int limit = call.queryInt("limit", 10);
        List<Object> list = new ArrayList<>();
        for (Long id : ids) {
            Post post = posts.get(id);
            if (list.size() < limit && post != null && visible(post, viewer)) {
                list.add(wrapper(post, viewer, 0));
            }
        }
        return Json.map("snapshot", token, "posts", list, "ids", ids);
    }

    // --- Comments ---

    /**
     * GET /v3/activities/{id}/comments?from&limit: the newest comments before the "from" comment
     * id (the oldest one the app shows), oldest first, and the total.
     */
    private Object comments(Call call) {
        State.User viewer = call.requireUser();
        Post post = post(call);
        String from = call.query("from");
        Map<Long, Comment> before = from == null || from.isEmpty() ? post.comments : post.comments.headMap(parseId(from));
        return commentsJson(post, before, call.queryInt("limit", 10), viewer);
    }

    private Map<String, Object> commentsJson(Post post, Map<Long, Comment> comments, int limit, State.User viewer) {
        List<Comment> newest = new ArrayList<>(comments.values());
        List<Object> list = new ArrayList<>();
        for (Comment comment : newest.subList(Math.max(0, newest.size() - Math.max(limit, 0)), newest.size())) {
            list.add(commentJson(comment, viewer));
        }
        return Json.map("total", post.comments.size(), "list", list);
    }

    /**
     * POST /v3/activities/{id}/comments ({commentText}): the comment subscribes its author to the
     * post; the post's subscribers and the users mentioned get a new comment counted.
     */
    private Object comment(Call call) {
        State.User user = call.requireUser();
        Post post = post(call);
        String text = call.text("commentText");
        text = text == null ? "" : text.trim();
        if (text.isEmpty()) {
            throw ApiError.invalid("commentError", "commentText", "fieldIsRequired");
        }
        if (text.length() > COMMENT_MAX_LENGTH) {
            throw ApiError.invalid("commentError", "commentText", "tooLong");
        }
        Comment comment = new Comment(++mLastId, post.id, user.id, text);
        post.comments.put(comment.id, comment);
        Set<String> told = new LinkedHashSet<>(post.subscribers);
        told.addAll(mentions(text));
        told.remove(user.id);
        for (String id : told) {
            if (mState.users.containsKey(id)) {
                count(id, "ACTIVITY_COMMENTS");
            }
        }
        post.subscribers.add(user.id);
        return Json.map("comment", commentJson(comment, user), "subscribed", true);
    }

    /** The comment's author or the post's author may delete it. */
    private Object deleteComment(Call call) {
        State.User user = call.requireUser();
        Post post = post(call);
        Comment comment = post.comments.get(parseId(call.param("commentId")));
        if (comment == null) {
            throw ApiError.notFound();
        }
        if (!comment.authorId.equals(user.id) && !post.authorId.equals(user.id)) {
            throw ApiError.invalid("commentError", "commentId", "accessDenied");
        }
        post.comments.remove(comment.id);
        return true;
    }

    private Object subscribe(Call call, boolean subscribe) {
        State.User user = call.requireUser();
        if (subscribe) {
            post(call).subscribers.add(user.id);
        } else {
            post(call).subscribers.remove(user.id);
        }
        return true;
    }

    // --- Likes, tags, statistics, counters ---

    /** A like of a post or comment counts as new for the author (not for the author's own like). */
    private Object like(Call call, Set<String> likes, String authorId, boolean like) {
        State.User user = call.requireUser();
        if (like && likes.add(user.id) && !authorId.equals(user.id)) {
            count(authorId, "LIKES");
        } else if (!like) {
            likes.remove(user.id);
        }
        return true;
    }

    /** GET /tags?prefix&limit: the hashtags in use that start with the prefix, most used first. */
    private Object tags(Call call) {
        call.requireUser();
        String prefix = call.query("prefix");
        prefix = prefix == null ? "" : prefix.trim().replaceFirst("^#", "").toLowerCase(Locale.ROOT);
        List<String> tags = new ArrayList<>();
        for (String tag : tagUse().keySet()) {
            if (tag.startsWith(prefix) && tags.size() < call.queryInt("limit", 20)) {
                tags.add(tag);
            }
        }
        return tags;
    }

    /** The hashtags in use, most used first. */
    private Object recommendedTags(Call call) {
        call.requireUser();
        return new ArrayList<>(tagUse().keySet());
    }

    private Map<String, Integer> tagUse() {
        Map<String, Integer> use = new LinkedHashMap<>();
        for (Post post : posts.descendingMap().values()) {
            for (String tag : post.tags) {
                use.merge(tag, 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(use.entrySet());
        entries.sort((a, b) -> b.getValue() - a.getValue());
        Map<String, Integer> sorted = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : entries) {
            sorted.put(entry.getKey(), entry.getValue());
        }
        return sorted;
    }

    private Object opened(Call call) {
        call.requireUser();
        Post post = posts.get(call.body.path("activityId").asLong());
        if (post != null) {
            post.opened++;
        }
        return true;
    }

    /** GET /counters: every counter type with the user's value. */
    private Object counters(Call call) {
        State.User user = call.requireUser();
        Map<String, Integer> values = counters.getOrDefault(user.id, new LinkedHashMap<>());
        List<Object> list = new ArrayList<>();
        for (String type : new String[]{"GUESTS", "ACTIVITY_COMMENTS", "LIKES", "FOLLOWINGS", "CHATS", "CHAT_MESSAGES", "CHAT_FOLDERS", "SYSTEM"}) {
            list.add(Json.map("type", type, "objectId", null, "value", values.getOrDefault(type, 0)));
        }
        return list;
    }

    /** PUT /counters ({counters: [type, ...]}): those counters start again at 0. */
    private Object resetCounters(Call call) {
        State.User user = call.requireUser();
        Map<String, Integer> values = counters.get(user.id);
        for (com.fasterxml.jackson.databind.JsonNode type : call.body.path("counters")) {
            if (values != null) {
                values.remove(type.asText());
            }
        }
        return true;
    }

    // --- JSON and lookups ---

    /** A post as the app's ActionWrapper reads it, with the last comments asked for. */
    private Map<String, Object> wrapper(Post post, State.User viewer, int lastComments) {
        State.User author = mState.users.get(post.authorId);
        List<Object> albums = new ArrayList<>();
        Photos.Photo photo = mState.photos.byId.get(post.photoId);
        if (photo != null) {
            for (Long album : photo.albums) {
                albums.add(Json.map("id", album, "type", Photos.type(album), "name", Photos.name(album)));
            }
        }
        Map<String, Object> action = Json.map(
                "id", post.id,
                "likeCount", post.likes.size(),
                "liked", post.likes.contains(viewer.id),
                "user", ProfileApi.profile(mState, author, viewer),
                "dateTime", post.time,
                "payload", Json.map("id", post.photoId, "storageId", post.storageId, "userComment", post.text,
                        "width", post.width, "height", post.height, "albums", albums),
                "comments", commentsJson(post, post.comments, lastComments, viewer));
        return Json.map(
                "id", post.id,
                "banned", viewer.banned.contains(post.authorId),
                "subscribed", post.subscribers.contains(viewer.id),
                "activity", action);
    }

    private Map<String, Object> commentJson(Comment comment, State.User viewer) {
        State.User author = mState.users.get(comment.authorId);
        return Json.map(
                "id", comment.id,
                "likeCount", comment.likes.size(),
                "liked", comment.likes.contains(viewer.id),
                "activityId", comment.postId,
                "author", ProfileApi.profile(mState, author, viewer),
                "commentText", comment.text,
                "updates", false,
                "creationDate", comment.time,
                "hidden", false);
    }

    /**
     * Not hidden by the viewer, neither user banned the other, and its photo is still there (a
     * photo deleted from the albums, PhotoApi, takes its post along).
     */
    private boolean visible(Post post, State.User viewer) {
        State.User author = mState.users.get(post.authorId);
        return author != null && !author.isGone() && !post.hiddenFor.contains(viewer.id)
                && mState.photos.byId.containsKey(post.photoId)
                && !viewer.banned.contains(author.id) && !author.banned.contains(viewer.id);
    }

    private List<Post> ownPosts(State.User viewer, State.User owner) {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (post.authorId.equals(owner.id) && visible(post, viewer)) {
                list.add(post);
            }
        }
        return list;
    }

    private Post post(Call call) {
        call.requireUser();
        Post post = posts.get(parseId(call.param("id")));
        if (post == null) {
            throw ApiError.notFound();
        }
        return post;
    }

    /** A post of the signed-in user; another user's post is refused. */
    private Post ownPost(Call call) {
        Post post = post(call);
        if (!post.authorId.equals(call.requireUser().id)) {
            throw ApiError.invalid("activityError", "activityId", "accessDenied");
        }
        return post;
    }

    private Comment commentOf(Call call) {
        call.requireUser();
        Comment comment = findComment(parseId(call.param("id")));
        if (comment == null) {
            throw ApiError.notFound();
        }
        return comment;
    }

    private Comment findComment(long id) {
        for (Post post : posts.values()) {
            Comment comment = post.comments.get(id);
            if (comment != null) {
                return comment;
            }
        }
        return null;
    }

    private State.User user(Call call) {
        State.User viewer = call.requireUser();
        String id = call.param("userId");
        State.User user = "self".equals(id) ? viewer : mState.users.get(id);
        if (user == null || user.isGone()) {
            throw ApiError.userUnavailable();
        }
        return user;
    }

    private static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }
}
