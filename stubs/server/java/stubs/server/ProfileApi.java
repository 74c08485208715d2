/*
 * Part of the stand-in of the app's server (see StubServer): the calls of the app's
 * ProfileApiService - profiles, base and advanced fields, nickname, devices, password, settings
 * properties, deleting and recovering the account.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the advanced option lists and their localization texts from the OPTIONS table in the
 * constructor, then registers every route with the Router. Each handler except nicknameFree starts
 * with requireUser, then reads or changes the shared State.User records. setValues and setAdvanced
 * check every field first and throw an ApiError before any field changes. A bad password or delete
 * request also fails before anything changes. The static profile builder is shared by this class's
 * handlers and callers given a State. The code fixes some values: postsCount is 0, connectionType
 * is ANDROID, vipSettings is UNSUBSCRIBED, and interfaceLanguageId 1 is the only one accepted.
 */
final class ProfileApi {

    static final int MIN_AGE = 18;
    static final int MAX_AGE = 100;
    /** A deleted account can be recovered for this long. */
    static final long RECOVERY_MS = 30L * 24 * 60 * 60 * 1000;
    /** A user seen this recently is online. */
    static final long ONLINE_MS = 5 * 60 * 1000L;

    static final List<String> DELETE_REASONS = Arrays.asList(
            "FAMILY_REASON", "DONT_APPRECIATE", "RUDE", "LOT_OF_ADS", "OTHER");

    /**
     * Choices of the advanced profile: the option list's name, the profile field that holds a
     * choice (null for none) and the English names. Each item's code is "<list>.<n>", a key of
     * the localization.
     */
    private static final Object[][] OPTIONS = {
            {"professionOptions", "profession", "IT specialist", "Engineer", "Doctor", "Teacher", "Student", "Artist", "Manager", "Other"},
            {"professionGroupOptions", null, "Science and technology", "Health", "Education", "Arts", "Business"},
            {"bodyTypeOptions", "bodyType", "Slim", "Athletic", "Average", "A few extra pounds"},
            {"weedHabitOptions", "weedHabit", "Never", "Sometimes"},
            {"smokingHabitOptions", "smokingHabit", "Never", "Sometimes", "Often"},
            {"drinkingHabitOptions", "drinkingHabit", "Never", "Socially", "Often"},
            {"maritalStatusOptions", "maritalStatus", "Single", "In a relationship", "Married"},
            {"educationOptions", "education", "Secondary school", "College", "University"},
            {"incomeOptions", "income", "Low", "Average", "High"},
            {"religiousViewOptions", "religiousView", "Not religious", "Christian", "Muslim", "Jewish", "Buddhist", "Other"},
            {"languageOptions", "languages", "English", "Russian", "German", "French", "Spanish", "Italian"},
    };

    private static final List<String> INTERESTS = Arrays.asList(
            "music", "sport", "travel", "movies", "books", "cooking", "photography", "dancing");

    private final State mState;
    /** Option lists by name, as the app's AdvancedOptions reads them. */
    private final Map<String, List<Map<String, Object>>> mOptions = new LinkedHashMap<>();

    ProfileApi(State state, Router router) {
        mState = state;
        for (Object[] row : OPTIONS) {
            String list = (String) row[0];
            String prefix = list.substring(0, list.length() - "Options".length());
            List<Map<String, Object>> items = new ArrayList<>();
            for (int i = 2; i < row.length; i++) {
                String code = prefix + "." + (i - 1);
                items.add(Json.map("id", i - 1, "code", code, "message", row[i]));
                mState.addText(code, (String) row[i]);
            }
            mOptions.put(list, items);
        }
        for (String interest : INTERESTS) {
            mState.addText(interest, Character.toUpperCase(interest.charAt(0)) + interest.substring(1));
        }
        router.add("GET", "/profiles/base", this::baseProfile);
        router.add("POST", "/profiles/base", this::setValues);
        router.add("PUT", "/v2/profiles", this::setValues);
        router.add("GET", "/profiles/advancedOptions", this::advancedOptions);
        router.add("POST", "/profiles/advanced", this::setAdvanced);
        router.add("PUT", "/profiles/properties", this::setProperties);
        router.add("PUT", "/profiles/password", this::setPassword);
        router.add("POST", "/profiles/device", this::registerDevice);
        router.add("PUT", "/profiles/device/subscribe", call -> subscribeDevice(call, true));
        router.add("PUT", "/profiles/device/unsubscribe", call -> subscribeDevice(call, false));
        router.add("PUT", "/profiles/self/delete", this::delete);
        router.add("PUT", "/profiles/self/recover", this::recover);
        router.add("GET", "/profiles/{id}", this::profile);
        router.add("GET", "/search/searchByName", this::searchByName);
        router.add("GET", "/search/searchByNickname", this::searchByNickname);
        router.add("GET", "/users/check", this::nicknameFree);
    }

    /**
     * A profile as the app's FullProfile (and Profile) reads it; the e-mail, phone, language and
     * settings only for its own user.
     */
    Map<String, Object> profile(State.User user, State.User viewer) {
        return profile(mState, user, viewer);
    }

    static Map<String, Object> profile(State mState, State.User user, State.User viewer) {
        boolean self = viewer != null && viewer.id.equals(user.id);
        Places.City residence = mState.places.city(user.residenceId);
        Places.City current = user.latitude == null ? residence : mState.places.nearest(user.latitude, user.longitude);
        Double distance = null;
        if (!self && viewer != null && viewer.latitude != null && user.latitude != null) {
            distance = Math.round(Places.distanceKm(viewer.latitude, viewer.longitude, user.latitude, user.longitude) * 10) / 10.0;
        }
        Map<String, Object> profile = Json.map(
                "id", user.id,
                "name", user.name,
                "surname", user.surname,
                "nickname", user.nickname,
                "sex", user.sex,
                "residence", Places.residence(residence),
                "currentCity", Places.residence(current),
                "avatarStorageId", mState.photos.avatarStorageId(user.id),
                "avatarCandidateStorageId", self ? mState.photos.candidateStorageId(user.id) : 0,
                "accountType", user.vipUntil > System.currentTimeMillis() ? "VIP" : "ORDINAL",
                "userState", user.state(),
                "age", age(user.birthDate),
                "onlineState", System.currentTimeMillis() - user.lastSeen < ONLINE_MS ? "ONLINE" : "OFFLINE",
                "connectionType", "ANDROID",
                "distance", distance,
                "birthDate", user.birthDate,
                "baseFieldsModified", user.baseFieldsModified);
        if (self) {
            profile.put("email", user.email());
            profile.put("phone", user.phone());
            profile.put("interfaceLanguage", CommonApi.languages().get(0));
            // The units are metric until the user picks others.
            Map<String, Object> properties = new LinkedHashMap<>();
            properties.put("HEIGHT_MEASUREMENTS", "CENTIMETERS");
            properties.put("WEIGHT_MEASUREMENTS", "KILO");
            properties.putAll(user.properties);
            profile.put("properties", properties);
            profile.put("deletedAt", user.deletedAt == 0 ? null : Instant.ofEpochMilli(user.deletedAt).toString());
            profile.put("willCompletelyDeletedAt", user.deleteCompletelyAt == 0 ? null : Instant.ofEpochMilli(user.deleteCompletelyAt).toString());
        }
        return profile;
    }

    /** GET /profiles/{id}: the whole profile (ProfileWrapper) of "self" or of a user id. */
    private Object profile(Call call) {
        State.User viewer = call.requireUser();
        String id = call.param("id");
        State.User user = "self".equals(id) ? viewer : mState.users.get(id);
        if (user == null || user.isGone()) {
            throw ApiError.userUnavailable();
        }
        boolean self = user == viewer;
        if (!self) {
            mState.guests.visit(viewer, user);
        }
        Map<String, Object> advanced = new LinkedHashMap<>(user.advanced);
        return Json.map(
                "userId", user.id,
                "baseProfileInfo", profile(user, viewer),
                "advancedProfileInfo", advanced,
                "subscriptionProfileInfo", Json.map(
                        "followersCount", SubscriptionApi.entries(mState, user, "followers").size(),
                        "followingsCount", SubscriptionApi.entries(mState, user, "followings").size(),
                        "friendsCount", SubscriptionApi.entries(mState, user, "friends").size(),
                        "postsCount", 0,
                        "isFollow", viewer.followings.containsKey(user.id)),
                "vipSettings", Json.map("state", "UNSUBSCRIBED"),
                "interests", user.interests,
                "wishes", mState.wishes == null ? new ArrayList<>() : mState.wishes.wrappersOf(user, viewer),
                "bannedByCurrent", viewer.banned.contains(user.id),
                "bannedCurrent", user.banned.contains(viewer.id),
                "avatar", PhotoApi.json(mState.photos.byId.get(mState.photos.avatars.get(user.id))),
                "avatarCandidate", self ? PhotoApi.json(mState.photos.byId.get(mState.photos.candidates.get(user.id))) : null,
                "keyFields", Json.map(
                        "userId", user.id,
                        "name", user.name,
                        "surname", user.surname,
                        "birthDate", user.birthDate,
                        "sex", user.sex,
                        "residence", Places.residence(mState.places.city(user.residenceId)),
                        "login", self ? user.login : null,
                        "type", user.type,
                        "validated", user.validated,
                        "termsAccepted", user.termsAccepted),
                "balance", self ? (long) user.coins : null);
    }

    private Object baseProfile(Call call) {
        State.User user = call.requireUser();
        return profile(user, user);
    }

    /**
     * Sets the base fields the body holds (ProfileBody.Values); absent fields stay. Everything is
     * checked before anything changes. Name, surname, gender and birth date may be changed once
     * after the profile was complete.
     */
    private Object setValues(Call call) {
        State.User user = call.requireUser();
        JsonNode body = call.body;
        String name = trimmed(call.text("name"));
        if (body.has("name") && name == null) {
            throw ApiError.invalid("registrationError", "name", "fieldIsRequired");
        }
        String surname = trimmed(call.text("surname"));
        if (body.has("surname") && surname == null) {
            throw ApiError.invalid("profileError", "surname", "fieldIsRequired");
        }
        String nickname = trimmed(call.text("nickname"));
        if (nickname != null) {
            checkNickname(nickname, user);
        }
        String sex = call.text("sex");
        if (sex != null && !sex.equals("MALE") && !sex.equals("FEMALE")) {
            throw ApiError.invalid("registrationError", "sex", "fieldIsRequired");
        }
        Integer residenceId = body.hasNonNull("residenceId") ? body.get("residenceId").asInt() : null;
        if (residenceId != null && mState.places.city(residenceId) == null) {
            throw ApiError.invalid("registrationError", "residenceId", "fieldIsRequired");
        }
        String birthDate = call.text("birthDate");
        if ("null".equals(birthDate)) {
            birthDate = null;
        }
        if (birthDate != null) {
            Integer age = age(birthDate.length() > 10 ? birthDate.substring(0, 10) : birthDate);
            if (age == null || age < MIN_AGE || age > MAX_AGE) {
                throw ApiError.invalid("registrationError", "birthDate", "invalidFieldValue");
            }
            birthDate = birthDate.substring(0, 10);
        }
        boolean complete = user.name != null && user.surname != null && user.sex != null && user.birthDate != null;
        boolean baseChange = changes(name, user.name) || changes(surname, user.surname)
                || changes(sex, user.sex) || changes(birthDate, user.birthDate);
        if (complete && baseChange && user.baseFieldsModified) {
            throw ApiError.invalid("profileError", "name", "modificationForbidden");
        }
        if (body.hasNonNull("interfaceLanguageId") && body.get("interfaceLanguageId").asInt() != 1) {
            throw ApiError.invalid("profileError", "interfaceLanguageId", "invalidFieldValue");
        }
        if (name != null) {
            user.name = name;
        }
        if (surname != null) {
            user.surname = surname;
        }
        if (nickname != null) {
            user.nickname = nickname;
        }
        if (sex != null) {
            user.sex = sex;
        }
        if (residenceId != null) {
            user.residenceId = residenceId;
        }
        if (birthDate != null) {
            user.birthDate = birthDate;
        }
        if (body.path("termsAccepted").asBoolean(false)) {
            user.termsAccepted = true;
        }
        if (complete && baseChange) {
            user.baseFieldsModified = true;
        }
        return true;
    }

    private Object advancedOptions(Call call) {
        call.requireUser();
        Map<String, Object> options = new LinkedHashMap<>(mOptions);
        options.put("interestsOptions", INTERESTS);
        options.put("localeLanguageOptions", CommonApi.languages());
        return options;
    }

    /**
     * Sets the advanced profile (ProfileAdvancedBody.Values). A choice is sent as an option item
     * and kept as the server's own item of that id; null clears it.
     */
    private Object setAdvanced(Call call) {
        State.User user = call.requireUser();
        Map<String, Object> values = new LinkedHashMap<>(user.advanced);
        for (String field : new String[]{"height", "weight"}) {
            JsonNode value = call.body.get(field);
            if (value != null && !value.isNull()) {
                if (!value.canConvertToInt() || value.asInt() <= 0) {
                    throw ApiError.invalid("profileError", field, "invalidFieldValue");
                }
                values.put(field, value.asInt());
            }
        }
        for (String field : new String[]{"heightMeasurement", "weightMeasurement"}) {
            if (call.text(field) != null) {
                values.put(field, call.text(field));
            }
        }
        for (Object[] row : OPTIONS) {
            String field = (String) row[1];
            JsonNode value = call.body.get(field);
            if (field == null || value == null) {
                continue;
            }
            List<Map<String, Object>> options = mOptions.get((String) row[0]);
            if (value.isArray()) {
                List<Object> items = new ArrayList<>();
                for (JsonNode element : value) {
                    items.add(option(options, field, element));
                }
                values.put(field, items);
            } else if (value.isNull()) {
                values.remove(field);
            } else {
                values.put(field, option(options, field, value));
            }
        }
        JsonNode interests = call.body.get("interests");
        if (interests != null && interests.isArray()) {
            List<String> chosen = new ArrayList<>();
            for (JsonNode interest : interests) {
                if (!INTERESTS.contains(interest.asText())) {
                    throw ApiError.invalid("profileError", "interests", "invalidFieldValue");
                }
                chosen.add(interest.asText());
            }
            user.interests.clear();
            user.interests.addAll(chosen);
        }
        user.advanced.clear();
        user.advanced.putAll(values);
        return true;
    }

    /** Stores the settings the body holds (Profile.Properties names). */
    private Object setProperties(Call call) {
        State.User user = call.requireUser();
        for (Iterator<Map.Entry<String, JsonNode>> it = call.body.fields(); it.hasNext(); ) {
            Map.Entry<String, JsonNode> property = it.next();
            if (!property.getValue().isNull()) {
                user.properties.put(property.getKey(), Json.MAPPER.convertValue(property.getValue(), Object.class));
            }
        }
        return true;
    }

    /** A new password ends the user's other sessions. */
    private Object setPassword(Call call) {
        State.User user = call.requireUser();
        if (user.password != null && !user.password.equals(call.text("currentPassword"))) {
            throw ApiError.invalid("profileError", "currentPassword", "invalid");
        }
        String password = call.text("newPassword");
        if (password == null || password.length() < AuthApi.MIN_PASSWORD_LENGTH) {
            throw ApiError.invalid("profileError", "newPassword", "invalidFieldValue");
        }
        if (!password.equals(call.text("confirmPassword"))) {
            throw ApiError.invalid("profileError", "confirmPassword", "notEqual");
        }
        user.password = password;
        mState.closeSessionsOf(user.id, call.session);
        return true;
    }

    private Object registerDevice(Call call) {
        State.User user = call.requireUser();
        String deviceId = deviceId(call);
        Map<String, Object> device = Json.map(
                "deviceType", call.text("deviceType"),
                "pushSubscriptionId", call.text("pushSubscriptionId"),
                "subscribed", call.text("pushSubscriptionId") != null);
        user.devices.put(deviceId, device);
        return true;
    }

    private Object subscribeDevice(Call call, boolean subscribe) {
        State.User user = call.requireUser();
        String deviceId = deviceId(call);
        Map<String, Object> device = user.devices.get(deviceId);
        if (device == null) {
            device = Json.map("deviceType", call.text("deviceType"));
            user.devices.put(deviceId, device);
        }
        if (call.text("pushSubscriptionId") != null) {
            device.put("pushSubscriptionId", call.text("pushSubscriptionId"));
        }
        device.put("subscribed", subscribe);
        return true;
    }

    /** Starts the deletion: the account can be recovered until willCompletelyDeletedAt. */
    private Object delete(Call call) {
        State.User user = call.requireUser();
        if (user.deletedAt > 0) {
            throw ApiError.invalid("profileError", "userState", "invalidUserState");
        }
        if (!DELETE_REASONS.contains(call.text("reason"))) {
            throw ApiError.invalid("profileError", "reason", "fieldIsRequired");
        }
        user.deletedAt = System.currentTimeMillis();
        user.deleteCompletelyAt = user.deletedAt + RECOVERY_MS;
        return profile(user, user);
    }

    private Object recover(Call call) {
        State.User user = call.requireUser();
        if (user.deletedAt == 0) {
            throw ApiError.invalid("profileError", "userState", "invalidUserState");
        }
        user.deletedAt = 0;
        user.deleteCompletelyAt = 0;
        user.recoveredAt = System.currentTimeMillis();
        return profile(user, user);
    }

    /** Users whose name, surname or nickname starts with the prefix (the caller left out). */
    private Object searchByName(Call call) {
        State.User viewer = call.requireUser();
        String prefix = String.valueOf(call.query("prefix")).trim().toLowerCase(Locale.ROOT);
        List<Object> found = new ArrayList<>();
        for (State.User user : mState.users.values()) {
            if (user != viewer && !user.isGone() && !prefix.isEmpty()
                    && (startsWith(user.name, prefix) || startsWith(user.surname, prefix) || startsWith(user.nickname, prefix))) {
                found.add(profile(user, viewer));
            }
        }
        return found;
    }

    private Object searchByNickname(Call call) {
        State.User viewer = call.requireUser();
        String nickname = call.query("nickname");
        State.User user = nickname == null ? null : mState.findByNickname(nickname.trim());
        return user == null ? null : profile(user, viewer);
    }

    /** True when the nickname is well-formed and nobody else has it. */
    private Object nicknameFree(Call call) {
        try {
            checkNickname(String.valueOf(call.query("nickname")).trim(), call.user());
            return true;
        } catch (ApiError e) {
            return false;
        }
    }

    private void checkNickname(String nickname, State.User user) {
        if (!nickname.matches("[A-Za-z0-9_.]{3,30}")) {
            throw ApiError.invalid("profileError", "nickname", "invalidFieldValue");
        }
        State.User owner = mState.findByNickname(nickname);
        if (owner != null && owner != user) {
            throw ApiError.invalid("profileError", "nickname", "belongsToOtherUser");
        }
    }

    private static Map<String, Object> option(List<Map<String, Object>> options, String field, JsonNode item) {
        int id = item.path("id").asInt(-1);
        for (Map<String, Object> option : options) {
            if (option.get("id").equals(id)) {
                return option;
            }
        }
        throw ApiError.invalid("profileError", field, "invalidFieldValue");
    }

    private static String deviceId(Call call) {
        String deviceId = call.text("deviceId");
        if (deviceId == null || deviceId.isEmpty()) {
            throw ApiError.invalid("profileError", "deviceId", "fieldIsRequired");
        }
        return deviceId;
    }

    /** Age in whole years of a yyyy-MM-dd birth date; null when there is none or it is unreadable. */
    static Integer age(String birthDate) {
        if (birthDate == null) {
            return null;
        }
        try {
            return Period.between(LocalDate.parse(birthDate), LocalDate.now()).getYears();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static String trimmed(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static boolean changes(String value, String old) {
        return value != null && old != null && !value.equals(old);
    }

    private static boolean startsWith(String value, String prefix) {
        return value != null && value.toLowerCase(Locale.ROOT).startsWith(prefix);
    }
}
