// Stand-in for the CleverTap SDK's exception for missing permissions, which no registry serves.
// CleverTapAPI.getInstance declares it so the app's catch compiles; the stand-in never throws it.
package com.clevertap.android.sdk.exceptions;

public class CleverTapPermissionsNotSatisfied extends Exception {

    private static final long serialVersionUID = 1L;

    public CleverTapPermissionsNotSatisfied(String message) {
        super(message);
    }
}
