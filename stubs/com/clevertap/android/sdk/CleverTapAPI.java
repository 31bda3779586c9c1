// Stand-in for the CleverTap SDK, which no registry serves: it keeps what it is given (logs it and
// holds the profile, the push token and the latest events in memory) and sends nothing anywhere.
package com.clevertap.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The CleverTap client: events go through {@link #event}, the push token through {@link #data},
 * profile updates through {@link #onUserLogin}. Safe to call from any thread.
 */
public class CleverTapAPI {

    private static final String TAG = "CleverTapAPI";

    /** How many of the latest events are kept; older ones are dropped. */
    public static final int MAX_KEPT_EVENTS = 100;

    /** Name of the SharedPreferences file the CleverTap id is kept in. */
    public static final String PREFS_NAME = "clevertap_stand_in";
    private static final String KEY_ID = "clevertap_id";

    private static CleverTapAPI sInstance;

    /** Records events. */
    public final EventHandler event = new EventHandler();

    /** Records the push registration token. */
    public final DataHandler data = new DataHandler();

    private final Context mContext;
    private final List<PushedEvent> mEvents = new ArrayList<PushedEvent>();
    private final Map<String, Object> mProfile = new LinkedHashMap<String, Object>();
    private volatile boolean mPersonalizationEnabled;
    private volatile String mGcmRegistrationId;

    private CleverTapAPI(Context context) {
        mContext = context;
    }

    /**
     * Returns the process-wide instance, made on first use with the application context. Declares
     * the real SDK's two set-up failures so callers can catch them; the stand-in never throws
     * either.
     */
    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new CleverTapAPI(app != null ? app : context);
        }
        return sInstance;
    }

    /** Only recorded: the stand-in has nothing to personalise. */
    public void enablePersonalization() {
        mPersonalizationEnabled = true;
        Log.d(TAG, "enablePersonalization");
    }

    /**
     * Returns this install's CleverTap id: made up on the first call and kept in SharedPreferences
     * of its own.
     */
    public synchronized String getCleverTapID() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = "__" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /**
     * Merges the given values into the kept profile (a value replaces the one under the same
     * key) and logs them. A null map is ignored.
     */
    public void onUserLogin(Map<String, Object> profile) {
        if (profile == null) {
            return;
        }
        Log.d(TAG, "onUserLogin " + profile);
        synchronized (mProfile) {
            mProfile.putAll(profile);
        }
    }

    /** Stand-in only: the kept events, oldest first. */
    public List<PushedEvent> getPushedEvents() {
        synchronized (mEvents) {
            return new ArrayList<PushedEvent>(mEvents);
        }
    }

    /** Stand-in only: the last token given to data.pushGcmRegistrationId, or null. */
    public String getGcmRegistrationId() {
        return mGcmRegistrationId;
    }

    /**
     * Stand-in only, for tests: forgets the events, the profile and the token (the
     * personalisation flag stays).
     */
    public void clearRecorded() {
        synchronized (mEvents) {
            mEvents.clear();
        }
        synchronized (mProfile) {
            mProfile.clear();
        }
        mGcmRegistrationId = null;
    }

    private void keep(PushedEvent pushed) {
        Log.d(TAG, "event " + pushed);
        synchronized (mEvents) {
            mEvents.add(pushed);
            if (mEvents.size() > MAX_KEPT_EVENTS) {
                mEvents.remove(0);
            }
        }
    }

    /** The type of {@link #event}. */
    public final class EventHandler {

        private EventHandler() {
        }

        /** Records an event with no properties. */
        public void push(String eventName) {
            keep(new PushedEvent(eventName, null));
        }

        /** Records an event with a copy of its properties (null means none). */
        public void push(String eventName, Map<String, Object> properties) {
            keep(new PushedEvent(eventName, properties));
        }
    }

    /** The type of {@link #data}. */
    public final class DataHandler {

        private DataHandler() {
        }

        /** Keeps the push token; register is only logged. */
        public void pushGcmRegistrationId(String gcmId, boolean register) {
            Log.d(TAG, "pushGcmRegistrationId " + gcmId + " register=" + register);
            mGcmRegistrationId = gcmId;
        }
    }

    /** Stand-in only: one recorded event. */
    public static final class PushedEvent {
        public final String name;
        /** Read-only; empty when the event had none. */
        public final Map<String, Object> properties;

        PushedEvent(String name, Map<String, Object> properties) {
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
