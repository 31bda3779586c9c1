/*
 * Eagerly created singleton that keeps at most one spinner progress dialog at a time, built
 * through Utils.showProgressDialog and released by hide.
 */
package com.fensavan.chemistsolution.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

public class ProgressDialogManager {

    private static final String TAG = "ProgressDialogManager";
    /**
     * Static and shared by all callers; null means no dialog is currently held.
     */
    private static ProgressDialog mDialog;
    private static ProgressDialogManager mInstance = new ProgressDialogManager();
    private static boolean mIsShowing = false;
    private ProgressDialogManager() {}

    public static ProgressDialogManager getInstance() {
        return mInstance;
    }

    /**
     * A second call while a dialog is held does nothing, even when it comes from a different
     * context.
     */
    public synchronized void show(Context ctx) {
        if (mDialog == null) {
            Log.d(TAG, "Showing progress");
            mDialog = Utils.showProgressDialog(ctx, true, false, ProgressDialog.STYLE_SPINNER, "Please wait");
        }
    }

    /**
     * Clears the reference even when the dialog was not showing, so the next show builds a new
     * dialog.
     */
    public synchronized void hide() {
        Log.d(TAG, "Hiding progress");
        if (null != mDialog && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
