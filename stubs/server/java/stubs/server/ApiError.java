/*
 * Part of the stand-in of the app's server (see StubServer): an error reply, sent as the "errors"
 * list of the Result envelope.
 */
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An error the server answers with: a numeric code, a message id such as "authError" and
 * optional details (field name to error id). The app shows it as the localized text
 * "$message.field.id" (or "$message" without details).
 */
final class ApiError extends RuntimeException {

    private static final long serialVersionUID = 1L;

    /** Code of an expired or missing CSRF token (with message requestForbiddenError). */
    static final int CODE_CSRF_EXPIRED = 10;
    /** Code of a call that needs a signed-in user made without one. */
    static final int CODE_NOT_AUTHORIZED = 11;
    /** Wrong login or password. */
    static final int CODE_AUTH_FAILED = 301;
    /** A form field was wrong or missing. */
    static final int CODE_INVALID_FIELD = 400;
    static final int CODE_NOT_FOUND = 404;
    /** The other user is deleted or does not exist. */
    static final int CODE_USER_UNAVAILABLE = 651;

    final int status;
    final int code;
    final String messageId;
    final Map<String, String> details;

    ApiError(int status, int code, String messageId, Map<String, String> details) {
        super(messageId + (details == null ? "" : " " + details));
        this.status = status;
        this.code = code;
        this.messageId = messageId;
        this.details = details;
    }

    /** An error about one form field: {"code": code, "message": messageId, "details": {field: id}}. */
    static ApiError field(int code, String messageId, String field, String id) {
        Map<String, String> details = new LinkedHashMap<>();
        details.put(field, id);
        return new ApiError(400, code, messageId, details);
    }

    static ApiError invalid(String messageId, String field, String id) {
        return field(CODE_INVALID_FIELD, messageId, field, id);
    }

    static ApiError csrfExpired() {
        Map<String, String> details = new LinkedHashMap<>();
        details.put("csrf", "expired");
        return new ApiError(403, CODE_CSRF_EXPIRED, "requestForbiddenError", details);
    }

    static ApiError notAuthorized() {
        return new ApiError(403, CODE_NOT_AUTHORIZED, "requestForbiddenError", null);
    }

    static ApiError userUnavailable() {
        return new ApiError(400, CODE_USER_UNAVAILABLE, "userUnavailableError", null);
    }

    static ApiError notFound() {
        return new ApiError(404, CODE_NOT_FOUND, "notFoundError", null);
    }

    /** The error as the app's Error model reads it. */
    Map<String, Object> toJson() {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("code", code);
        json.put("message", messageId);
        if (details != null) {
            json.put("details", details);
        }
        return json;
    }
}
