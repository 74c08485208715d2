package gs.kama.myfriends.app.util;

import android.support.annotation.Nullable;

import gs.kama.myfriends.app.locale.Localization;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class DateUtils {

    /**
     * Get formatted action date. Dates older than yesterday are formatted
     * as day, month and time.
     *
     * @param millis timestamp
     * @return formatted date
     */
    @Nullable
    public static String getFormattedDate(long millis) {
        return getFormattedDate(new DateTime(millis));
    }

    /**
     * Get formatted action date. Dates older than yesterday are formatted
     * as day, month and time.
     *
     * @param dateTime JodaTime object
     * @return formatted date or null if dateTime is null
     */
    @Nullable
    public static String getFormattedDate(DateTime dateTime) {
        String result;
        if (dateTime == null) {
            result = null;
        } else {
            LocalDateTime localDateTime = dateTime.withZone(DateTimeZone.getDefault()).toLocalDateTime();
            // Both dates are compared in the default time zone as calendar days, so a minute past
            // midnight already counts as yesterday for late-evening events.
            int daysBetween = Days.daysBetween(localDateTime.toLocalDate(), LocalDate.now()).getDays();
            switch (daysBetween) {
                case 0: {
                    // Hours.hoursBetween counts whole hours, so "today at HH:mm" is shown only for
                    // events under an hour old; older ones today get the plain "today" text.
                    int hoursBetween = Hours.hoursBetween(localDateTime, LocalDateTime.now()).getHours();
                    if (hoursBetween == 0) {
                        result = Localization.getString("$datetime.todayAt").replace("{time}", localDateTime.toString("HH:mm"));
                    } else {
                        result = Localization.getString("$datetime.today");
                    }
                    break;
                }
                case 1: {
                    result = Localization.getString("$datetime.yesterday");
                    break;
                }
                default: {
                    // A future date gives a negative day count and also lands here, as a full
                    // date.
                    result = dateTime.withZone(DateTimeZone.getDefault())
                            .toString("dd MMMM HH:mm", Localization.getLocale());
                    break;
                }
            }
        }
        return result;
    }
}
