package gs.kama.myfriends.app.util;

import android.graphics.Bitmap;

/**
 * Software blur for devices without RenderScript intrinsics. Two box blur passes in each
 * direction give a triangle-shaped kernel close to a Gaussian; with a box radius of half the
 * requested radius the result is about as soft as ScriptIntrinsicBlur with the same radius.
 */
public class FastBlur {

    private static final int PASSES = 2;

    /**
     * Blurs every channel (alpha included) of the bitmap and returns the blurred bitmap.
     *
     * @param sentBitmap        bitmap to blur
     * @param radius            blur radius in pixels; below 1 the pixels are left as they are
     * @param canReuseInBitmap  true lets the input bitmap itself be blurred and returned when it is
     *                          mutable; otherwise a mutable ARGB_8888 copy is blurred and returned
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap;
        if (canReuseInBitmap && sentBitmap.isMutable()) {
            bitmap = sentBitmap;
        } else {
            bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (radius < 1) {
            return bitmap;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        int boxRadius = (radius + 1) / 2;
        for (int pass = 0; pass < PASSES; pass++) {
            // rows: pixels of a line are next to each other, lines are one row apart
            blurLines(pixels, buffer, width, height, boxRadius, 1, width);
            // columns: pixels of a line are one row apart, lines are next to each other
            blurLines(buffer, pixels, height, width, boxRadius, width, 1);
        }

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Box blurs {@code lines} lines of {@code length} pixels each from src into dst. Pixel i of
     * line l sits at {@code l * lineStep + i * pixelStep}. Pixels beyond the ends of a line repeat
     * the edge pixel.
     */
    private static void blurLines(int[] src, int[] dst, int length, int lines, int radius,
                                  int pixelStep, int lineStep) {
        int divisor = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;

            int sumA = 0;
            int sumR = 0;
            int sumG = 0;
            int sumB = 0;
            for (int k = -radius; k <= radius; k++) {
                int color = src[start + clamp(k, length) * pixelStep];
                sumA += color >>> 24;
                sumR += (color >> 16) & 0xFF;
                sumG += (color >> 8) & 0xFF;
                sumB += color & 0xFF;
            }

            for (int i = 0; i < length; i++) {
                int a = (sumA + divisor / 2) / divisor;
                int r = (sumR + divisor / 2) / divisor;
                int g = (sumG + divisor / 2) / divisor;
                int b = (sumB + divisor / 2) / divisor;
                dst[start + i * pixelStep] = (a << 24) | (r << 16) | (g << 8) | b;

                // slide the window one pixel on: the pixel entering on the right is added, the one
                // leaving on the left removed
                int in = src[start + clamp(i + radius + 1, length) * pixelStep];
                int out = src[start + clamp(i - radius, length) * pixelStep];
                sumA += (in >>> 24) - (out >>> 24);
                sumR += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                sumG += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                sumB += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
