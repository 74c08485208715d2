// Stand-in for com.blandware.android.atleap.AppContext (atleap-core library, not served by any
// registry): holds the application and its context for code that has no Context at hand.
package com.blandware.android.atleap;

import android.app.Application;
import android.content.Context;

/**
 * Static holder of the Application and its Context. The Application sets both in onCreate.
 * Until then both getters return null, which callers check for.
 */
public class AppContext {

    private static Context sContext;
    private static Application sApplication;

    /**
     * @return the application context, or the application itself when only that was set; null
     * before either was set.
     */
    public static Context getContext() {
        if (sContext == null && sApplication != null) {
            return sApplication;
        }
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * @return the application, or null before setApplication was called.
     */
    public static Application getApplication() {
        return sApplication;
    }

    public static void setApplication(Application application) {
        sApplication = application;
    }
}
