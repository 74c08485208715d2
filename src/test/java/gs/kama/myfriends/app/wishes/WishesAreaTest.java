package gs.kama.myfriends.app.wishes;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import android.support.v4.view.ViewPager;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.StandInTest;
import gs.kama.myfriends.app.adapter.settings.PinCodePagerAdapter;
import gs.kama.myfriends.app.ui.fragment.settings.SettingsPinCodePageFragment;
import gs.kama.myfriends.app.event.NavigationEvent;
import gs.kama.myfriends.app.model.NavigationItem;
import gs.kama.myfriends.app.ui.activity.MainActivity;
import gs.kama.myfriends.app.util.NavigationManager;

/**
 * Helpers of the tests of wishes, settings, contests and bonuses: opening a drawer item, the page
 * on screen, a child fragment and the texts inside a view.
 */
public abstract class WishesAreaTest extends StandInTest {

    /** Opens the drawer item as a tap on it does, and returns the page once it is shown. */
    protected static <T extends Fragment> T open(MainActivity main, NavigationItem.NavigationItemId item, Class<T> page) {
        main.getEventBus().post(new NavigationEvent.ItemSelected(item));
        return page(page);
    }

    /** The page on screen once it is of the given type. */
    protected static <T extends Fragment> T page(final Class<T> page) {
        waitUntil(page.getSimpleName(), () -> page.isInstance(NavigationManager.getInstance().getContentFragment()));
        return page.cast(NavigationManager.getInstance().getContentFragment());
    }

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

    /** True when a visible text inside the view contains the part. */
    protected static boolean shows(View view, String part) {
        for (String text : texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
