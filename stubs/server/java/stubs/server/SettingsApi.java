/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * SettingsApiService - the list of problems a user can report and the support requests sent,
 * kept as the support team's inbox - and the web documents under /file/{language}/ (the FAQ and
 * help pages the settings parse, the terms and the privacy policy).
 */
package stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SettingsApi {

    /** Problem choices: id, code (a localization key) and its English text. */
    private static final Object[][] PROBLEMS = {
            {1, "supportProblem.signIn", "I cannot sign in"},
            {2, "supportProblem.photos", "Photos do not upload"},
            {3, "supportProblem.messages", "Messages are not delivered"},
            {4, "supportProblem.payments", "A payment did not arrive"},
            {5, "supportProblem.other", "Something else"},
    };

    /** Web documents by file name: title and, for the FAQ and help pages, question and answer pairs. */
    private static final Map<String, String[]> FILES = new LinkedHashMap<>();

    static {
        FILES.put("faq.html", new String[]{"Frequently asked questions",
                "How do I add a wish?", "Open Wishes, tap the add button, choose what you want to do, when and where.",
                "Why was my avatar declined?", "An avatar must show your face clearly. Please upload another photo."});
        FILES.put("help.html", new String[]{"Help",
                "How do I change my e-mail?", "Open Settings, then Account, and confirm the new address with the code we send.",
                "How do I delete my account?", "Open Settings, then Account, then Delete account; you can recover it for 30 days."});
        FILES.put("terms-of-use.html", new String[]{"Terms of use"});
        FILES.put("privacy-policy.html", new String[]{"Privacy policy"});
    }

    private final State mState;
    /** Support requests, oldest first: user id, problem id, e-mail, text and the device fields. */
    private final List<Map<String, Object>> mRequests = new ArrayList<>();

    SettingsApi(State state, Router router) {
        mState = state;
        state.support = this;
        for (Object[] problem : PROBLEMS) {
            state.addText((String) problem[1], (String) problem[2]);
        }
        router.add("GET", "/support/problems", this::problems);
        router.add("POST", "/support", this::send);
        router.add("GET", "/file/{lang}/{name}", this::file);
    }

    /** The user's profile as the server holds it (the app's own view of it: e-mail, phone, settings). */
    public Map<String, Object> profileOf(String login) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            return user == null ? null : ProfileApi.profile(mState, user, user);
        }
    }

    /** The support requests the user of the login sent, oldest first. */
    public List<Map<String, Object>> requestsOf(String login) {
        synchronized (mState) {
            State.User user = mState.findByLogin(login);
            List<Map<String, Object>> requests = new ArrayList<>();
            for (Map<String, Object> request : mRequests) {
                if (user != null && user.id.equals(request.get("userId"))) {
                    requests.add(request);
                }
            }
            return requests;
        }
    }

    /**
     * A web document as HTML: each question is an item with its title and body; the question on
     * declined avatars has the id that the app's link to it names (SettingsFAQFragment).
     */
    private Object file(Call call) {
        String[] file = FILES.get(call.param("name"));
        if (file == null || !CommonApi.LANGUAGE.equals(call.param("lang"))) {
            return new Call.Raw(404, "text/html; charset=UTF-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder html = new StringBuilder("<html><head><title>").append(file[0]).append("</title></head><body><h1>")
                .append(file[0]).append("</h1>");
        for (int i = 1; i + 1 < file.length; i += 2) {
            String id = file[i].contains("avatar declined") ? "avatar-declined" : "q" + (i / 2 + 1);
            html.append("<item id=\"").append(id).append("\"><itemTitle>").append(file[i])
                    .append("</itemTitle><itemBody><p>").append(file[i + 1]).append("</p></itemBody></item>");
        }
        return new Call.Raw(200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }

    private Object problems(Call call) {
        call.requireUser();
        List<Object> problems = new ArrayList<>();
        for (Object[] problem : PROBLEMS) {
            problems.add(Json.map("id", problem[0], "code", problem[1]));
        }
        return problems;
    }

    /** Takes a request: a listed problem, a text and an e-mail to answer to are required. */
    private Object send(Call call) {
        State.User user = call.requireUser();
        int problemId = call.body.path("problemId").asInt(-1);
        boolean listed = false;
        for (Object[] problem : PROBLEMS) {
            listed |= problem[0].equals(problemId);
        }
        if (!listed) {
            throw ApiError.invalid("supportError", "problemId", "fieldIsRequired");
        }
        String text = call.text("problemText");
        if (text == null || text.trim().isEmpty()) {
            throw ApiError.invalid("supportError", "problemText", "fieldIsRequired");
        }
        String email = call.text("email");
        if (email == null || !"EMAIL".equals(State.loginType(email))) {
            throw ApiError.invalid("supportError", "email", "fieldIsRequired");
        }
        mRequests.add(Json.map(
                "userId", user.id,
                "problemId", problemId,
                "email", email.trim(),
                "problemText", text.trim(),
                "userOs", call.text("userOs"),
                "currentClientBuild", call.text("currentClientBuild"),
                "currentDevice", call.text("currentDevice"),
                "screen", call.text("screen")));
        return true;
    }
}
