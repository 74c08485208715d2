package gs.kama.myfriends.app.api.network.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.exception.ServiceErrorException;

import java.util.List;

/**
 * Envelope of every server reply: {"result": ..., "errors": [...]}. A reply with errors has no
 * usable result.
 *
 * @param <T> result type
 */
public class Result<T> {

    @JsonProperty("result")
    private T mResult;

    @JsonProperty("errors")
    private List<Error> mErrors;

    public List<Error> getErrors() {
        return mErrors;
    }

    /**
     * Returns the result, or throws when the server sent errors. The callers' methods declare no
     * checked exceptions, so the {@link ServiceErrorException} travels as the cause of an unchecked
     * one; ExceptionFinder finds it in the cause chain.
     */
    public T get() {
        if (mErrors != null && !mErrors.isEmpty()) {
            throw new RuntimeException(new ServiceErrorException(mErrors));
        }
        return mResult;
    }

    @Override
    public String toString() {
        return "Result{" +
                "result=" + mResult +
                ", errors=" + mErrors +
                '}';
    }
}
