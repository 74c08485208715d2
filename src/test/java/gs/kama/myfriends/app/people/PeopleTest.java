package gs.kama.myfriends.app.people;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import gs.kama.myfriends.app.StandInTest;

/**
 * Helpers of the tests of people, profiles and photos: finding a fragment, waiting for texts,
 * and tapping a text.
 */
public abstract class PeopleTest extends StandInTest {

    /** The fragment of the type anywhere below the manager (dialogs included), or null. */
    protected static Fragment find(FragmentManager manager, Class<? extends Fragment> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment found = fragment == null || !fragment.isAdded() ? null : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits for a text containing each part inside the view; the failure names what it shows. */
    protected static void waitForTexts(final Callable<View> view, final String... parts) {
        try {
            waitUntil(Arrays.toString(parts), () -> {
                for (String part : parts) {
                    if (view.call() == null || !shows(view.call(), part)) {
                        return false;
                    }
                }
                return true;
            });
        } catch (AssertionError e) {
            View shown = null;
            try {
                shown = view.call();
            } catch (Exception ignored) {
                // Nothing to show.
            }
            throw new AssertionError(e.getMessage() + "; shown: " + (shown == null ? null : texts(shown)), e);
        }
    }

    /** Taps the text shown inside the view: the nearest view around it that takes clicks or checks. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        while (view != null && !view.hasOnClickListeners() && !(view instanceof CompoundButton)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("Nothing to tap at " + text + " in " + texts(root));
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
