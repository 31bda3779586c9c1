/*
 * Fetches a push token from InstanceID and passes it to the analytics helper. onHandleIntent runs
 * on the IntentService worker thread, where the blocking getToken call is allowed.
 * sendRegistrationToServer runs only when a token was obtained.
 */
package com.fensavan.chemistsolution.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class MyGcmRegistrationService extends IntentService {

    private static final String TAG = "MyGcmRegService";

    public MyGcmRegistrationService() {
        super("MyGcmRegService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // get from GCM
        String deviceToken = null;
        int numTries = 0;
        int maxTries = 3;

        Exception finalException = null;
        // Loops until a token arrives or three attempts are used, with no pause between attempts.
        // For example, a failure followed by a success stops after two tries.
        while(deviceToken == null && numTries < maxTries) {
            numTries++;
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                deviceToken = instanceID.getToken("YOUR_GCM_SENDER_ID",
                        GoogleCloudMessaging.INSTANCE_ID_SCOPE,
                        null);
            } catch (Exception e) {
                // If all three attempts fail, nothing is sent and the last error is logged.
                finalException = e;
            }
        }

        if (deviceToken != null ) {
            sendRegistrationToServer(this,deviceToken);
        } else {
            Log.e(TAG, "Token request failed", finalException);
        }
    }

    private void sendRegistrationToServer(Context context,String token) {
        AnalyticsHelper.getInstance().setDeviceToken(token);
        // The token is stored on the helper and also registered through its CleverTap API.
        AnalyticsHelper.getInstance().getCleverTapApi().data.pushGcmRegistrationId(token, true);
    }
}
