/*
 * Base for fragments that load one server response: it is the Retrofit callback for requests sent
 * through enqueue, and it lays a progress bar and an error page over the subclass's root view.
 * Subclasses must also implement ServerFragmentCallback, because results, errors, retries and the
 * root lookup all go through a cast to it. onResponse or onFailure hides the progress, then either
 * passes a body whose status is "ok" to onSuccess or records an error type and shows an alert
 * dialog. The recorded type goes to onTryAgain when an EventBus retry event arrives or the error
 * page's button is tapped.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.ui.interfaces.ServerFragmentCallback;
import com.fensavan.chemistsolution.utils.AlertDialogManager;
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

public class BaseFragment extends Fragment implements Callback<ResponseBody>, DialogInterface.OnClickListener {
    /**
     * Means no failure has been recorded yet, so a retry event is ignored.
     */
    protected static final int INVALID_ERROR_TYPE = -1;

    /**
     * Error types stored in mCurrErrorType and passed to onTryAgain; only the NO_* values change
     * the error page's image and button text.
     */
    protected static final int NETWORK_ERROR = 0;
    protected static final int SERVER_ERROR = 1;
    protected static final int NO_RESULTS = 2;
    protected static final int NO_PRODUCTS = 3;
    protected static final int NO_SUBSTITUTES = 4;
    protected static final int NO_DISTRIBUTOR = 5;
    protected static final int NO_SEARCH_RESULTS = 6;


    private static final String TAG = "BaseFragment";

    /**
     * Set by showErrorPage and by each failure path; a later successful response does not reset
     * it.
     */
    private int mCurrErrorType = INVALID_ERROR_TYPE;
    private View mRootView;
    private LinearLayout mRootLinearLayout;
    private NestedScrollView mErrorView;
    private ProgressBar mProgressBar;
    private CardView mCardView;

    @Override
    public void onResume() {
        super.onResume();
        // Registration lasts only from onResume to onPause, so retry events reach only resumed
        // fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        switch (event.type) {
            // retry the last failed request
            case 3:
                // A retry needs a recorded error. The progress dialog opened here is closed by
                // hideProgressBar when the resent request answers.
                if(mCurrErrorType != INVALID_ERROR_TYPE) {
                    ProgressDialogManager.getInstance().show(getActivity());
                    ((ServerFragmentCallback)this).onTryAgain(mCurrErrorType);
                }
                break;
        }
    }

    protected void showErrorPage(int type) {
        Log.d(TAG, "showErrorPage");
        // The previous error view is removed first and the new type recorded.
        hideErrorPage();
        mCurrErrorType = type;

        mRootView = getRootView();
        hideCardView();

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The page is inflated without a parent, so match-parent params are set before it is
        // added. The root is cast to RelativeLayout when the page is added, so it must be one
        // here.
        mErrorView = (NestedScrollView) layoutInflater.inflate(R.layout.error_fragment, null);
        mRootLinearLayout = (LinearLayout) mErrorView.findViewById(R.id.errorLinearLayout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mErrorView.setLayoutParams(params);
        mErrorView.setFillViewport(true);
        ImageView iv = (ImageView) mErrorView.findViewById(R.id.error_image);
        TextView btn = (TextView) mErrorView.findViewById(R.id.error_button);
        Utils.setCustomFontsForTextView(getActivity(), btn, "fonts/Avenir-Medium.ttf");
        ((RelativeLayout)mRootView).addView(mErrorView, ViewGroup.LayoutParams.MATCH_PARENT);


        // NO_SEARCH_RESULTS also centres the content on a white background; other types, such as
        // NETWORK_ERROR, keep the image and text the layout defines.
        switch (type) {
            case NO_RESULTS: {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                btn.setText("INFORM US");
            }
            break;
            case NO_PRODUCTS: {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_product));
                btn.setText("SEND SUGGESTION");
            }
            break;
            case NO_SUBSTITUTES: {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_substitute));
                btn.setText("SEND SUGGESTION");
            }
            break;
            case NO_DISTRIBUTOR: {
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_distributor));
                btn.setText("INFORM US");
            }
            break;
            case NO_SEARCH_RESULTS:
                mRootLinearLayout.setGravity(Gravity.CENTER);
                mRootLinearLayout.setBackgroundColor(getResources().getColor(R.color.white));
                iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                btn.setText("INFORM US");
            break;
            default:
                break;
        }

        Log.d(TAG, "Setting up Click Handler");
        // The click reads mCurrErrorType when tapped, which is the type recorded above unless a
        // later failure has changed it.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ServerFragmentCallback) BaseFragment.this).onTryAgain(mCurrErrorType);
            }
        });
    }

    /**
     * With no root resolved yet there is nothing to remove; otherwise the page is dropped and any
     * card view is shown again.
     */
    private void hideErrorPage() {
        if (mRootView == null) {
            return;
        }
        ((RelativeLayout)mRootView).removeView(mErrorView);
        mErrorView = null;
        if (mCardView != null) {
            mCardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Callbacks can arrive after the fragment has left its activity; nothing is then changed,
        // and the progress bar stays as it is.
        if(getActivity() == null || !isAdded()){
            return;
        }
        hideProgressBar();
        // A non-2xx status is a server error, and the body is not read. This fragment is passed as
        // both dialog listeners, so its onClick handles the buttons.
        if (!response.isSuccessful()) {
            mCurrErrorType = SERVER_ERROR;
            AlertDialogManager.getInstance().show(getActivity(),
                    R.string.server_error_title,
                    R.string.server_error_message,
                    this, this);
            return;
        }


        try {
            JSONObject res = new JSONObject(response.body().string());
            // A missing "status" key throws JSONException, which gets the server error dialog.
            if (res.getString("status").equals("ok")) {
                // The error page is removed before the subclass fills its views.
                hideErrorPage();
                ((ServerFragmentCallback) this).onSuccess(res);
                showCardView();
            } else {
                //error
                mCurrErrorType = SERVER_ERROR;
                AlertDialogManager.getInstance().show(getActivity(),
                        R.string.server_error_title,
                        R.string.server_error_message,
                        this, this);
                Log.e(TAG, "Server error");
            }
        } catch (JSONException | IOException e) {
            // Parse and read failures are a server error too. The progress bar is already hidden.
            mCurrErrorType = SERVER_ERROR;
            AlertDialogManager.getInstance().show(getActivity(),
                    R.string.server_error_title,
                    R.string.server_error_message,
                    this, this);
            Log.e(TAG, "" + e.getMessage());
        }

    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if(getActivity() == null || !isAdded()){
            return;
        }
        hideProgressBar();
        // A connection failure is recorded as NETWORK_ERROR and reported to the subclass before
        // the dialog appears.
        mCurrErrorType = NETWORK_ERROR;
        ((ServerFragmentCallback) this).onError(
                "network-error"
        );

        AlertDialogManager.getInstance().show(getActivity(),
                R.string.network_error_title,
                R.string.network_error_message,
                this, this);
    }


    /**
     * The call is queued before the progress bar is added. With showProgress false nothing else
     * changes, so an existing error page stays.
     */
    protected void enqueue(Call<ResponseBody> call, boolean showProgress) {
        Log.d(getTag(), "enqueue");
        call.enqueue(this);
        if (showProgress) {
            showProgressBar();
            hideCardView();
            hideErrorPage();
        }
    }

    /**
     * Like enqueue with progress shown, but the bar is centred only horizontally and set marginTop
     * pixels below the root's top.
     */
    protected void enqueue(Call<ResponseBody> call, int marginTop) {
        Log.d(getTag(), "enqueue");
        call.enqueue(this);
        showProgressBar(marginTop);
        hideCardView();
        hideErrorPage();
    }

    private  void showProgressBar(int marginTop) {
        mRootView = getRootView();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates and adds a new bar; mProgressBar keeps only the newest, which is the
        // one hideProgressBar hides.
        mProgressBar = (ProgressBar) layoutInflater.inflate(R.layout.progressbar, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, marginTop, 0,0);
        int color = getResources().getColor(R.color.progress_bar_color);
        // The ARGB colour int goes to a hex string and back, for example 0xFF2196F3 to "ff2196f3"
        // and "#ff2196f3" to the same int, and tints the spinner.
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + Integer.toHexString(color)), PorterDuff.Mode.SRC_ATOP);
        mProgressBar.setLayoutParams(params);
        ((RelativeLayout)mRootView).addView(mProgressBar, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private  void showProgressBar() {
        mRootView = getRootView();
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mProgressBar = (ProgressBar) layoutInflater.inflate(R.layout.progressbar, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        int color = getResources().getColor(R.color.progress_bar_color);
        mProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor("#" + Integer.toHexString(color)), PorterDuff.Mode.SRC_ATOP);
        mProgressBar.setLayoutParams(params);
        ((RelativeLayout)mRootView).addView(mProgressBar, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Resolves the root view once per fragment view and caches it. Only RelativeLayout,
     * CoordinatorLayout or FrameLayout roots are accepted; any other root throws
     * UnsupportedOperationException.
     */
    private View getRootView() {
        View rootView;
        if (mRootView != null) {
            rootView = mRootView;
        } else {
            // The subclass supplies the root (in AboutUsFragment, its inflated layout), so it must
            // exist before the first request.
            mRootView = ((ServerFragmentCallback) this).getRootView();
            if (mRootView instanceof RelativeLayout ||
                mRootView instanceof CoordinatorLayout ||
                mRootView instanceof FrameLayout) {
                rootView = mRootView;
            } else {
                throw new UnsupportedOperationException();
            }
        }
        return rootView;
    }

    /**
     * A new view gets its own root, looked up again on the next request.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }

    /**
     * The bar is hidden, not removed, and the progress dialog opened by a retry event is closed
     * too.
     */
    private void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
        ProgressDialogManager.getInstance().hide();
    }

    private void hideCardView() {
        Log.d(getId()+"", "hideCardView enter");
    }

    private void showCardView() {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Any button closes the dialog; only the negative button also finishes the host activity,
        // while the others keep mCurrErrorType for a later retry.
        AlertDialogManager.getInstance().hide();
        switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                getActivity().finish();
                break;
        }
    }
}
