// Stand-in for the uninstall tracker's session starter (com.songline.uninstall), which no registry
// serves: it only records that the app started a session, and sends nothing anywhere.
package com.songline.uninstall;

import android.content.Context;
import android.util.Log;

/** Records the app's session start. */
public final class UninstallSession {

    private static final String TAG = "UninstallSession";

    private static volatile boolean sInitialised;
    private static volatile int sMode;

    private UninstallSession() {
    }

    /**
     * Records a session start; may be called on every launch.
     *
     * @param context any context; not kept
     * @param mode the integer the app passes; only kept and logged
     */
    public static void init(Context context, int mode) {
        sInitialised = true;
        sMode = mode;
        Log.d(TAG, "init mode=" + mode);
    }

    /** Stand-in only: whether init has been called in this process. */
    public static boolean isInitialised() {
        return sInitialised;
    }

    /** Stand-in only: the integer given to the last init call (0 before any). */
    public static int getMode() {
        return sMode;
    }
}
