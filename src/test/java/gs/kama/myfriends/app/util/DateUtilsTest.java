/*
 * Checks DateUtils.getFormattedDate against a clock fixed before each test and restored after it.
 * Minimal localized messages are installed so the relative texts are known.
 */
package gs.kama.myfriends.app.util;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.locale.Localization;

import static org.junit.Assert.assertEquals;

/**
 * The dates that feed, comments and notifications show: relative for today and yesterday, a full
 * date before.
 */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    private final DateTime mNow = new DateTime(2026, 3, 10, 15, 30);

    @Before
    public void setUp() throws Exception {
        // Joda's clock is pinned so "today" and "yesterday" do not depend on when the test runs.
        DateTimeUtils.setCurrentMillisFixed(mNow.getMillis());
        Localization.setLanguage("en");
        ((App) RuntimeEnvironment.getApplication()).setLocalization(new ObjectMapper().readValue(
                ("{'result':{'messages':{'datetime.todayAt':'Today at {time}','datetime.today':'Today',"
                        + "'datetime.yesterday':'Yesterday'}}}").replace('\'', '"'), Localization.class));
    }

    @After
    public void tearDown() {
        // The system clock comes back after each test, so later tests see real time.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void todayAndYesterdayAreRelative() {
        // Twenty minutes before the fixed 15:30 is 15:10, which fills {time} in the "today at"
        // message.
        assertEquals("Today at 15:10", DateUtils.getFormattedDate(mNow.minusMinutes(20).getMillis()));
        // Three hours earlier on the same day gives the plain "Today" message, with no time.
        assertEquals("Today", DateUtils.getFormattedDate(mNow.minusHours(3)));
        // Any hour of the previous day, here 23:00, is "Yesterday".
        assertEquals("Yesterday", DateUtils.getFormattedDate(mNow.minusDays(1).withHourOfDay(23)));
    }

    @Test
    public void olderDatesShowDayMonthAndTime() {
        // A week back falls outside the relative cases and shows two-digit day, month name and
        // time.
        assertEquals("03 March 09:05", DateUtils.getFormattedDate(new DateTime(2026, 3, 3, 9, 5)));
    }
}
