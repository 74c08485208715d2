/*
 * Unit tests for RangeSeekBar outside any screen. setUp gives it a fixed scale, a zone divider and
 * an exact 1000 px layout. touch turns a fraction of the track into an x position and sends the
 * event straight to onTouchEvent. A listener stores the value each thumb reports when the seek
 * stops.
 */
package gs.kama.myfriends.app.ui.view;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import gs.kama.myfriends.app.util.simple.SimpleRangeSeekBarListener;

import static org.junit.Assert.assertEquals;

/**
 * The age range bar of the search: 18..99 with the ages up to 45 on the first 70% of the bar.
 */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    /**
     * An exact width makes the touch positions, and so the values they map to, the same on every
     * run.
     */
    private static final int WIDTH = 1000;

    private RangeSeekBar mBar;

    @Before
    public void setUp() {
        mBar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        mBar.setScaleRangeMin(18f);
        mBar.setScaleRangeMax(99f);
        mBar.setZoneDivider(45f);
        mBar.setZoneDividerPosition(0.7f);
        mBar.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        mBar.layout(0, 0, WIDTH, mBar.getMeasuredHeight());
    }

    private void touch(int action, float fraction) {
        float radius = mBar.getMeasuredHeight() / 2f;
        // The track is inset by half the bar's height at each end; if the height were 40, fraction
        // 0.35 would give x = 20 + 0.35 × 960 = 356.
        float x = radius + fraction * (WIDTH - 2 * radius);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, radius, 0);
        mBar.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void savedRangeIsShownWhateverRangeTheBarHeldBefore() {
        mBar.setThumbValue(0, 20);
        mBar.setThumbValue(1, 30);

        // Thumb 0 moves to 40 while thumb 1 still holds 30; the asserts show each value is taken
        // as set, not clamped by the previous range.
        mBar.setThumbValue(0, 40);
        mBar.setThumbValue(1, 60);

        assertEquals(40f, mBar.getThumbValue(0), 0f);
        assertEquals(60f, mBar.getThumbValue(1), 0f);
    }

    @Test
    public void draggingMapsTheBarThroughTheDividerAndStopsAtTheOtherThumb() {
        final float[] stopped = new float[2];
        mBar.setListener(new SimpleRangeSeekBarListener() {
            @Override
            public void onSeekStop(RangeSeekBar view, int thumbIndex, float value) {
                stopped[thumbIndex] = value;
            }
        });

        touch(MotionEvent.ACTION_DOWN, 0.99f);
        touch(MotionEvent.ACTION_UP, 0.7f);
        // Releasing at 0.7 of the track, the divider's position, gives the divider value 45.
        assertEquals(45f, stopped[1], 0.01f);

        touch(MotionEvent.ACTION_DOWN, 0.01f);
        // The lower thumb is dragged to 0.9, past the upper thumb that now sits at 45, and stops
        // there.
        touch(MotionEvent.ACTION_MOVE, 0.9f);
        touch(MotionEvent.ACTION_UP, 0.9f);
        assertEquals(45f, stopped[0], 0.01f);

        touch(MotionEvent.ACTION_DOWN, 0f);
        touch(MotionEvent.ACTION_UP, 0.35f);
        // 0.35 is half of the 0.7 before the divider, so the value is 18 + 0.5 × (45 − 18) = 31.5.
        assertEquals(31.5f, stopped[0], 0.01f);
    }
}
