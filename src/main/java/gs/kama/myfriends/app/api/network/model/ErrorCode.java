package gs.kama.myfriends.app.api.network.model;

/**
 * Numeric error codes the app tells apart in {@link Error#getCode()}.
 */
public enum ErrorCode {
    /**
     * CSRF token expired; comes with message "requestForbiddenError" and a "csrf" detail.
     */
    CSRF_EXPIRED(10),
    /**
     * Wrong login or password.
     */
    AUTH_FAILED(301),
    /**
     * The other user is deleted or not available.
     */
    USER_UNAVAILABLE(651),
    /**
     * The action is allowed only for VIP users.
     */
    USER_RESTRICTION(660),
    /**
     * The purchase receipt was already handled.
     */
    TRANSACTION_ALREADY_COMPLETED(1510);

    private final int mCode;

    ErrorCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
