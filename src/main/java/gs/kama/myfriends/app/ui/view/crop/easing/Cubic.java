/*
 * Cubic easing curves map elapsed time t within duration d onto values from b to b+c; easeIn at
 * half the duration gives b+c/8.
 */
package gs.kama.myfriends.app.ui.view.crop.easing;

public class Cubic implements Easing {
    public double easeOut(double t, double b, double c, double d) {
        return c * ((t = t / d - 1) * t * t + 1) + b;
    }

    public double easeIn(double t, double b, double c, double d) {
        return c * (t /= d) * t * t + b;
    }

    public double easeInOut(double t, double b, double c, double d) {
        if ((t /= d / 2) < 1)
            return c / 2 * t * t * t + b;

        return c / 2 * ((t -= 2) * t * t + 2) + b;
    }
}
