/*
 * Base activity that sends Retrofit calls and turns each JSON reply into a success or error
 * callback on the subclass. The enqueue variants show a progress dialog, one of them after a timer
 * delay, and register this activity as the call's callback. onResponse and onFailure dismiss the
 * dialog, then go through the NetworkCallback the subclass implements or fall back to a snackbar
 * on mRootView. Subclasses must set mRootView and implement NetworkCallback before any reply
 * arrives.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.fensavan.chemistsolution.ui.interfaces.NetworkCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkActivity extends AppCompatActivity implements Callback<ResponseBody> {
    private ProgressDialog mProgressDialog;
    protected View mRootView;
    private String TAG = "BaseActivity";
    /**
     * Set only by the delayed enqueue and kept afterwards. When true, network failures go to
     * onError instead of a snackbar.
     */
    private boolean mFailureCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected void enqueue(final Call<ResponseBody> call, String progressMessage) {
        mProgressDialog = Utils.showProgressDialog(this, true, false, ProgressDialog.STYLE_SPINNER, progressMessage);
        call.enqueue(this);
    }

    protected void enqueue(final Call<ResponseBody> call, String progressMessage, int delay, boolean failureCallback) {
        mFailureCallback = failureCallback;
        mProgressDialog = Utils.showProgressDialog(this, true, false, ProgressDialog.STYLE_SPINNER, progressMessage);
        Timer buttonTimer = new Timer();
        // The Timer thread waits delay milliseconds, then runOnUiThread moves the enqueue back to
        // the main thread.
        buttonTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        apiCall(call);
                    }
                });
            }
        }, delay);
    }

    public void apiCall(final Call<ResponseBody> call) {
        call.enqueue(this);
    }

    protected void enqueue(final Call<ResponseBody> call) {
        // This variant shows no progress dialog and leaves mFailureCallback unchanged.
        call.enqueue(this);
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Non-2xx status codes show a generic snackbar and reach neither callback.
        if (!response.isSuccessful()) {
            Utils.showSnackBar(mRootView, "Server error", Snackbar.LENGTH_SHORT);
        } else {
            try {
                JSONObject res = new JSONObject(response.body().string());
                // Example: {"status":"ok","data":{...}} calls onSuccess with the data value as a
                // string. {"status":"error","msg":"invalid-number"}, or any status other than ok,
                // calls onError("invalid-number").
                if (res.getString("status").equals("ok")) {
                    ((NetworkCallback) this).onSuccess(res.getString("data"));
                } else {
                    String msg = res.getString("msg");
                    ((NetworkCallback) this).onError(msg);
                }
            } catch (JSONException e) {
                // A malformed body, or one missing its status, data or msg key, ends here: it is
                // only logged, and neither callback runs.
                Log.e(TAG, "JSONException: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "IOException: " + e.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (mFailureCallback) {
            ((NetworkCallback) this).onError("Please check your internet connection");
        } else {
            Utils.showSnackBar(mRootView, "Please check your internet connection", Snackbar.LENGTH_SHORT);
        }
    }

    @Override
    protected void onDestroy() {
        // Analytics are flushed whenever any subclass is destroyed.
        AnalyticsHelper.getInstance().flush();
        super.onDestroy();
    }
}
