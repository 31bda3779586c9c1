// Stand-in for the Crashlytics Answers SDK, which no registry serves: it keeps each event (logs it
// and holds the latest ones in memory) and sends nothing anywhere.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Takes the app's custom events. Safe to call from any thread. */
public class Answers {

    private static final String TAG = "Answers";

    /** How many of the latest events are kept; older ones are dropped. */
    public static final int MAX_KEPT_EVENTS = 100;

    private static Answers sInstance;

    private final List<CustomEvent> mEvents = new ArrayList<CustomEvent>();

    private Answers() {
    }

    /** Returns the process-wide instance; it needs no set-up. */
    public static synchronized Answers getInstance() {
        if (sInstance == null) {
            sInstance = new Answers();
        }
        return sInstance;
    }

    /** Logs the event and keeps it among the latest MAX_KEPT_EVENTS. A null event is ignored. */
    public void logCustom(CustomEvent event) {
        if (event == null) {
            return;
        }
        Log.d(TAG, "logCustom " + event);
        synchronized (mEvents) {
            mEvents.add(event);
            if (mEvents.size() > MAX_KEPT_EVENTS) {
                mEvents.remove(0);
            }
        }
    }
}
