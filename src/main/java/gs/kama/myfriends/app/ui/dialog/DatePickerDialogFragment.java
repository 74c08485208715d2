/*
 * Date picker dialog fragment that opens on a starting day, can be limited to a lowest and a
 * highest day, and passes the picked date to whoever hosts it. Times arrive as millisecond
 * arguments, where 0 means "not set". onCreate moves the bounds to the start and end hours of
 * their days and the starting time to noon. onDateSet then checks a noon timestamp for the picked
 * day against those bounds, so the check compares whole days. The picker is built on a context
 * whose Resources recovers from string-format type mismatches. A valid result goes to a
 * listener-implementing parent fragment, or failing that to the activity.
 */
package gs.kama.myfriends.app.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import gs.kama.myfriends.app.util.L;

import java.util.Calendar;
import java.util.IllegalFormatConversionException;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public final static String TAG = DatePickerDialogFragment.class.getSimpleName();
    private static final String EXTRA_KEY_INIT_TIME = "init_time";
    private static final String EXTRA_KEY_MAX_DATE = "max_date";
    private static final String EXTRA_KEY_MIN_DATE = "min_date";

    private long mInitTime;
    private long mMinDate;
    private long mMaxDate;

    /**
     * Starts on the current time with both bounds set to 0, so the picker has no limits.
     */
    public static DatePickerDialogFragment newInstance() {
        return newInstance(System.currentTimeMillis(), 0, 0);
    }

    /**
     * The arguments are ordered max before min, which differs from the field order; swapping them
     * silently flips the range.
     */
    public static DatePickerDialogFragment newInstance(long defaultTime, long maxDate, long minDate) {
        Bundle args = new Bundle();
        args.putLong(EXTRA_KEY_INIT_TIME, defaultTime);
        args.putLong(EXTRA_KEY_MAX_DATE, maxDate);
        args.putLong(EXTRA_KEY_MIN_DATE, minDate);
        DatePickerDialogFragment fragment = new DatePickerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mInitTime = getArguments().getLong(EXTRA_KEY_INIT_TIME, System.currentTimeMillis());
        mMaxDate = getArguments().getLong(EXTRA_KEY_MAX_DATE, 0);
        mMinDate = getArguments().getLong(EXTRA_KEY_MIN_DATE, 0);
        if (mMinDate != 0) {
            // withHourOfDay changes only the hour, so a minimum at 15:30 becomes 00:30 of the same
            // day and a maximum at 08:10 becomes 23:10. The noon value checked in onDateSet
            // therefore passes on both edge days.
            mMinDate = new DateTime(mMinDate).withHourOfDay(0).getMillis();
            L.v("Minimal picker date: " + new DateTime(mMinDate));
        }
        if (mMaxDate != 0) {
            mMaxDate = new DateTime(mMaxDate).withHourOfDay(23).getMillis();
            L.v("Maximal picker date: " + new DateTime(mMaxDate));
        }
        if (mInitTime != 0) {
            mInitTime = new DateTime(mInitTime).withHourOfDay(12).getMillis();
            L.v("Selected picker date: " + new DateTime(mInitTime));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar uses the default time zone and a zero-based month, which is what the
        // DatePickerDialog constructor expects.
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mInitTime);
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog pickerDialog = new DatePickerDialog(getContextWrapper(), this, year, month, day);
        // If a bound is rejected by the picker, the error is logged and the dialog is returned
        // with whichever bounds were already applied.
        try {
            if (mMaxDate != 0) {
                pickerDialog.getDatePicker().setMaxDate(mMaxDate);
            }
            if (mMinDate != 0) {
                pickerDialog.getDatePicker().setMinDate(mMinDate);
            }
        } catch (Exception e) {
            L.e("Can't set min/max date", e);
        }
        return pickerDialog;
    }

    /**
     * Every getString(id, args) call from the picker goes through a lazily built Resources copy.
     * When a format conversion throws, the copy replaces each occurrence of that conversion with
     * %s and formats again in the configuration locale, so for example "%d" given a String
     * argument is printed as text. Other Resources calls behave as usual.
     */
    private ContextWrapper getContextWrapper() {
        return new ContextWrapper(getActivity()) {

            private Resources wrappedResources;

            @Override
            public Resources getResources() {
                Resources r = super.getResources();
                if (wrappedResources == null) {
                    wrappedResources = new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
                        @Override
                        @NonNull
                        public String getString(int id, Object... formatArgs) throws NotFoundException {
                            String string;
                            try {
                                string = super.getString(id, formatArgs);
                            } catch (IllegalFormatConversionException ifce) {
                                L.e("IllegalFormatConversionException Fixed!", ifce);
                                String template = super.getString(id);
                                // Only the plain form, such as "%d", is matched here; a flagged or
                                // indexed form such as "%1$d" is left as it was.
                                template = template.replaceAll("%" + ifce.getConversion(), "%s");
                                string = String.format(getConfiguration().locale, template, formatArgs);
                            }
                            return string;
                        }
                    };
                }
                return wrappedResources;
            }
        };
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        boolean isValidated = true;
        // The picker's month is zero-based and LocalDate's is one-based, so June arrives as 5 and
        // is passed as 6; noon keeps the value inside the day in the default zone.
        DateTime selectDate = new LocalDate(year, monthOfYear + 1, dayOfMonth).toDateTime(new LocalTime(12, 0));
        if (mMinDate != 0 && mMaxDate != 0) {
            // A Joda Interval includes its start and excludes its end. Here the end is 23:xx of
            // the last day, so noon of that day still passes.
            isValidated = new Interval(mMinDate, mMaxDate).contains(selectDate);
        } else if (mMinDate != 0) {
            isValidated = selectDate.getMillis() >= mMinDate;
        } else if (mMaxDate != 0) {
            isValidated = selectDate.getMillis() <= mMaxDate;
        }
        if (!isValidated) {
            // An out-of-range date is only logged; no listener is notified and the dialog closes
            // as usual.
            L.w("Selected date is not validated range: " + selectDate);
        } else {
            // Notification stops at the first target that implements OnDateSetListener, so the
            // activity is called only when the parent fragment is absent or does not implement it.
            boolean handled = notifyResult(getParentFragment(), view, year, monthOfYear, dayOfMonth);
            handled = handled || notifyResult(getParentFragment(), view, year, monthOfYear, dayOfMonth);
            handled = handled || notifyResult(getActivity(), view, year, monthOfYear, dayOfMonth);
            L.v("onDataSet notify result: " + handled);
        }
    }

    private boolean notifyResult(Object target, DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        boolean handled = false;
        // The instanceof test is false for null as well, so a missing parent fragment or activity
        // is simply skipped.
        if (target != null && target instanceof DatePickerDialog.OnDateSetListener) {
            DatePickerDialog.OnDateSetListener listener = (DatePickerDialog.OnDateSetListener) target;
            listener.onDateSet(view, year, monthOfYear, dayOfMonth);
            handled = true;
        }
        return handled;
    }
}
