package gs.kama.myfriends.app.util;

import android.animation.TypeEvaluator;
import android.os.Build;

public class ArgbEvaluator implements TypeEvaluator {

    private android.animation.ArgbEvaluator mDelegate;

    public static ArgbEvaluator getNewInstance() {
        // The platform evaluator is used on API 17 and later; older versions use the manual blend
        // below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return new ArgbEvaluator().withDelegate(new android.animation.ArgbEvaluator());
        }
        return new ArgbEvaluator();
    }

    /**
     * This function returns the calculated in-between value for a color
     * interpolation animation. The function receives a fraction to be processed, whose value
     * is between 0 and 1 inclusive, as well as the color values for the start and end of
     * the animation.
     */
    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        if (mDelegate != null) {
            return mDelegate.evaluate(fraction, startValue, endValue);
        }
        int startInt = (Integer) startValue;
        // Splits the packed ARGB int into 8-bit channels. Each channel is blended on its own so a
        // carry cannot spill into the next channel.
        int startA = (startInt >> 24) & 0xff;
        int startR = (startInt >> 16) & 0xff;
        int startG = (startInt >> 8) & 0xff;
        int startB = startInt & 0xff;

        int endInt = (Integer) endValue;
        int endA = (endInt >> 24) & 0xff;
        int endR = (endInt >> 16) & 0xff;
        int endG = (endInt >> 8) & 0xff;
        int endB = endInt & 0xff;

        // Each channel is truncated toward start; halfway from 0 to 255 gives 127.
        return ((startA + (int)(fraction * (endA - startA))) << 24) |
                ((startR + (int)(fraction * (endR - startR))) << 16) |
                ((startG + (int)(fraction * (endG - startG))) << 8) |
                (startB + (int)(fraction * (endB - startB)));

    }

    private ArgbEvaluator withDelegate(android.animation.ArgbEvaluator delegate) {
        mDelegate = delegate;
        return this;
    }
}
