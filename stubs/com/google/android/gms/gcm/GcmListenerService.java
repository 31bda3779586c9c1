// Stand-in for Google Play services' GCM listener (com.google.android.gms.gcm), which no registry
// serves: nothing arrives from Google here. A message is delivered by starting the service with an
// intent whose extras are the message; the service hands it to onMessageReceived and stops.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

/**
 * Base class for a push message listener. Each start of the service is one message: the intent's
 * extras are the message data. An extra named "from" is taken out of the data and passed as the
 * sender; without it the sender is null. onMessageReceived runs synchronously on the main thread,
 * then the service stops itself for that start id (also when onMessageReceived throws).
 */
public abstract class GcmListenerService extends Service {

    private static final String TAG = "GcmListenerService";

    /** The extra that carries the sender of a message; it is not part of the data handed on. */
    public static final String EXTRA_FROM = "from";

    /**
     * Called once for each message.
     *
     * @param from the sender, from the intent's "from" extra, or null when there was none
     * @param data the message: the intent's extras without "from"; never null
     */
    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            if (intent != null) {
                Bundle extras = intent.getExtras();
                Bundle data = extras != null ? new Bundle(extras) : new Bundle();
                String from = data.getString(EXTRA_FROM);
                data.remove(EXTRA_FROM);
                Log.d(TAG, "message from " + from + ": " + data);
                onMessageReceived(from, data);
            }
        } finally {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    /** Not bindable: messages come only through startService. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
