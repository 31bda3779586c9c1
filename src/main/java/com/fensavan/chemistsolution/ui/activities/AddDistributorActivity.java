/*
 * Form screen where the store suggests a distributor by name, phone and city. onCreate binds the
 * views, sets fonts and logs a view event. Pressing the button calls suggestDistributor, which
 * validates the fields in order and stops at the first failure, showing a snackbar. If all pass,
 * it sends the suggestion, together with the store's saved name, pincode and phone, through the
 * inherited enqueue. The NetworkCallback methods then report the outcome: onSuccess shows a
 * message and closes the screen after about a second, and onError shows a translated error.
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

import org.apache.commons.lang3.math.NumberUtils;

import retrofit2.Call;

public class AddDistributorActivity extends NetworkActivity implements NetworkCallback, View.OnClickListener {
    private static final String TAG = "AddDistributorActivity";

    @Bind(R.id.top_bar)
    Toolbar mToolbar;
    @Bind(R.id.tv_distdetail)
    TextView tvDistdetail;
    @Bind(R.id.et_dist_name)
    EditText etDistName;
    @Bind(R.id.et_dist_phone)
    EditText etDistPhone;
    @Bind(R.id.et_dist_city)
    EditText etDistCity;
    @Bind(R.id.btn_add_dist)
    Button btnAddDist;

    /**
     * The empty default is overwritten in onCreate by the intent extra, which is null when the
     * extra is absent.
     */
    String mSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_distributor);
        // Must come after setContentView; the views are looked up in the inflated layout, and
        // every field below is used right after.
        ButterKnife.bind(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Suggest Distributor");
        Utils.changeToolbarTitleFont(this, mToolbar);

        // The first child of the content frame, which is the root of this screen's layout; every
        // snackbar here is anchored to it.
        mRootView = ((ViewGroup) AddDistributorActivity.this
                .findViewById(android.R.id.content)).getChildAt(0);

        Utils.setCustomFontsForTextView(this, tvDistdetail, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etDistName, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etDistPhone, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etDistCity, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForButton(this, btnAddDist, "fonts/Avenir-Medium.ttf");

        btnAddDist.setOnClickListener(this);

        mSource = getIntent().getStringExtra("Source");
        String[] param = {"Source", mSource};
        AnalyticsHelper.getInstance().sendEvent("DISTRIBUTOR SUGGEST VIEW", param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_dist:
                suggestDistributor();
                break;
        }
    }

    @Override
    public void onTryAgain(int errorType) {

    }


    @Override
    public void onSuccess(String value) {
        try {

            Snackbar.make(mRootView, "Suggestion Sent Successfully", Snackbar.LENGTH_LONG).show();
            // A one-second timer with a single interval delays closing, so the success snackbar is
            // visible before the screen goes away.
            CountDownTimer ct = new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // The fields are read when the timer ends, not when the request was sent, so
                    // the event carries the text still in the inputs at that moment.
                    String[] params = {"Distributor Name", getDistributorName(), "Distributor Phone",
                            getDistributorPhone(), "Distributor City", getDistributorCity(), "Source", mSource};
                    AnalyticsHelper.getInstance().sendEvent("DISTRIBUTOR SUGGEST SUBMIT", params);
                    // Goes through this class's onBackPressed, so the screen closes with the slide
                    // animation.
                    AddDistributorActivity.this.onBackPressed();
                }
            };
            ct.start();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onSuccess(String value, String key) {

    }

    @Override
    public void onError(String errorType) {
        // Utils.translateError maps the error code string to the message shown to the user.
        Utils.showSnackBar(mRootView, Utils.translateError(errorType), Snackbar.LENGTH_SHORT);
    }

    private String getDistributorName() {
        return etDistName.getText().toString();
    }

    private String getDistributorPhone() {
        return etDistPhone.getText().toString();
    }

    private String getDistributorCity() {
        return etDistCity.getText().toString();
    }

    /**
     * Rejection depends on Utils.validateTextField throwing IllegalArgumentException, which
     * suggestDistributor catches; on success the raw, untrimmed text is returned.
     */
    private String validateDistributorName() {
        String distName = getDistributorName();
        Utils.validateTextField(distName, "Distributor Name",
                false, true, -1,
                4, -1);
        return distName;
    }

    private String validateDistributorCity() {
        String distCity = getDistributorCity();
        Utils.validateTextField(distCity, "Distributor City",
                false, true, -1,
                1, -1);
        return distCity;
    }


    /**
     * Checks run in this order: name, phone digits, phone length, city. For example, a valid name
     * with phone "98765" shows the phone message and returns, so the city is never checked and no
     * request is made.
     */
    private void suggestDistributor() {
        Utils.hideSoftKeyboard(this);

        EditText focusView = null;

        String distributorName, distributorPhoneNo, distributorCity;

        try {
            distributorName = validateDistributorName();
            distributorPhoneNo = getDistributorPhone();
            // The phone must pass NumberUtils.isDigits and have at least 10 characters.
            // "9876543210" passes, "98765" fails on length, and "98-765" fails the digits check.
            if (!NumberUtils.isDigits(distributorPhoneNo)) {
                Utils.showSnackBar(mRootView, "Please enter valid phone number", Snackbar.LENGTH_SHORT);
                return;
            }

            if (distributorPhoneNo.length() < 10) {
                Utils.showSnackBar(mRootView, "Please enter valid phone number", Snackbar.LENGTH_SHORT);
                return;
            }

            distributorCity = validateDistributorCity();

        } catch (IllegalArgumentException e) {
            // Shows the message carried by the exception from validateTextField.
            Utils.showSnackBar(mRootView, e.getMessage(), Snackbar.LENGTH_SHORT);
            // focusView is not assigned anywhere in this method, so this branch moves focus only
            // if that changes.
            if (focusView != null)
                focusView.requestFocus();
            return;
        }


        String apiKey = Utils.getApiKey(this);
        DCApiAdapter.ReapService service = DCApiAdapter.getService();

        // The store name, pincode and phone come from Utils for this context; the last three
        // arguments are the validated form values.
        Call<ResponseBody> call = service.postNewDistributor(apiKey, Utils.getStoreName(this),
                Utils.getStorePincode(this), Utils.getPhoneNumber(this), distributorName, distributorPhoneNo, distributorCity);

        // The second argument is the progress text shown while the request runs; the outcome
        // arrives through the NetworkCallback methods above.
        enqueue(call, "Please wait..");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
