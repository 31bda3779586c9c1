/*
 * Receives push messages and handles only those carrying mp_message; other pushes are ignored. For
 * each handled push it records two NOTIFICATION analytics events with the title and message. It
 * then hands the bundle to MixPanelReceiver, which stores and shows it.
 */
package com.fensavan.chemistsolution.service;

import android.os.Bundle;
import android.util.Log;

import com.fensavan.chemistsolution.receiver.MixPanelReceiver;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.google.android.gms.gcm.GcmListenerService;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(String from, Bundle data) {
        Log.d(TAG, "onMessageReceived-----" + data);
        if (data.containsKey("mp_message")) {
            String message = data.getString("mp_message");
            String title = data.getString("mp_title");
            // Alternating key/value pairs. title is null when mp_title is missing, and
            // MixPanelReceiver then picks its own fallback title.
            final String[] param = {
                    "Notification Title", title,
                    "Notification Message", message,
                    "Source", "Notification",
                    "Notification Type", "Notification Received"
            };

            AnalyticsHelper.getInstance().sendMixPanelNotificationReceivedEvent("NOTIFICATION", param);
            AnalyticsHelper.getInstance().sendAnswersEvent("NOTIFICATION", param);
            MixPanelReceiver receiver = new MixPanelReceiver();
            receiver.handleNotificationIntent(this, data);
        }

    }
}
