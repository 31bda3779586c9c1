/*
 * Shows a feedback form with two tappable contact numbers and posts the entered text to the
 * server. onCreate binds the views, sets up the toolbar and fonts, records mRootView for snackbars
 * and logs a view event. Tapping submit validates the text and hands the postFeedback call to
 * NetworkActivity.enqueue. The reply comes back through onSuccess or onError. On success the
 * screen waits one second, logs a submit event and closes with a slide transition.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.interfaces.NetworkCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class FeedbackActivity extends NetworkActivity implements NetworkCallback, View.OnClickListener {
    private static final String TAG = "FeedbackActivity";

    @Bind(R.id.top_bar)
    Toolbar mToolbar;
    @Bind(R.id.tv_feedback)
    TextView tvFeedback;
    @Bind(R.id.et_feedback)
    EditText etFeedback;
    @Bind(R.id.btn_feedback_submit)
    Button btnFeedbackSubmit;
    @Bind(R.id.tv_contactus)
    TextView tvContactus;
    @Bind(R.id.tv_contactus_phone1)
    TextView tvContactusPhone1;
    @Bind(R.id.tv_contactus_phone2)
    TextView tvContactusPhone2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // ButterKnife.bind must run right after setContentView so the @Bind fields are set before
        // anything below uses them.
        ButterKnife.bind(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Feedback");
        Utils.changeToolbarTitleFont(this, mToolbar);

        // The first child of the content frame is the layout's root view; the snackbars here and
        // in NetworkActivity use it as their parent.
        mRootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        Utils.setCustomFontsForTextView(this, tvFeedback, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etFeedback, "fonts/Avenir-Roman.ttf");

        Utils.setCustomFontsForTextView(this, tvContactus, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(this, tvContactusPhone1, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(this, tvContactusPhone2, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etFeedback, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForButton(this, btnFeedbackSubmit, "fonts/Avenir-Medium.ttf");
        btnFeedbackSubmit.setOnClickListener(this);
        tvContactusPhone1.setOnClickListener(this);
        tvContactusPhone2.setOnClickListener(this);

        // source is null when the intent carries no Source extra, and it is then sent as the event
        // value unchanged.
        String source = getIntent().getStringExtra("Source");
        String[] param = {"Source", source};
        AnalyticsHelper.getInstance().sendEvent("FEEDBACK VIEW", param);
    }

    @Override
    public void onClick(View view) {
        // One listener serves both phone TextViews and the submit button; any other view falls
        // through without action.
        switch (view.getId()) {
            case R.id.tv_contactus_phone1:
                Utils.openDialer(FeedbackActivity.this, "+910000000001");
                break;
            case R.id.tv_contactus_phone2:
                Utils.openDialer(FeedbackActivity.this, "+910000000002");
                break;
            case R.id.btn_feedback_submit:
                saveFeedback();
                break;
            default:
                break;
        }
    }

    //    getters
    private String getFeedback() {
        return etFeedback.getText().toString();
    }

    //    validator
    private String validateFeedback() {
        // The text is returned exactly as typed, so only validation can reject it.
        String name = getFeedback();
        Utils.validateTextField(name, "Feedback", false, true, -1, 4, -1);
        return name;
    }

    private void saveFeedback() {
        Utils.hideSoftKeyboard(this);
        EditText tv = null;
        String feedback;
        // Any IllegalArgumentException raised during validation aborts the submit. Its message is
        // shown in a snackbar, focus returns to the feedback field, and no request is made.
        try {
            tv = etFeedback;
            feedback = validateFeedback();
        } catch (IllegalArgumentException e) {
            Utils.showSnackBar(mRootView, e.getMessage(), Snackbar.LENGTH_SHORT);
            if (tv != null) {
                tv.requestFocus();
            }
            return;
        }
        String apiKey = Utils.getApiKey(this);
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        // The store name, pincode and phone number are read from values stored through Utils, such
        // as the number LoginActivity saves, and are sent along with the feedback text.
        Call<ResponseBody> call = service.postFeedback(apiKey, Utils.getStoreName(this), Utils.getStorePincode(this), Utils.getPhoneNumber(this), feedback);
        enqueue(call, "Please wait..");
    }

    //    toolbar backpress
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean value = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back key.
            case android.R.id.home:
                this.onBackPressed();
                value = true;
                break;
            default:
                value = super.onOptionsItemSelected(item);
        }
        return value;
    }

    @Override
    public void onBackPressed() {
        // The slide animations are set after finish so they replace the default closing
        // transition.
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onTryAgain(int errorType) {

    }

    @Override
    public void onSuccess(String data) {
        try {
            Snackbar.make(mRootView, "Feedback Sent Successfully", Snackbar.LENGTH_LONG).show();
            // A one-second timer whose ticks do nothing; only onFinish acts, which gives the
            // success snackbar time to show before the screen closes.
            new CountDownTimer(1000, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // getFeedback() is read when the timer ends, so the event carries whatever
                    // text the field holds at that moment.
                    String[] params = {"Feedback", getFeedback()};
                    AnalyticsHelper.getInstance().sendEvent("FEEDBACK SUBMIT", params);
                    onBackPressed();
                }
            }.start();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccess(String data, String metaData) {

    }

    @Override
    public void onError(String message) {
        // The server's msg string is passed through Utils.translateError before being shown.
        Utils.showSnackBar(mRootView, Utils.translateError(message), Snackbar.LENGTH_SHORT);
    }
}
