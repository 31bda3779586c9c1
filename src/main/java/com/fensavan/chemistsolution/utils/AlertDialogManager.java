package com.fensavan.chemistsolution.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.fensavan.chemistsolution.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows one error dialog at a time for the whole app. "Retry" posts MessageEvent type 3, which
 * every resumed BaseActivity and BaseFragment handles by redoing its failed request; both buttons
 * then pass the click on to the listener given.
 */
public class AlertDialogManager {

    private static AlertDialogManager mInstance = new AlertDialogManager();
    private AlertDialog mDialog;
    private Context mContext;

    private AlertDialogManager() {}

    public static AlertDialogManager getInstance() {
        return mInstance;
    }

    /**
     * A second show for the same screen while its dialog is up does nothing, so several failed
     * requests give one dialog, and one Retry retries them all. A screen that is closing gets none.
     */
    public synchronized void show(Context ctx, int titleId, int messageId,
                                  final DialogInterface.OnClickListener positiveListener,
                                  final DialogInterface.OnClickListener negativeListener) {
        if (mDialog != null && mDialog.isShowing() && mContext == ctx) {
            return;
        }
        if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
            return;
        }
        mContext = ctx;
        mDialog = new AlertDialog.Builder(ctx, R.style.MyAlertDialogStyle)
                .setTitle(titleId)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new MessageEvent(3, null));
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, which);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, which);
                        }
                    }
                })
                .create();
        mDialog.show();
    }

    public synchronized void hide() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        mContext = null;
    }
}
