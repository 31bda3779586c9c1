/*
 * Static helpers for Android runtime permissions: one checks that every result in a
 * permission-request callback was granted, one checks the current grants for a list of
 * permissions, and one reports whether the device runs API 23 or later.
 */
package com.fensavan.chemistsolution.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {

    /**
     * An empty array returns false; Android passes an empty array when the request is interrupted.
     */
    public static boolean verifyAllPermissions(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Below API 23 permissions are granted at install, so the method returns true without
     * checking, and an empty array also returns true.
     */
    public static boolean hasSelfPermission(Activity activity, String[] permissions) {
        if(isMNCBuildVersion()) {
            for (String p : permissions) {
                int permissionState = activity.checkSelfPermission(p);
                if (permissionState != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
            return true;
        }
        else
            return true;
    }

    /**
     * Build.VERSION_CODES.M is API level 23, where runtime permission checks begin.
     */
    public static boolean isMNCBuildVersion() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

}
