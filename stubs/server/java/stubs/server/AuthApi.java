/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * AuthApiService - registration by e-mail or phone, validation codes, login, password recovery,
 * social login and the one-time web sign-in token.
 */
package stubs.server;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class AuthApi {

    static final int MIN_PASSWORD_LENGTH = 6;

    /** Social network names as the app puts them in the path (AuthLoginSocialRequest). */
    static final List<String> NETWORKS = Arrays.asList(
            "facebook", "google", "ok", "instagram", "vk", "twitter", "linkedin", "foursquare");

    private final State mState;

    AuthApi(State state, Router router) {
        mState = state;
        router.add("GET", "/auth/token", this::token);
        router.add("GET", "/auth/login", this::webLogin);
        router.add("POST", "/auth/login", this::login);
        router.add("POST", "/auth/register", this::register);
        router.add("POST", "/auth/validation", this::validate);
        router.add("POST", "/v2/auth/validation/resend", this::resend);
        router.add("POST", "/v2/auth/validation/change", this::changeLogin);
        router.add("PUT", "/auth/password/recover", this::passwordRecover);
        router.add("PUT", "/auth/password/{login}/validate", this::passwordValidate);
        router.add("PUT", "/auth/password/{login}/change", this::passwordChange);
        router.add("POST", "/v2/auth/{socialNetwork}/mobile", this::socialLogin);
        router.add("POST", "/profiles/social/{socialNetwork}/mobile", this::socialProfile);
    }

    /** A user as the app's User model reads it. */
    static Map<String, Object> user(State state, State.User user) {
        return Json.map(
                "userId", user.id,
                "login", user.login,
                "type", user.type,
                "name", user.name,
                "surname", user.surname,
                "nickname", user.nickname,
                "birthDate", user.birthDate,
                "sex", user.sex,
                "residence", Places.residence(state.places.city(user.residenceId)),
                "validated", user.validated,
                "termsAccepted", user.termsAccepted,
                "userState", user.state());
    }

    /** A one-time token that signs a browser in as this user: "authToken=..." for /auth/login. */
    private Object token(Call call) {
        State.User user = call.requireUser();
        String token = mState.newToken();
        mState.webTokens.put(token, user.id);
        return "authToken=" + token;
    }

    /** The browser's sign-in with a token from /auth/token; it goes on to redirectLink. */
    private Object webLogin(Call call) {
        String userId = mState.webTokens.remove(String.valueOf(call.query("authToken")));
        State.User user = userId == null ? null : mState.users.get(userId);
        if (user == null || user.isGone()) {
            throw ApiError.field(ApiError.CODE_AUTH_FAILED, "authError", "authToken", "invalid");
        }
        call.signIn(user);
        String redirect = call.query("redirectLink");
        return Call.Raw.redirect(redirect == null || redirect.isEmpty() ? mState.baseUrl + "/" : redirect);
    }

    private Object login(Call call) {
        String login = call.text("login");
        String password = call.text("password");
        if (login == null || login.trim().isEmpty()) {
            throw ApiError.field(ApiError.CODE_AUTH_FAILED, "authError", "login", "invalid");
        }
        State.User user = mState.findByLogin(login);
        if (user == null || user.socialKey != null) {
            throw ApiError.field(ApiError.CODE_AUTH_FAILED, "authError", "login", "notFound");
        }
        if (password == null || !password.equals(user.password)) {
            throw ApiError.field(ApiError.CODE_AUTH_FAILED, "authError", "password", "userNotAuthenticated");
        }
        call.signIn(user);
        return user(mState, user);
    }

    /** A new account starts not validated; the code to validate it goes to the login. */
    private Object register(Call call) {
        String login = call.text("login");
        String password = call.text("password");
        String type = State.loginType(login);
        if (type == null) {
            throw ApiError.invalid("registrationError", "login", "validEmailOrPhoneRequired");
        }
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw ApiError.invalid("registrationError", "password", "invalidFieldValue");
        }
        if (mState.findByLogin(login) != null) {
            throw ApiError.invalid("registrationError", "login", "alreadyRegistered");
        }
        State.User user = mState.newUser(type, login.trim(), password);
        mState.sendCode("validation", user, false);
        call.signIn(user);
        return user(mState, user);
    }

    private Object validate(Call call) {
        State.User user = knownUser(call.text("userId"));
        if (!user.validated) {
            if (!mState.codeMatches("validation", user, call.text("check"))) {
                throw ApiError.invalid("authError", "check", "invalid");
            }
            user.validated = true;
            mState.dropCode("validation", user);
        }
        return true;
    }

    private Object resend(Call call) {
        State.User user = knownUser(call.text("userId"));
        if (user.validated) {
            throw ApiError.invalid("authError", "login", "alreadyValidated");
        }
        mState.sendCode("validation", user, call.body.path("byVoice").asBoolean(false));
        return true;
    }

    /**
     * Puts a new login on an account and sends it a new code. Without needAuth this is the
     * registration's "wrong e-mail or phone" step, allowed only before validation.
     */
    private Object changeLogin(Call call) {
        State.User user = knownUser(call.text("userId"));
        if ("true".equals(call.query("needAuth"))) {
            State.User current = call.requireUser();
            if (!current.id.equals(user.id)) {
                throw ApiError.notAuthorized();
            }
        } else if (user.validated && (call.user() == null || !call.user().id.equals(user.id))) {
            // A validated login changes only from the user's own session (the settings' dialogs).
            throw ApiError.notAuthorized();
        }
        String login = call.text("login");
        String type = State.loginType(login);
        if (type == null) {
            throw ApiError.invalid("registrationError", "login", "validEmailOrPhoneRequired");
        }
        State.User owner = mState.findByLogin(login);
        if (owner != null && owner != user) {
            throw ApiError.invalid("registrationError", "login", "alreadyRegistered");
        }
        user.login = login.trim();
        user.type = type;
        user.validated = false;
        mState.sendCode("validation", user, false);
        return true;
    }

    private Object passwordRecover(Call call) {
        State.User user = mState.findByLogin(call.text("login"));
        if (user == null || user.socialKey != null) {
            throw ApiError.field(ApiError.CODE_AUTH_FAILED, "authError", "login", "notFound");
        }
        mState.sendCode("recovery", user, false);
        return true;
    }

    private Object passwordValidate(Call call) {
        State.User user = recoveringUser(call.param("login"));
        if (!mState.codeMatches("recovery", user, call.text("code"))) {
            throw ApiError.invalid("authError", "code", "invalid");
        }
        return true;
    }

    /** The code proves the login is the user's, so the account counts as validated too. */
    private Object passwordChange(Call call) {
        State.User user = recoveringUser(call.param("login"));
        if (!mState.codeMatches("recovery", user, call.text("code"))) {
            throw ApiError.invalid("authError", "code", "invalid");
        }
        String password = call.text("newPassword");
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw ApiError.invalid("registrationError", "newPassword", "invalidFieldValue");
        }
        if (!password.equals(call.text("confirmPassword"))) {
            throw ApiError.invalid("registrationError", "confirmPassword", "notEqual");
        }
        user.password = password;
        user.validated = true;
        mState.dropCode("recovery", user);
        mState.closeSessionsOf(user.id, null);
        return true;
    }

    /**
     * Signs in with a network token; the first sign-in of a network account creates its user.
     * The network side is a stand-in too: it issues tokens "stub-<network>-<account>[-<more>]",
     * where <network> is the name in the path and <account> the account at the network.
     */
    private Object socialLogin(Call call) {
        String network = call.param("socialNetwork");
        String account = socialAccount(network, call.text("accessToken"));
        String key = network + ":" + account;
        State.User user = null;
        for (State.User candidate : mState.users.values()) {
            if (key.equals(candidate.socialKey) && !candidate.isGone()) {
                user = candidate;
            }
        }
        if (user == null) {
            user = mState.newUser("SOCIAL", key, null);
            user.socialKey = key;
            user.validated = true;
        }
        call.signIn(user);
        return user(mState, user);
    }

    /** What the network tells about its account: here what the account's user has filled in. */
    private Object socialProfile(Call call) {
        String network = call.param("socialNetwork");
        String key = network + ":" + socialAccount(network, call.text("accessToken"));
        for (State.User user : mState.users.values()) {
            if (key.equals(user.socialKey) && !user.isGone()) {
                return Json.map("email", null, "firstName", user.name, "lastName", user.surname,
                        "birthday", user.birthDate, "sex", user.sex);
            }
        }
        return Json.map("email", null, "firstName", null, "lastName", null, "birthday", null, "sex", null);
    }

    private static String socialAccount(String network, String token) {
        String prefix = "stub-" + network + "-";
        if (!NETWORKS.contains(network) || token == null || !token.startsWith(prefix)
                || token.length() == prefix.length()) {
            throw ApiError.field(ApiError.CODE_AUTH_FAILED, "authError", "accessToken", "invalid");
        }
        String rest = token.substring(prefix.length());
        int dash = rest.indexOf('-');
        return dash > 0 ? rest.substring(0, dash) : rest;
    }

    private State.User knownUser(String userId) {
        State.User user = userId == null ? null : mState.users.get(userId);
        if (user == null || user.isGone()) {
            throw ApiError.userUnavailable();
        }
        return user;
    }

    private State.User recoveringUser(String login) {
        State.User user = mState.findByLogin(login);
        if (user == null) {
            throw ApiError.field(ApiError.CODE_AUTH_FAILED, "authError", "login", "notFound");
        }
        return user;
    }
}
