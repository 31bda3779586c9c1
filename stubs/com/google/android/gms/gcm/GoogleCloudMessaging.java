// Stand-in for Google Play services' GoogleCloudMessaging (com.google.android.gms.gcm), which no
// registry serves. The app uses only its scope constant, which it passes to InstanceID.getToken.
package com.google.android.gms.gcm;

/** Holds the token scope the app asks InstanceID for. */
public final class GoogleCloudMessaging {

    /** Scope of a token meant for push messages. */
    public static final String INSTANCE_ID_SCOPE = "GCM";

    private GoogleCloudMessaging() {
    }
}
