package gs.kama.myfriends.app.util;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * OpenGL helpers.
 */
public class GLUtils {

    /** Used when the device reports no size: every OpenGL ES 2.0 device supports this. */
    private static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;

    /**
     * Returns the largest texture side the device's GL can draw, read from the configs of the
     * default EGL display (EGL_MAX_PBUFFER_WIDTH is the largest texture a config holds); falls
     * back to 2048 when EGL gives no answer.
     */
    public static int getGLMaxTextureSize() {
        int maxSize = 0;
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (egl.eglInitialize(display, version)) {
                int[] count = new int[1];
                egl.eglGetConfigs(display, null, 0, count);
                if (count[0] > 0) {
                    EGLConfig[] configs = new EGLConfig[count[0]];
                    egl.eglGetConfigs(display, configs, count[0], count);
                    int[] size = new int[1];
                    for (int i = 0; i < count[0]; i++) {
                        if (egl.eglGetConfigAttrib(display, configs[i], EGL10.EGL_MAX_PBUFFER_WIDTH, size)
                                && size[0] > maxSize) {
                            maxSize = size[0];
                        }
                    }
                }
                egl.eglTerminate(display);
            }
        } catch (Throwable t) {
            L.w("Cannot read GL max texture size", t);
        }
        return maxSize > 0 ? maxSize : DEFAULT_MAX_TEXTURE_SIZE;
    }
}
