package gs.kama.myfriends.app.util.simple;

import gs.kama.myfriends.app.ui.view.RangeSeekBar;

/**
 * A {@link RangeSeekBar.OnRangeSeekBarChangeListener} with empty methods, so callers override only
 * the ones they need.
 */
public class SimpleRangeSeekBarListener implements RangeSeekBar.OnRangeSeekBarChangeListener {

    @Override
    public void onSeekStart(RangeSeekBar view, int thumbIndex, float value) {
    }

    @Override
    public void onSeek(RangeSeekBar view, int thumbIndex, float value) {
    }

    @Override
    public void onSeekStop(RangeSeekBar view, int thumbIndex, float value) {
    }
}
