/*
 * Base for screens that make Retrofit calls and show a shared spinner, error page and alert
 * dialogs. A subclass calls enqueue, which starts the call and may lay a spinner over the root
 * layout. onResponse or onFailure then hide it, and either pass a JSON body whose "status" is "ok"
 * to the subclass's onSuccess, or record an error type and show a dialog. That recorded type in
 * mCurrErrorType is what onTryAgain receives when the error page's button is tapped or a bus event
 * of type 3 arrives. The casts to ServerCallback require each subclass that uses these paths to
 * implement it.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.ui.interfaces.ServerCallback;
import com.fensavan.chemistsolution.utils.AlertDialogManager;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.MessageEvent;
import com.fensavan.chemistsolution.utils.ProgressDialogManager;
import com.fensavan.chemistsolution.utils.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity
        extends AppCompatActivity
        implements Callback<ResponseBody>, View.OnClickListener,
        DialogInterface.OnClickListener {
    private static final String TAG = "BaseActivity";
    /**
     * Error page types passed to showErrorPage and, through mCurrErrorType, to onTryAgain; the
     * first two keep the layout's default image, the last four set their own.
     */
    protected static final int NETWORK_ERROR = 0;
    protected static final int SERVER_ERROR = 1;
    protected static final int NO_RESULTS = 2;
    protected static final int NO_NOTIFICATION = 8;
    protected static final int NO_DISTRIBUTORS = 9;
    protected static final int NO_CALL_LOG = 10;
    private NestedScrollView mErrorView;
    private LinearLayout mErrorViewLinearLayout;
    private ProgressBar mProgressBar;
    private ViewGroup mRootView;
    /**
     * -1 until the first error; set by showErrorPage, onResponse and onFailure, and read whenever
     * a retry is asked for.
     */
    private int mCurrErrorType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed and unregistered in onPause, so bus events reach just the
        // visible screen and the pair never registers the same activity twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // A progress dialog left open by this screen is closed when it leaves the foreground.
        ProgressDialogManager.getInstance().hide();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Only events of type 3 are handled: the progress dialog is shown and the subclass is
        // asked to retry the last recorded error type.
        switch (event.type) {
            case 3:
                ProgressDialogManager.getInstance().show(this);
                ((ServerCallback) this).onTryAgain(mCurrErrorType);
                break;
        }
    }

    protected void showErrorPage(int type) {
        // The current page is removed first and the new type recorded.
        hideErrorPage();
        mCurrErrorType = type;

        LayoutInflater inflater =
                (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so its layout params are set by hand below before it is added
        // to the root.
        mErrorView = (NestedScrollView) inflater.inflate(R.layout.error_fragment, null);
        mErrorViewLinearLayout = (LinearLayout) mErrorView.findViewById(R.id.errorLinearLayout);
        mErrorViewLinearLayout.setGravity(Gravity.CENTER);

        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);
        mErrorView.setLayoutParams(params);
        mErrorView.setFillViewport(true);

        ImageView iv = (ImageView) mErrorView.findViewById(R.id.error_image);
        TextView btn = (TextView) mErrorView.findViewById(R.id.error_button);
        Utils.setCustomFontsForTextView(this,btn,"fonts/Avenir-Medium.ttf");
        // Placed below a top_bar view when the screen has one, so the toolbar stays visible;
        // otherwise the layout's error_dummy view is made visible instead.
        if (findViewById(R.id.top_bar) != null) {
            params.addRule(RelativeLayout.BELOW, R.id.top_bar);
            mErrorView.setLayoutParams(params);
        } else {
            mErrorView.findViewById(R.id.error_dummy).setVisibility(View.VISIBLE);
        }
        // Index -1 appends it as the last child, so it is drawn over the screen's content.
        getRootView().addView(mErrorView, -1);
        switch (type) {
            // Network and server errors keep the layout's default image and button, and that
            // button retries through onClick(View).
            case NETWORK_ERROR:
                break;
            case SERVER_ERROR:
                break;
            case NO_RESULTS:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                btn.setVisibility(View.GONE);
                break;
            case NO_NOTIFICATION:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_blanknotification));
                btn.setVisibility(View.GONE);
                break;
            case NO_DISTRIBUTORS:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_distributor));
                btn.setText("LET US KNOW");
                break;
            case NO_CALL_LOG:
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_blankcall));
                btn.setVisibility(View.GONE);
                break;

        }
        btn.setOnClickListener(this);
    }

    /**
     * Does nothing until getRootView or enqueue has set mRootView; clearing mErrorView leaves no
     * reference to a removed page.
     */
    protected void hideErrorPage() {
        if (mRootView != null) {
            mRootView.removeView(mErrorView);
            mErrorView = null;
        }

    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        ProgressDialogManager.getInstance().hide();
        // A non-2xx HTTP status counts as a server error, and the body is not read.
        if (!response.isSuccessful()) {
            mCurrErrorType = SERVER_ERROR;
            AlertDialogManager.getInstance()
                              .show(this, R.string.server_error_title,
                                    R.string.server_error_message, this,
                                    this);
        } else {
            JSONObject res;
            try {
                // An OkHttp body stream can be consumed only once, so it is read and parsed here a
                // single time.
                res = new JSONObject(response.body().string());
                // A missing "status" key throws JSONException, which gets the server error dialog.
                if (res.getString("status").equals("ok")) {
                    // An earlier error page is removed before the subclass handles the data.
                    hideErrorPage();
                    ((ServerCallback) this).onSuccess(res);
                } else {
                    mCurrErrorType = SERVER_ERROR;
                    AlertDialogManager.getInstance()
                                      .show(this, R.string.server_error_title,
                                            R.string.server_error_message,
                                            this, this);
                    Log.e(TAG, "Server error");
                }
            } catch (JSONException | IOException je) {
                mCurrErrorType = SERVER_ERROR;
                AlertDialogManager.getInstance()
                                  .show(this, R.string.server_error_title,
                                        R.string.server_error_message, this, this);
                Log.e(TAG, "" + je.getMessage());
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        mCurrErrorType = NETWORK_ERROR;
        // The dialog is hidden and the subclass is told of the error before any alert is shown.
        ProgressDialogManager.getInstance().hide();
        ((ServerCallback) this).onError("network-error");

        // A screen that is already finishing gets no alert.
        if (!isFinishing()) {
            AlertDialogManager.getInstance()
                              .show(this, R.string.network_error_title,
                                    R.string.network_error_message, this, this);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG,"onClick");
        ((ServerCallback) this).onTryAgain(mCurrErrorType);
    }

    /**
     * The call starts before any view work. Retrofit on Android delivers callbacks on the main
     * thread, so the spinner added below is in place before onResponse or onFailure can hide it.
     * With showProgress false, neither the spinner nor the error page is touched here.
     */
    protected void enqueue(Call<ResponseBody> call, boolean showProgress) {
        call.enqueue(this);
        mRootView = getRootView();
        if (showProgress) {
            hideErrorPage();
            // A spinner still shown for an earlier request is replaced, not left behind.
            mRootView.removeView(mProgressBar);
            LayoutInflater inflater =
                    (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            mProgressBar = (ProgressBar) inflater.inflate(R.layout.progressbar, null);
            RelativeLayout.LayoutParams params =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            // The resource color is turned into hex text and parsed back; an opaque value such as
            // 0xFF3F51B5 becomes "#ff3f51b5", the same color.
            final int color = getResources().getColor(R.color.progress_bar_color);
            mProgressBar
                    .getIndeterminateDrawable()
                    .setColorFilter(Color.parseColor("#" + Integer.toHexString(color)),
                                    PorterDuff.Mode.SRC_ATOP);
            mProgressBar.setLayoutParams(params);
            mRootView.addView(mProgressBar, -1);
        }
    }

    /**
     * Uses the first child of the content frame and caches it in mRootView. A root that is not a
     * RelativeLayout, CoordinatorLayout or DrawerLayout throws UnsupportedOperationException, so
     * each screen that uses these views needs one of those as its root.
     */
    private ViewGroup getRootView() {
        if (mRootView != null) {
            return mRootView;
        }
        View contentView = findViewById(android.R.id.content);
        mRootView = (ViewGroup) ((ViewGroup) contentView).getChildAt(0);
        if ((mRootView instanceof RelativeLayout) || (mRootView instanceof CoordinatorLayout)
                || (mRootView instanceof DrawerLayout)) {
            return mRootView;
        }
        throw new UnsupportedOperationException();
    }

    @Override
    protected void onDestroy() {
        // Queued analytics events are flushed before the activity is torn down.
        AnalyticsHelper.getInstance().flush();
        super.onDestroy();
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        AlertDialogManager.getInstance().hide();
        // Only the negative button closes the screen; any other button just dismisses the dialog.
        switch (i) {
            case DialogInterface.BUTTON_NEGATIVE:
                finish();
                break;
        }
    }
}
