/*
 * Form screen where the store suggests a product, with optional distributor details. onCreate
 * binds the views, sets fonts, logs a view event and can prefill the product name from a search
 * query passed in the intent. suggestProduct validates the product name, reads the other fields as
 * typed, and sends everything through the inherited enqueue. The store's saved name, pincode and
 * phone go with the request. The NetworkCallback methods report the outcome: onSuccess shows a
 * message and leaves after about a second, and onError shows a translated error.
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

public class AddProductActivity extends NetworkActivity implements NetworkCallback, View.OnClickListener {
    private static final String TAG = "AddProductActivity";
    /**
     * Search text passed in under "key-search-query"; null when the screen is opened without one,
     * in which case the field stays empty.
     */
    private String mSuggestionName = null;


    @Bind(R.id.top_bar)
    Toolbar mToolbar;

    @Bind(R.id.tv_proddetail)
    TextView tvProddetail;
    @Bind(R.id.et_product_name)
    EditText etProductName;
    @Bind(R.id.et_product_company_name)
    EditText etProductCompanyName;

    @Bind(R.id.tv_distdetail)
    TextView tvDistdetail;
    @Bind(R.id.et_dist_name)
    EditText etDistName;
    @Bind(R.id.et_dist_phone)
    EditText etDistPhone;
    @Bind(R.id.et_dist_city)
    EditText etDistCity;
    @Bind(R.id.btn_add_product)
    Button btnAddProduct;

    String mSource = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_product);
        ButterKnife.bind(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Suggest Product");
        Utils.changeToolbarTitleFont(this, mToolbar);

        // The root of this screen's inflated layout; every snackbar here is anchored to it.
        mRootView = ((ViewGroup) AddProductActivity.this
                .findViewById(android.R.id.content)).getChildAt(0);

        Utils.setCustomFontsForTextView(this, tvProddetail, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etProductName, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etProductCompanyName, "fonts/Avenir-Roman.ttf");


        Utils.setCustomFontsForTextView(this, tvDistdetail, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etDistName, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etDistPhone, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, etDistCity, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForButton(this, btnAddProduct, "fonts/Avenir-Medium.ttf");

        btnAddProduct.setOnClickListener(this);

        mSource = getIntent().getStringExtra("Source");
        String[] param = {"Source", mSource};
        AnalyticsHelper.getInstance().sendEvent("PRODUCT SUGGEST VIEW", param);

        mSuggestionName = getIntent().getStringExtra("key-search-query");
        if (mSuggestionName != null) {
            etProductName.setText(mSuggestionName);
            // Puts the cursor after the prefilled text; for "Para", the length is 4 and the cursor
            // goes to index 4, the end.
            etProductName.setSelection(mSuggestionName.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add_product:
                suggestProduct();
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
            // One-second timer with a single interval, so the success snackbar shows briefly
            // before the screen closes in onFinish.
            CountDownTimer ct = new CountDownTimer(1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // Six key/value pairs read from the inputs when the timer ends, so the event
                    // reflects the text still in the fields at that moment.
                    String[] params = {"Product Name", getProductName(), "Product Company Name", getProductCompanyName(), "Distributor Name", getDistributorName(),
                            "Distributor Phone", getDistributorPhone(), "Distributor City", getDistributorCity(), "Source", mSource};
                    AnalyticsHelper.getInstance().sendEvent("PRODUCT SUGGEST SUBMIT", params);
                    AddProductActivity.this.onBackPressed();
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
        // Utils.translateError turns the error code string into the message shown.
        Utils.showSnackBar(mRootView, Utils.translateError(errorType), Snackbar.LENGTH_SHORT);
    }

    private String getProductName() {
        return etProductName.getText().toString();
    }

    private String getProductCompanyName() {
        return etProductCompanyName.getText().toString();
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
     * suggestProduct catches; on success the untrimmed text is returned.
     */
    private String validateProductName() {
        String prodName = getProductName();
        Utils.validateTextField(prodName, "Product Name",
                false, true, -1,
                4, -1);
        return prodName;
    }

    /**
     * Not called by suggestProduct, which reads the company name with getProductCompanyName
     * instead.
     */
    private String validateProductCompanyName() {
        String prodCompanyName = getProductCompanyName();
        Utils.validateTextField(prodCompanyName, "Product Company Name",
                false, true, -1,
                4, -1);
        return prodCompanyName;
    }


    /**
     * Only the product name goes through validation; the company name and the three distributor
     * fields are read as typed, so empty values are sent as empty strings.
     */
    private void suggestProduct() {
        Utils.hideSoftKeyboard(this);
        String productName, productCompanyName, distributorName, distributorPhoneNo, distributorCity;

        EditText focusView = null;

        try {
            // focusView is set before each step, so the catch block focuses the field that was
            // being handled when the exception was thrown; here that can only be the product name.
            focusView = etProductName;
            productName = validateProductName();
            focusView = etProductCompanyName;
            productCompanyName = getProductCompanyName();
            distributorName = getDistributorName();
            distributorPhoneNo = getDistributorPhone();
            distributorCity = getDistributorCity();
        } catch (IllegalArgumentException e) {
            Utils.showSnackBar(mRootView, e.getMessage(), Snackbar.LENGTH_SHORT);
            if (focusView != null)
                focusView.requestFocus();
            return;
        }
        String apiKey = Utils.getApiKey(this);
        DCApiAdapter.ReapService service = DCApiAdapter.getService();

        // The store name, pincode and phone come from Utils for this context; the five form values
        // follow in the same order as the parameters.
        Call<ResponseBody> call = service.postNewProduct(apiKey, Utils.getStoreName(this),
                Utils.getStorePincode(this), Utils.getPhoneNumber(this), productName, productCompanyName, distributorName, distributorPhoneNo, distributorCity);

        // "Please wait.." is the progress text shown while the request runs; the result comes back
        // through onSuccess or onError.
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
        // Closes by calling finish directly, without the superclass back handling, then applies
        // the slide-out animation.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
