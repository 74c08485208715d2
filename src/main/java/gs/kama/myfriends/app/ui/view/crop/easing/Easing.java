package gs.kama.myfriends.app.ui.view.crop.easing;

/*
 * t = time (the current frame) 
 * b = beginning value (the initial value of the property) 
 * c = change between beginning and destination value (the total change in the property) 
 * d = duration (the total time of the tween)
 */
public interface Easing {
    /**
     * Starts fast and slows toward the end value.
     */
    public double easeOut(double t, double b, double c, double d);

    /**
     * Starts slow and speeds up toward the end value.
     */
    public double easeIn(double t, double b, double c, double d);

    /**
     * Slow at both ends, with c/2 covered at t = d/2.
     */
    public double easeInOut(double t, double b, double c, double d);
}
