/*
 * Parses reply envelopes with the app's own Jackson mapper and checks two behaviours. A reply with
 * a non-empty errors list makes get throw instead of returning the result. Each Error builds its
 * localized text from its message id and details, looked up in the Localization installed on the
 * App.
 */
package gs.kama.myfriends.app.api.network.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.exception.ServiceErrorException;
import gs.kama.myfriends.app.api.network.robospice.NetworkService;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.ExceptionFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/**
 * The reply envelope: a result, or errors that reach callers as a ServiceErrorException, and the
 * texts of those errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultTest {

    private final ObjectMapper mMapper = NetworkService.createDefaultObjectMapper();

    /**
     * The JSON here is written with single quotes, which are turned into double quotes before
     * parsing. The anonymous TypeReference keeps the Integer type argument, which a plain
     * Result.class would lose.
     */
    private Result<Integer> read(String json) throws Exception {
        return mMapper.readValue(json.replace('\'', '"'), new TypeReference<Result<Integer>>() {
        });
    }

    @Test
    public void replyWithErrorsThrowsTheServiceErrors() throws Exception {
        // An empty errors list counts as success, so get gives the parsed 5.
        assertEquals(Integer.valueOf(5), read("{'result':5,'errors':[]}").get());

        Result<Integer> failed = read("{'result':null,'errors':[{'code':301,'message':'authError',"
                + "'details':{'password':'userNotAuthenticated'}}]}");
        try {
            failed.get();
            fail("A reply with errors gave a result");
        } catch (RuntimeException e) {
            // Any RuntimeException is caught, and ExceptionFinder is left to find the
            // ServiceErrorException and its Error list in it.
            assertNotNull(ExceptionFinder.getException(e, ServiceErrorException.class));
            List<Error> errors = ExceptionFinder.getErrors(e);
            assertEquals(301, errors.get(0).getCode());
            assertEquals("userNotAuthenticated", errors.get(0).getDetails().get("password"));
        }
    }

    @Test
    public void errorTextKeyComesFromMessageAndFirstDetail() throws Exception {
        ((App) RuntimeEnvironment.getApplication()).setLocalization(new ObjectMapper().readValue(
                ("{'result':{'messages':{'authError.login.notFound':'No such user','userUnavailableError':"
                        + "'User unavailable','serviceError.serviceUnavailable':'Try later'}}}").replace('\'', '"'),
                Localization.class));
        // The expected keys, traced: the message, the first detail's key and that key's value are
        // joined with dots, giving authError.login.notFound. A message without details is used as
        // is. Code 500 with no message ends at serviceError.serviceUnavailable.
        List<Error> errors = mMapper.readValue(("[{'code':301,'message':'authError','details':{'login':'notFound'}},"
                + "{'code':651,'message':'userUnavailableError'},{'code':500}]").replace('\'', '"'),
                new TypeReference<List<Error>>() {
                });
        assertEquals("No such user", errors.get(0).getLocalizedMessage());
        assertEquals("User unavailable", errors.get(1).getLocalizedMessage());
        assertEquals("Try later", errors.get(2).getLocalizedMessage());
    }
}
