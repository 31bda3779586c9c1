// Stand-in for the uninstall tracker's analytics client (com.songline.uninstall.segmentIO), which
// no registry serves: it keeps what it is given (logs it and holds the user's traits and the
// latest events in memory) and sends nothing anywhere.
package com.songline.uninstall.segmentIO;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The tracker's client: identify adds to the user's traits, track records an event. */
public class UninstallAnalytics {

    private static final String TAG = "UninstallAnalytics";

    /** How many of the latest events are kept; older ones are dropped. */
    public static final int MAX_KEPT_EVENTS = 100;

    private static UninstallAnalytics sInstance;

    private final Map<String, Object> mTraits = new LinkedHashMap<String, Object>();
    private final List<TrackedEvent> mEvents = new ArrayList<TrackedEvent>();

    private UninstallAnalytics() {
    }

    /** Returns the process-wide client; the context is not kept. */
    public static synchronized UninstallAnalytics with(Context context) {
        if (sInstance == null) {
            sInstance = new UninstallAnalytics();
        }
        return sInstance;
    }

    /**
     * Merges the traits into the user's kept traits (a value replaces the one under the same key).
     * Null is ignored.
     */
    public void identify(Traits traits) {
        if (traits == null) {
            return;
        }
        Log.d(TAG, "identify " + traits);
        synchronized (mTraits) {
            mTraits.putAll(traits);
        }
    }

    /** Records an event with a copy of its properties (null means none). */
    public void track(String event, Properties properties) {
        TrackedEvent tracked = new TrackedEvent(event, properties);
        Log.d(TAG, "track " + tracked);
        synchronized (mEvents) {
            mEvents.add(tracked);
            if (mEvents.size() > MAX_KEPT_EVENTS) {
                mEvents.remove(0);
            }
        }
    }

    /** Stand-in only: one recorded event. */
    public static final class TrackedEvent {
        public final String name;
        /** Read-only; empty when the event had none. */
        public final Map<String, Object> properties;

        TrackedEvent(String name, Map<String, Object> properties) {
            this.name = name;
            this.properties = properties == null
                    ? Collections.<String, Object>emptyMap()
                    : Collections.unmodifiableMap(new LinkedHashMap<String, Object>(properties));
        }

        @Override
        public String toString() {
            return name + " " + properties;
        }
    }
}
