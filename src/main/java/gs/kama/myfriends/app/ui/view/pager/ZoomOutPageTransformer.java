package gs.kama.myfriends.app.ui.view.pager;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer that shrinks and fades pages as they move away from the centre, so the
 * neighbouring pages show smaller at the sides.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        final int pageWidth = page.getWidth();
        final int pageHeight = page.getHeight();

        if (position < -1 || position > 1) {
            // Far off screen on either side.
            page.setAlpha(0f);
            return;
        }
        // Scale goes from 1 at the centre down to MIN_SCALE one page away.
        final float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        final float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
        final float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
        // Pulls the shrunk page back toward the centre by the room it lost.
        if (position < 0) {
            page.setTranslationX(horizontalMargin - verticalMargin / 2);
        } else {
            page.setTranslationX(-horizontalMargin + verticalMargin / 2);
        }
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
        // Alpha follows the scale, from 1 at the centre to MIN_ALPHA at MIN_SCALE.
        page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
