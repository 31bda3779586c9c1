/*
 * Handles sign-up: it validates the name, email, store name, pincode and privacy checkbox, then
 * sends a registration request. Choosing Yes in the referral group opens a dialog, and the
 * dialog's Yes sends a referral-code check. Both requests reply through the same NetworkCallback
 * methods, and mRequestType decides which branch handles a reply, so it is set just before each
 * enqueue. A successful registration stores the returned user fields through Utils and shows a
 * snackbar. Half a second later it logs analytics and replaces this screen with OTPActivity. The
 * email field is prefilled from the device account when GET_ACCOUNTS is available.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.User;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.dialogs.ReferralCodeDialog;
import com.fensavan.chemistsolution.ui.interfaces.NetworkCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.PermissionUtils;
import com.fensavan.chemistsolution.utils.Utils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import retrofit2.Call;

public class RegisterActivity extends NetworkActivity implements NetworkCallback, View.OnClickListener, ReferralCodeDialog.OnReferralCodeDialogClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "RegisterActivity";
    /**
     * These are the values of mRequestType. They tell onSuccess and onError which request a reply
     * belongs to.
     */
    private static final int REQUEST_TYPE_REGISTER = 0;
    private static final int REQUEST_TYPE_VALIDATEREFERRAL = 1;

    /**
     * onRequestPermissionsResult matches on this code and passes any other code on to super.
     */
    private static final int REQUEST_GETACCOUNTSPERMISSION_CODE = 101;

    private static String[] GET_ACCOUNTS_PERMISSIONS = {
            Manifest.permission.GET_ACCOUNTS
    };

    @Bind(R.id.inputName) EditText mName;
    @Bind(R.id.inputEmail) EditText mEmail;
    @Bind(R.id.inputStoreName) EditText mStoreName;
    @Bind(R.id.inputStorePincode) EditText mStorePincode;
    @Bind(R.id.chkPrivacyPolicy) CheckBox mPrivacyPolicy;
    @Bind(R.id.action_sign_up) Button actionSignUp;
    @Bind(R.id.referralCodeRadioGrp)
    RadioGroup referralCodeRadioGrp;
    @Bind(R.id.radioButtonYes)
    RadioButton radioButtonYes;
    @Bind(R.id.radioButtonNo)
    RadioButton radioButtonNo;

    /**
     * Created once in onCreate with this activity as its click listener. onError shows it again
     * after a failed referral check.
     */
    ReferralCodeDialog mReferralCodeDialog;

    /**
     * Holds the kind of the most recently enqueued request. Replies are routed by this value, not
     * by the call they came from.
     */
    private int mRequestType;

    /**
     * Filled only by onYesClick. If the referral dialog is never confirmed, or No is chosen later,
     * mStrDrugLicense is null and getDrugLicense() sends null.
     */
    private String mStrReferralCode;
    private String mStrDrugLicense;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The first child of the content frame is the anchor for every snackbar shown here.
        mRootView = ((ViewGroup)this.findViewById(android.R.id.content)).getChildAt(0);
        // Must follow setContentView, because the widgets are looked up in the inflated layout and
        // every use of them below depends on this binding.
        ButterKnife.bind(this);

        mReferralCodeDialog = new ReferralCodeDialog(this);
        mReferralCodeDialog.setOnReferralCodeDialogClickListener(this);

        // Html.fromHtml turns the markup in the string resource into styled text, and
        // LinkMovementMethod makes the links in it respond to taps.
        mPrivacyPolicy.setText(Html.fromHtml(getString(R.string.privacy_policy)));
        mPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());

        actionSignUp.setOnClickListener(this);

        // The listener fires only when the selection changes. Tapping Yes while it is already
        // checked does not reopen the dialog; the user must pick No first and then Yes.
        referralCodeRadioGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radioButtonYes:
                        mReferralCodeDialog.showReferralCodeDialog();
                        break;
                    case R.id.radioButtonNo:
                        Utils.setReferralCode(RegisterActivity.this,"");
                        mStrDrugLicense = null;
                        break;
                }
            }
        });

        // When isMNCBuildVersion holds, GET_ACCOUNTS is checked at runtime. If it is missing it is
        // requested, and the answer arrives in onRequestPermissionsResult. Otherwise the email is
        // filled at once.
        if (PermissionUtils.isMNCBuildVersion()) {
            if (PermissionUtils.hasSelfPermission(this, GET_ACCOUNTS_PERMISSIONS)) {
                Log.d(TAG, "Permission Already Given");
                mEmail.setText(Utils.getGoogleEmail(this));
            } else {
                Log.d(TAG, "Permission Asked");
                requestPermissions(GET_ACCOUNTS_PERMISSIONS, REQUEST_GETACCOUNTSPERMISSION_CODE);
            }
        } else {
            mEmail.setText(Utils.getGoogleEmail(this));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // If verifyAllPermissions accepts grantResults, the email comes from the account. A denial
        // leaves the field blank for manual entry.
        if (requestCode == REQUEST_GETACCOUNTSPERMISSION_CODE) {
            if (PermissionUtils.verifyAllPermissions(grantResults)) {
                mEmail.setText(Utils.getGoogleEmail(this));
            } else {
                mEmail.setText("");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // overridePendingTransition applies to the finish just before it, so the screen slides out
        // to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onTryAgain(int errorType) {

    }

    @Override
    public void onSuccess(String data) {
        // For a registration reply, data is the user JSON. Gson parses it into User, and each
        // field is copied into the values kept by Utils.
        if (mRequestType == REQUEST_TYPE_REGISTER) {
            Gson gson = new Gson();
            final User userObj = gson.fromJson(data, User.class);

            Utils.setUserName(RegisterActivity.this, userObj.getName());
            Utils.setUserEmail(RegisterActivity.this, userObj.getEmail());
            Utils.setStoreName(RegisterActivity.this, userObj.getStoreName());
            Utils.setStorePincode(RegisterActivity.this, userObj.getStorePincode());
            Utils.setLicenseNumber(RegisterActivity.this, userObj.getDrugLicenseNumber());
            Utils.setPhoneNumber(RegisterActivity.this, userObj.getMobileNumber());
            Utils.setCreatedAt(RegisterActivity.this, userObj.getCreatedAt());
            Utils.setUserState(RegisterActivity.this, userObj.getState());

            Utils.showSnackBar(mRootView, "OTP has been sent to your mobile number", Snackbar.LENGTH_SHORT);

            // A single 500 ms countdown with a 500 ms interval, so onTick does nothing. It lets
            // the snackbar show for half a second before this screen is left.
            new CountDownTimer(500, 500) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    // Phone and user type come from the values just stored, and the rest from the
                    // form and fields. The license can be null here, but getReferralCode() + ""
                    // turns a null code into the text "null".
                    String[] params = {"User Phone", Utils.getPhoneNumber(RegisterActivity.this),
                            "User Name", getName(),
                            "User Email", getEmail(),
                            "User Store Name", getStoreName(),
                            "User Pincode", getPincode(),
                            "User License", getDrugLicense(),
                            "User Referral", getReferralCode() + "",
                            "User Type", Utils.getUserState(RegisterActivity.this)
                    };
                    AnalyticsHelper.getInstance().sendEvent("REGISTER", params);
                    AnalyticsHelper.getInstance().identifyNewUser();

                    Utils.setLatestVersionCode(RegisterActivity.this, 61);
                    Intent i = new Intent(RegisterActivity.this, OTPActivity.class);
                    startActivity(i);
                    // Finishing removes the form from the back stack, so Back on the OTP screen
                    // does not return here.
                    finish();
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }.start();
        } else if (mRequestType == REQUEST_TYPE_VALIDATEREFERRAL) {
            // The referral code is stored only after the server accepts it. The license stays in
            // mStrDrugLicense, where onYesClick put it.
            Utils.showSnackBar(mRootView, "Referral Code Applied", Snackbar.LENGTH_SHORT);
            Utils.setReferralCode(RegisterActivity.this, mStrReferralCode);
        }
    }

    @Override
    public void onSuccess(String data, String metaData) {

    }

    @Override
    public void onError(String message) {
        if (mRequestType == REQUEST_TYPE_REGISTER){
            Utils.showSnackBar(mRootView, Utils.translateError(message), Snackbar.LENGTH_SHORT);
        } else if (mRequestType == REQUEST_TYPE_VALIDATEREFERRAL) {
            // A rejected code is cleared and the dialog reopens so the user can retry.
            // mStrDrugLicense keeps the value from the last onYesClick.
            Utils.setReferralCode(RegisterActivity.this, "");
            Toast.makeText(this, Utils.translateError(message), Toast.LENGTH_LONG).show();
            mReferralCodeDialog.showReferralCodeDialog();
        }
    }

    /**
     * A validator reports failure by throwing IllegalArgumentException, as validateCheckBox does,
     * and its message is shown in a snackbar. v tracks the field being checked, so focus moves to
     * the input that failed. The checks run in form order, so only the first failure is reported
     * and nothing is sent.
     */
    private void registerClick() {
        Utils.hideSoftKeyboard(this);
        EditText v = null;

        try {
            v = mName;
            validateName();
            v = mEmail;
            validateEmail();
            v = mStoreName;
            validateStoreName();
            v = mStorePincode;
            validateStorePincode();

            // Cleared before the checkbox test, because the checkbox has no text field to focus.
            v = null;

            validateCheckBox();
        } catch (IllegalArgumentException e) {
            Utils.showSnackBar(mRootView, e.getMessage(), Snackbar.LENGTH_SHORT);
            if (v != null) {
                v.requestFocus();
            }
            return;
        }

        registerApi();
    }

    /**
     * The phone number comes from the value stored through Utils, not from the form. The referral
     * code is whatever Utils last stored, which is empty after No or after a rejected check, and
     * the license may be null.
     */
    void registerApi() {
        DCApiAdapter.ReapService apiService = DCApiAdapter.getService();
        Call<ResponseBody> call = apiService.attemptRegistration(
                getName(),
                getEmail(),
                getStoreName(),
                getPincode(),
                Utils.getPhoneNumber(this),
                getDrugLicense(),
                getReferralCode(),
                Utils.getDeviceId(this));
        mRequestType = REQUEST_TYPE_REGISTER;
        enqueue(call, "Registering. Please wait..");
    }

    @Override
    public void onClick(View v) {
        // Only the sign-up button is registered with this listener in onCreate.
        switch (v.getId()){
            case R.id.action_sign_up:
                System.out.println("Radio Selected"+radioButtonYes.isChecked());
                registerClick();
                break;
        }
    }

    private String getName() {
        return mName.getText().toString();
    }

    private String getStoreName() {
        return mStoreName.getText().toString();
    }

    private String getEmail() {
        return mEmail.getText().toString();
    }

    private String getPincode() {
        return mStorePincode.getText().toString();
    }

    private String getReferralCode() {
        return Utils.getReferralCode(this);
    }

    private String getDrugLicense() {
        return mStrDrugLicense;
    }

    /**
     * registerClick ignores the returned strings. Each validator matters only for whether it
     * throws.
     */
    private String validateName() {
        String strUserName = getName();
        Utils.validateTextField(strUserName, "Name", false, true, -1, 4, -1);
        return strUserName;
    }

    private String validateEmail() {
        String strEmail = getEmail();
        Utils.emailValidator(strEmail);
        return strEmail;
    }

    private String validateStoreName() {
        String strStoreName = getStoreName();
        Utils.validateTextField(strStoreName, "Store Name", false, true, -1, 4, -1);
        return strStoreName;
    }

    private String validateStorePincode() {
        String strPin = getPincode();
        Utils.validateTextField(strPin, "Pincode", false, true, -1, 6, -1);
        return strPin;
    }

    private void validateCheckBox() {
        if (!mPrivacyPolicy.isChecked()) {
            throw new IllegalArgumentException("Please accept our terms and conditions");
        }
    }

    @Override
    public void onYesClick(String strReferralCode, String strDrugLicense) {
        mStrReferralCode = strReferralCode;
        mStrDrugLicense = strDrugLicense;

        DCApiAdapter.ReapService apiService = DCApiAdapter.getService();
        Call<ResponseBody> call = apiService.validateReferralCode(mStrReferralCode);
        mRequestType = REQUEST_TYPE_VALIDATEREFERRAL;
        enqueue(call, "Please wait..", 1000, true);
    }

    @Override
    public void onNoClick() {
        radioButtonNo.setChecked(true);
        Utils.setReferralCode(RegisterActivity.this, "");
        Utils.setLicenseNumber(RegisterActivity.this, "");
    }


}
