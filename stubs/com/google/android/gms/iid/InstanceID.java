// Stand-in for Google Play services' InstanceID (com.google.android.gms.iid), which no registry
// serves: it asks no server for anything. The token is made up once per install and kept in
// SharedPreferences of its own.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.util.UUID;

/**
 * Gives out this install's push token. The first getToken call makes a random token and stores
 * it; every later call, in this process or after a restart, returns the same one until the app's
 * data is cleared. The sender, scope and options are not part of the token.
 */
public class InstanceID {

    private static final String TAG = "InstanceID";

    /** Name of the SharedPreferences file the token is kept in. */
    public static final String PREFS_NAME = "gms_instance_id_stand_in";
    private static final String KEY_TOKEN = "token";

    private static InstanceID sInstance;

    private final Context mContext;

    private InstanceID(Context context) {
        mContext = context;
    }

    /** Returns the process-wide instance, made on first use with the application context. */
    public static synchronized InstanceID getInstance(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new InstanceID(app != null ? app : context);
        }
        return sInstance;
    }

    /**
     * Returns this install's token, making and storing it on the first call. Never null; never
     * touches the network.
     *
     * @param authorizedEntity the sender id; only logged
     * @param scope the token scope; only logged
     * @param options extra options; ignored, may be null
     */
    public String getToken(String authorizedEntity, String scope, Bundle options) {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                // commit, not apply: the token must be stored before anyone is given it.
                prefs.edit().putString(KEY_TOKEN, token).commit();
            }
            Log.d(TAG, "token for " + authorizedEntity + " (" + scope + "): " + token);
            return token;
        }
    }
}
