/*
 * Subtype of ServiceErrorException, so a catch for service errors also catches it. It keeps the
 * same error list.
 */
package gs.kama.myfriends.app.api.exception;

import java.util.List;

import gs.kama.myfriends.app.api.network.model.Error;

public class UserBlockedException extends ServiceErrorException {

    private static final long serialVersionUID = -5366872884576852119L;

    public UserBlockedException(List<Error> pErrorList) {
        super(pErrorList);
    }
}
