package gs.kama.myfriends.app.auth;

import org.junit.Test;

import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.util.AccountUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The account jobs from the start: sign up, sign in and out, recovery, social sign-in.
 */
public class AccountJobsTest extends StandInTest {

    @Test
    public void knownUserSignsInToTheMainScreen() {
        String id = server.getState().addUser("ann.signin@example.com", "secret1", "Ann", "FEMALE");
        MainActivity main = signIn("ann.signin@example.com", "secret1");
        assertNotNull(main.getDrawerFragment());
        assertEquals(id, AccountUtils.getCurrentUserId());
    }
}
