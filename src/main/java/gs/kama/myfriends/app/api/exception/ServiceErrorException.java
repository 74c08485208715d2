/*
 * Checked exception that carries the list of Error objects returned by the service. The list is
 * kept as passed in, and toString includes it.
 */
package gs.kama.myfriends.app.api.exception;

import java.util.List;

import gs.kama.myfriends.app.api.network.model.Error;

public class ServiceErrorException extends Exception {

    private final List<Error> mErrorList;

    public ServiceErrorException(List<Error> pErrorList) {
        mErrorList = pErrorList;
    }

    public List<Error> getErrorList() {
        return mErrorList;
    }

    @Override
    public String toString() {
        return "ServiceErrorException{" +
                "errors: " + mErrorList +
                '}';
    }
}
