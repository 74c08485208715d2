/*
 * Finds the first ServiceErrorException in a throwable's cause chain and reads the server's error
 * list from it: the message to show, the form field an error names, the whole list, the first
 * entry or one picked by its message text. Each reader returns null when no such exception is in
 * the chain or its list is null or empty, except getLocalizedMessage, which falls back to the
 * localized service-unavailable text.
 */
package gs.kama.myfriends.app.util;

import android.support.annotation.Nullable;

import com.octo.android.robospice.persistence.exception.SpiceException;

import gs.kama.myfriends.app.api.exception.ServiceErrorException;
import gs.kama.myfriends.app.api.network.model.Error;
import gs.kama.myfriends.app.locale.Localization;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;

public abstract class ExceptionFinder {

    /**
     * Uses commons-lang ExceptionUtils: indexOfType finds the first throwable in the cause chain
     * that is of the class or a subclass of it, and that index is valid in getThrowableList, which
     * lists the same chain from the outer error inward; an index of -1 means no match and gives
     * null.
     */
    public static <T> T getException(Throwable error, Class<T> clazz) {
        T result;
        int index = ExceptionUtils.indexOfType(error, clazz);
        if (index < 0) {
            result = null;
        } else {
            @SuppressWarnings("unchecked")
            T throwable = (T) ExceptionUtils.getThrowableList(error).get(index);
            result = throwable;
        }
        return result;
    }

    public static String getLocalizedMessage(Throwable error) {
        // The default stays unless a service error with at least one entry is found, and only the
        // first entry's message is used.
        String result = getServiceUnavailableMessage();
        final ServiceErrorException errorException = getException(error, ServiceErrorException.class);
        if (errorException != null) {
            List<Error> errorList = errorException.getErrorList();
            if (errorList != null && !errorList.isEmpty()) {
                result = errorList.get(0).getLocalizedMessage();
            }
        }
        return result;
    }

    /**
     * Returns the first key of the first error's details map that also appears in fieldNames, in
     * the map's key iteration order; for example, keys {email, password} with fieldNames
     * [password] give "password", and no overlap gives null.
     */
    public static String getErrorFieldName(List<String> fieldNames, SpiceException error) {
        String result;
        final ServiceErrorException errorException = getException(error, ServiceErrorException.class);
        if (errorException == null) {
            result = null;
        } else {
            List<Error> errorList = errorException.getErrorList();
            if (errorList != null && !errorList.isEmpty()) {
                result = null;
                Error errorItem = errorList.get(0);
                if (errorItem != null && errorItem.getDetails() != null && !errorItem.getDetails().isEmpty()) {
                    Set<String> errorKeys = errorItem.getDetails().keySet();
                    for (String fieldName : errorKeys) {
                        if (fieldNames.contains(fieldName)) {
                            result = fieldName;
                            break;
                        }
                    }
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    public static List<Error> getErrors(Throwable error) {
        List<Error> result;
        final ServiceErrorException errorException = getException(error, ServiceErrorException.class);
        if (errorException == null) {
            result = null;
        } else {
            List<Error> errorList = errorException.getErrorList();
            // An empty list is reported as null, so callers only need a null check.
            if (errorList == null || errorList.isEmpty()) {
                result = null;
            } else {
                result = errorList;
            }
        }
        return result;
    }

    @Nullable
    public static Error getError(Throwable error) {
        Error result;
        List<Error> errors = getErrors(error);
        if (errors == null || errors.isEmpty()) {
            result = null;
        } else {
            result = errors.get(0);
        }
        return result;
    }

    @Nullable
    public static Error getErrorByMessage(Throwable error, String message) {
        Error result;
        final ServiceErrorException errorException = getException(error, ServiceErrorException.class);
        if (errorException == null) {
            result = null;
        } else {
            List<Error> errorList = errorException.getErrorList();
            if (errorList == null || errorList.isEmpty()) {
                result = null;
            } else {
                result = null;
                for (Error errorItem : errorList) {
                    // The comparison ignores case, and the first matching entry wins.
                    if (errorItem != null && errorItem.getMessage().equalsIgnoreCase(message)) {
                        result = errorItem;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public static String getServiceUnavailableMessage() {
        return Localization.getString("$serviceError.serviceUnavailable");
    }
}
