/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * ContestApiService - the running contest (its window and page, for /metadata "contest.ny"), each
 * user's points by task, and posts sent to the contest with a contest type (a task type id) - and
 * the banner images of marketing messages (/banners/{id}/{size}).
 */
package stubs.server;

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

public final class ContestApi {

    /** Contest tasks: type id (the app's ContestTask.TaskType) and the points one completion earns. */
    static final int LOGIN = 1;
    static final int SEARCH_POST = 2;
    static final int SEARCH_PROFILE = 3;
    static final int CREATE_WISH = 4;
    static final int CREATE_POST = 5;
    private static final int[][] TASKS = {
            {LOGIN, 1}, {SEARCH_POST, 10}, {SEARCH_PROFILE, 5}, {CREATE_WISH, 3}, {CREATE_POST, 2},
    };
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final State mState;
    /** Completed tasks by user id, then task type id. */
    private final Map<String, Map<Integer, Integer>> mCompleted = new LinkedHashMap<>();
    /** Posts in the contest: activity id to contest type, and who sent each one. */
    private final Map<Long, Integer> mTypes = new LinkedHashMap<>();
    private final Map<Long, String> mSentBy = new LinkedHashMap<>();
    /** The contest runs from start to finish (ms); disabled when enabled is false. */
    private boolean mEnabled = true;
    private long mStart = System.currentTimeMillis() - DAY_MS;
    private long mFinish = System.currentTimeMillis() + 30 * DAY_MS;

    ContestApi(State state, Router router) {
        mState = state;
        state.contests = this;
        state.addText("contest.bannerText.task.type.1", "You signed in today and earned {points} points!");
        state.addText("contest.bannerText.task.type.2", "Your post is in the contest: {points} points!");
        state.addText("contest.bannerText.task.type.3", "You found a profile and earned {points} points!");
        state.addText("contest.bannerText.task.type.4", "You want to {wish} and earned {points} points!");
        state.addText("contest.bannerText.task.type.5", "Your new post earned {points} points!");
        router.add("GET", "/contest/points", this::points);
        router.add("PUT", "/activities/{activityId}/contest/type/{typeId}", this::mark);
        router.add("DELETE", "/activities/{activityId}/contest", this::unmark);
        router.add("GET", "/banners/{id}/{size}", call -> new Call.Raw(200, "image/png", banner()));
    }

    /** A banner picture (PNG): a plain coloured band, as wide as the staff's banners are. */
    private static byte[] banner() {
        BufferedImage image = new BufferedImage(320, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x3F, 0x51, 0xB5));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // --- Test hooks (what the staff running the contest would do) ---

    /** Runs the contest now (or stops it): /metadata tells the app from its next start. */
    public void setRunning(boolean running) {
        synchronized (mState) {
            mEnabled = running;
            mStart = System.currentTimeMillis() - DAY_MS;
            mFinish = running ? System.currentTimeMillis() + 30 * DAY_MS : mStart;
        }
    }

    /** The contest type of the post, or null when it is not in the contest. */
    public Integer typeOf(long activityId) {
        synchronized (mState) {
            return mTypes.get(activityId);
        }
    }

    /** The user's points in the running contest. */
    public int points(String login) {
        synchronized (mState) {
            int points = 0;
            for (Object task : tasks(mState.findByLogin(login))) {
                points += (Integer) ((Map<?, ?>) task).get("points");
            }
            return points;
        }
    }

    // --- For other areas ---

    /**
     * Counts one completion of the task (a type id) for the user while the contest runs, and tells
     * the user the points earned by a CONTEST notification with the payload ({"wish": ...},
     * {"activity": ..., "tag": ...} or null).
     */
    void complete(State.User user, int typeId, Map<String, Object> payload) {
        if (running()) {
            mCompleted.computeIfAbsent(user.id, id -> new LinkedHashMap<>()).merge(typeId, 1, Integer::sum);
            if (mState.notifications != null) {
                mState.notifications.add(user, user, "CONTEST", Json.map(
                        "userId", user.id, "points", pointsOf(typeId), "type", "TASK_COMPLETED",
                        "taskTypeId", typeId, "payload", payload));
            }
        }
    }

    /** A completion without a payload (e.g. a new post). */
    void complete(State.User user, int typeId) {
        complete(user, typeId, null);
    }

    private static int pointsOf(int typeId) {
        for (int[] task : TASKS) {
            if (task[0] == typeId) {
                return task[1];
            }
        }
        return 0;
    }

    /** "contest.ny" of /metadata (the app's metadata Contest). */
    Map<String, Object> metadata() {
        return Json.map(
                "enabled", running(),
                "start", Instant.ofEpochMilli(mStart).toString(),
                "finish", Instant.ofEpochMilli(mFinish).toString(),
                "contestUrl", mState.baseUrl + "/contest");
    }

    private boolean running() {
        long now = System.currentTimeMillis();
        return mEnabled && now >= mStart && now < mFinish;
    }

    // --- Calls ---

    /** Every task with the points the user earned by it and how often it was done. */
    private Object points(Call call) {
        return tasks(call.requireUser());
    }

    private List<Object> tasks(State.User user) {
        Map<Integer, Integer> completed = user == null ? null : mCompleted.get(user.id);
        List<Object> tasks = new ArrayList<>();
        for (int[] task : TASKS) {
            int count = completed == null ? 0 : completed.getOrDefault(task[0], 0);
            tasks.add(Json.map("typeId", task[0], "points", count * task[1], "completedTasks", count));
        }
        return tasks;
    }

    /** Sends a post to the running contest as a task type; sending it again changes the type. */
    private Object mark(Call call) {
        State.User user = call.requireUser();
        long activityId = activityId(call);
        if (mState.feed != null && mState.feed.post(activityId) == null) {
            throw ApiError.notFound();
        }
        int typeId = typeId(call.param("typeId"));
        if (!running()) {
            throw ApiError.invalid("contestError", "contest", "notRunning");
        }
        Integer old = mTypes.put(activityId, typeId);
        if (old == null) {
            mSentBy.put(activityId, user.id);
            complete(user, typeId, Json.map("activity", null, "tag", null));
        }
        return true;
    }

    /** Takes a post out of the contest; only its sender may. */
    private Object unmark(Call call) {
        State.User user = call.requireUser();
        long activityId = activityId(call);
        if (!mTypes.containsKey(activityId)) {
            throw ApiError.notFound();
        }
        if (!user.id.equals(mSentBy.get(activityId))) {
            throw ApiError.invalid("contestError", "activityId", "notOwner");
        }
        int typeId = mTypes.remove(activityId);
        mSentBy.remove(activityId);
        Map<Integer, Integer> completed = mCompleted.get(user.id);
        if (completed != null && completed.getOrDefault(typeId, 0) > 0) {
            completed.merge(typeId, -1, Integer::sum);
        }
        return true;
    }

    private static long activityId(Call call) {
        try {
            return Long.parseLong(call.param("activityId"));
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }

    private static int typeId(String value) {
        try {
            int typeId = Integer.parseInt(value);
            for (int[] task : TASKS) {
                if (task[0] == typeId) {
                    return typeId;
                }
            }
        } catch (NumberFormatException e) {
            // falls through to the error
        }
        throw ApiError.invalid("contestError", "typeId", "invalidFieldValue");
    }
}
