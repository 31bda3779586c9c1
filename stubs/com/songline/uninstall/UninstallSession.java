// Stand-in for the uninstall tracker's session starter (com.songline.uninstall), which no registry
// serves: it only records that the app started a session, and sends nothing anywhere.
package com.songline.uninstall;

import android.content.Context;
import android.util.Log;

/** Records the app's session start. */
public final class UninstallSession {

    private static final String TAG = "UninstallSession";

    private UninstallSession() {
    }

    /**
     * Records a session start; may be called on every launch.
     *
     * @param context any context; not kept
     * @param mode the integer the app passes; only logged
     */
    public static void init(Context context, int mode) {
        Log.d(TAG, "init mode=" + mode);
    }
}
