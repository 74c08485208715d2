package gs.kama.myfriends.app.wishes;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.time.Duration;

import android.support.v4.view.ViewPager;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.adapter.settings.PinCodePagerAdapter;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsPinCodePageFragment;

/**
 * Helpers of the tests of wishes, settings, contests and bonuses: a child fragment, letting time
 * pass and typing a PIN code.
 */
public abstract class WishesAreaTest extends StandInTest {

    /** The first fragment of the type below the parent (at any depth) once it has a view. */
    protected static <T extends Fragment> T child(final Fragment parent, final Class<T> type) {
        waitUntil(type.getSimpleName(), () -> find(parent, type) != null && find(parent, type).getView() != null);
        return type.cast(find(parent, type));
    }

    private static Fragment find(Fragment parent, Class<?> type) {
        for (Fragment fragment : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment found = fragment == null ? null : find(fragment, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A user's pause before the next tap (the app drops taps that come too quickly). */
    protected static void pause() {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Types the code into the PIN code page at the position (0: the code, 1: again), one digit a
     * field as the keyboard does, and waits until the page has taken it.
     */
    protected static void enterPin(SettingsPinCodePageFragment pin, int position, String code) {
        ViewPager pager = (ViewPager) pin.getView().findViewById(R.id.view_pager);
        waitUntil("PIN page " + position + " (current " + pager.getCurrentItem() + ")", () -> pager.getCurrentItem() == position
                && ((PinCodePagerAdapter) pager.getAdapter()).getFragment(position) != null
                && ((PinCodePagerAdapter) pager.getAdapter()).getFragment(position).getView() != null);
        View page = ((PinCodePagerAdapter) pager.getAdapter()).getFragment(position).getView();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int[] fields = {R.id.code_edit_0, R.id.code_edit_1, R.id.code_edit_2, R.id.code_edit_3};
        for (int i = 0; i < fields.length; i++) {
            TextView field = (TextView) page.findViewById(fields[i]);
            field.requestFocus();
            if (!field.isFocused()) {
                throw new AssertionError("PIN field " + i + " takes no focus: " + field.getWidth() + "x" + field.getHeight()
                        + " shown " + field.isShown() + " focusable " + field.isFocusable() + " touch " + field.isInTouchMode());
            }
            field.setText(code.substring(i, i + 1));
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

}
