/*
 * Collects a 10-digit mobile number and requests a one-time password for it. loginClick checks and
 * saves the number, asks for SMS permissions when the version check calls for it, then calls
 * getOtpCall, which sends getOTP through NetworkActivity.enqueue. A successful reply holds the
 * user's record as JSON; its fields are stored through Utils and, one second later, OTPActivity
 * opens. An invalid-number error marks the user unregistered and opens RegisterActivity instead.
 * mNumber carries the entered number from loginClick to the request and to the analytics events.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.User;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.interfaces.NetworkCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.PermissionUtils;
import com.fensavan.chemistsolution.utils.Utils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.math.NumberUtils;

import retrofit2.Call;

public class LoginActivity extends NetworkActivity implements NetworkCallback, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "LoginActivity";

    /**
     * onRequestPermissionsResult matches this code to recognise the SMS permission reply; other
     * codes go to the superclass.
     */
    private static final int REQUEST_SMSPERMISSION_CODE = 100;
    private static String[] SMS_PERMISSIONS = {
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_SMS
    };
    @Bind(R.id.tv_login)
    TextView tvLogin;
    @Bind(R.id.tv_login_desc)
    TextView tvLoginDesc;
    @Bind(R.id.login_number)
    EditText mNumberField;
    @Bind(R.id.login_submit)
    Button loginSubmit;
    @Bind(R.id.copyright)
    TextView copyright;

    /**
     * Set by loginClick and read later by getOtpCall and the analytics events, so it holds the
     * last number submitted.
     */
    private String mNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);

        mRootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);

        Utils.setCustomFontsForTextView(this, tvLogin, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, tvLoginDesc, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, mNumberField, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForButton(this, loginSubmit, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, copyright, "fonts/Avenir-Roman.ttf");

        loginSubmit.setOnClickListener(this);
        mNumberField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // The keyboard's Done action submits just like the button. Returning true marks
                // that action as consumed; any other action returns false, so default handling
                // applies.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideSoftKeyboard(LoginActivity.this, mNumberField);
                    loginClick();
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_SMSPERMISSION_CODE) {
            // Both branches call getOtpCall, so the OTP is requested whether or not the SMS
            // permissions were granted.
            if (PermissionUtils.verifyAllPermissions(grantResults)) {
                getOtpCall();
            } else {
                getOtpCall();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    @Override
    public void onClick(View view) {
        // Only loginSubmit is registered with this listener, so every click here is a login
        // attempt.
        loginClick();
    }

    private void loginClick() {
        mNumber = mNumberField.getText().toString();
        Utils.hideSoftKeyboard(this, mNumberField);
        // Both checks share one message. The text must be accepted by NumberUtils.isDigits and be
        // exactly 10 characters long.
        if (!NumberUtils.isDigits(mNumber)) {
            Utils.showSnackBar(mRootView, "Please enter 10 digit number", Snackbar.LENGTH_SHORT);
        } else if (mNumber.length() != 10) {
            Utils.showSnackBar(mRootView, "Please enter 10 digit number", Snackbar.LENGTH_SHORT);
        } else {
            // The number is stored before any permission prompt or request is made.
            Utils.setPhoneNumber(this, mNumber);
            // Where the version check applies and either permission is missing, the OTP request
            // waits for the permission reply. Otherwise it goes out at once.
            if (PermissionUtils.isMNCBuildVersion()) {
                if (PermissionUtils.hasSelfPermission(this, SMS_PERMISSIONS)) {
                    Log.d(TAG, "Permission Already Given");
                    getOtpCall();
                } else {
                    Log.d(TAG, "Permission Asked");
                    requestPermissions(SMS_PERMISSIONS, REQUEST_SMSPERMISSION_CODE);
                }
            } else {
                getOtpCall();
            }
        }
    }

    public void getOtpCall() {
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        // Sends mNumber as validated in loginClick; enqueue shows a progress dialog until the
        // reply arrives.
        Call<ResponseBody> otp = service.getOTP(mNumber);
        enqueue(otp, "Please wait..");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        // These animations must follow finish to replace the default closing transition.
        this.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_bottom);
    }

    @Override
    public void onTryAgain(int errorType) {
    }

    @Override
    public void onSuccess(String data) {
        System.out.println("=============" + data);
        Gson gson = new Gson();
        // data is the server's data field, parsed as a User. Each getter's value is then written
        // through Utils, and the phone number saved in loginClick is overwritten with the one the
        // server returns.
        User userObj = gson.fromJson(data, User.class);

        Utils.setUserName(this, userObj.getName());
        Utils.setUserEmail(this, userObj.getEmail());
        Utils.setStoreName(this, userObj.getStoreName());
        Utils.setStorePincode(this, userObj.getStorePincode());
        Utils.setLicenseNumber(this, userObj.getDrugLicenseNumber());
        Utils.setPhoneNumber(this, userObj.getMobileNumber());
        Utils.setCreatedAt(this, userObj.getCreatedAt());
        Utils.setUserState(this, userObj.getState());

        Log.d("Alex---", userObj.getCreatedAt() + "---" + Utils.getCreatedAt(this));

        Utils.showSnackBar(mRootView, "OTP has been sent to your mobile number", Snackbar.LENGTH_SHORT);
        // The one-second delay lets the OTP snackbar show before OTPActivity starts. This screen
        // is not finished, so it stays on the back stack.
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // getUserState returns the state just stored from the server's record, so the
                // event reports that user type.
                String[] params = {"User Phone", mNumber, "User Type", Utils.getUserState(LoginActivity.this)};
                AnalyticsHelper.getInstance().sendEvent("LOGIN", params);
                AnalyticsHelper.getInstance().identifyNewUser();
                Utils.setLatestVersionCode(LoginActivity.this, 61);
                Intent i = new Intent(LoginActivity.this, OTPActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        }.start();
    }

    @Override
    public void onSuccess(String data, String metaData) {
    }

    @Override
    public void onError(String msg) {
        // Only the exact message invalid-number counts as an unregistered user. The state is
        // stored first so the LOGIN event reports it, and RegisterActivity opens without delay.
        if (msg.equals("invalid-number")) {
            Utils.setUserState(this, "unregistered");
            String[] params = {"User Phone", mNumber, "User Type", Utils.getUserState(LoginActivity.this)};
            AnalyticsHelper.getInstance().sendEvent("LOGIN", params);
            AnalyticsHelper.getInstance().identifyNewUser();
            Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(i);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else {
            // Every other message is translated through Utils.translateError and shown as a
            // snackbar.
            Utils.showSnackBar(mRootView, Utils.translateError(msg), Snackbar.LENGTH_SHORT);
        }
    }
}
