/*
 * Shows the time left until the contest finish time from App metadata as days, hours and minutes,
 * each number followed by a smaller localized label, and redraws it once a minute. start() marks
 * the view active and redraws at once. Each run then re-posts itself on mHandler for as long as
 * mIsActive stays true. stop() is the only thing that clears the flag and drops the pending post,
 * so without it the view keeps redrawing every minute even when it is off screen.
 */
package gs.kama.myfriends.app.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.TextFormatUtils;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.Minutes;

public class ContestCounterTextView extends TextView {

    /**
     * The display has minute resolution, so one redraw per minute keeps the shown minutes current.
     */
    private static final long UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    private boolean mIsActive = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so every
     * redraw runs on that thread.
     */
    private final Handler mHandler = new Handler();

    private final Runnable mUpdateRunnable = new Runnable() {

        @Override
        public void run() {
            // Removing itself first keeps at most one post queued, even when start() runs it
            // directly while an earlier post is still pending.
            mHandler.removeCallbacks(this);

            if (mIsActive) {
                updateTimerText();
                mHandler.postDelayed(this, UPDATE_INTERVAL_MS);
            }
        }
    };

    public ContestCounterTextView(Context context) {
        this(context, null);
    }

    public ContestCounterTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ContestCounterTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressLint("DefaultLocale")
    private void updateTimerText() {
        SpannableStringBuilder text = new SpannableStringBuilder();

        // Zero when the contest or its finish is missing. The epoch is never after now, so the
        // counter then shows 0, 00, 00.
        final long finishTime = getContestFinishTime();

        DateTime finishDate = new DateTime(finishTime);
        int days = 0;
        int hours = 0;
        int minutes = 0;
        if (finishDate.isAfterNow()) {
            days = Days.daysBetween(DateTime.now(), finishDate).getDays();
            // Hours and minutes are what remains after whole days and hours are taken out. With 1
            // day 3 h 25 min left, 27 total hours give 27 - 24 = 3, and 1645 total minutes give
            // 1645 - 1440 - 180 = 25.
            hours = Hours.hoursBetween(DateTime.now(), finishDate).getHours() - days * 24;
            minutes =
                    Minutes.minutesBetween(DateTime.now(), finishDate).getMinutes() - days * 24 * 60
                            - hours * 60;
        }

        L.i("days: " + days + ", hours: " + hours + " minutes: " + minutes);


        // days
        text.append(String.valueOf(days));

        String daysString = getDaysText(days);

        Spannable daysSpannable = new SpannableString(daysString);
        // With dip set to true the label is drawn at 12 density-independent units, while the
        // numbers keep the view's own text size.
        daysSpannable.setSpan(new AbsoluteSizeSpan(12, true), 0, daysSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.append(daysSpannable);

        // hours
        text.append(String.format("%02d", hours));

        String hoursString = Localization.getString("$datetime.hoursCount");

        Spannable hoursSpannable = new SpannableString(hoursString);
        hoursSpannable.setSpan(new AbsoluteSizeSpan(12, true), 0, hoursSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.append(hoursSpannable);

        // minutes
        text.append(String.format("%02d", minutes));
        String minString = Localization.getString("$datetime.minsCount");

        Spannable minSpannable = new SpannableString(minString);
        minSpannable.setSpan(new AbsoluteSizeSpan(12, true), 0, minSpannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        text.append(minSpannable);

        setText(text);
    }

    private long getContestFinishTime() {
        long finishTime = 0;
        if (App.getMetadata().getContest() != null
                && App.getMetadata().getContest().getFinish() != null) {
            finishTime = App.getMetadata().getContest().getFinish().getMillis();
        }
        return finishTime;
    }

    /**
     * Picks the day label from the TextFormatUtils.getPlural result. A result of 0 takes plural1,
     * 1 takes plural2, and any other value takes plural0.
     */
    private String getDaysText(int days) {
        String string;
        switch (TextFormatUtils.getPlural(days)) {
            case 0:
                string = Localization.getString("$datetime.dayCount.plural1");
                break;
            case 1:
                string = Localization.getString("$datetime.dayCount.plural2");
                break;
            default:
                string = Localization.getString("$datetime.dayCount.plural0");
                break;
        }
        return string;
    }

    public void start() {
        mIsActive = true;
        // Any queued run is dropped before the direct call, so the redraw happens now and only one
        // follow-up gets posted.
        mHandler.removeCallbacks(mUpdateRunnable);
        mUpdateRunnable.run();
    }

    public void stop() {
        mIsActive = false;
        mHandler.removeCallbacks(mUpdateRunnable);
    }

}
