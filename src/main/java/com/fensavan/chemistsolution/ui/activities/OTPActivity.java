/*
 * Verifies the one-time code for the phone number Utils returns and, on success, saves the
 * returned credentials and moves to the dashboard. A code arrives either typed, then sent with the
 * submit button or the keyboard's done key, or through an event-bus message of type 2 that carries
 * it. Each of these paths ends in handleVerifyOtp, which validates the text and enqueues a verify
 * call, while the resend link asks for a new code instead. mRequestType records which call was
 * sent last, and the shared onSuccess reads it to decide what a response means; onError shows the
 * translated message.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.Snackbar;
import android.text.Html;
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
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.interfaces.NetworkCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.MessageEvent;
import com.fensavan.chemistsolution.utils.Utils;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pl.tajchert.sample.DotsTextView;

import retrofit2.Call;

public class OTPActivity extends NetworkActivity implements NetworkCallback,
        View.OnClickListener {
    private static final String TAG = "OTPActivity";

    private static final int REQUEST_TYPE_RESEND = 0;
    private static final int REQUEST_TYPE_VERIFY = 1;
    @Bind(R.id.tv_otp)
    TextView tvOtp;
    @Bind(R.id.dots)
    DotsTextView dotsTextView;
    @Bind(R.id.tv_otpdesc)
    TextView tvOtpdesc;
    @Bind(R.id.otp)
    EditText mNumberField;
    @Bind(R.id.action_resend_otp)
    TextView actionResendOtp;
    @Bind(R.id.action_submit)
    Button actionSubmit;
    @Bind(R.id.txtCompanyName)
    TextView txtCompanyName;

    /**
     * This is set just before each enqueue; onSuccess has no other way to tell a resend response
     * from a verify response.
     */
    private int mRequestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_otp);
        ButterKnife.bind(this);

        // The first child of the content frame is the layout's root, and the snack bars shown
        // below are anchored to it.
        mRootView = ((ViewGroup)findViewById(android.R.id.content)).getChildAt(0);

        actionSubmit.setOnClickListener(this);
        mNumberField.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                boolean handled = false;

                // Only the done key verifies and consumes the action; other editor actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    Utils.hideSoftKeyboard(OTPActivity.this, mNumberField);

                    handleVerifyOtp();

                    handled = true;
                }

                return handled;
            }
        });
        // The resend label is underlined so it reads as a link.
        actionResendOtp.setText(Html.fromHtml("<u>RESEND OTP</u>"));
        actionResendOtp.setOnClickListener(this);

        Utils.setCustomFontsForTextView(this, tvOtp, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, tvOtpdesc, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, mNumberField, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(this, actionResendOtp, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForButton(this, actionSubmit, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, txtCompanyName, "fonts/Avenir-Roman.ttf");

    }

    @Override
    public void onResume() {
        super.onResume();

        // The screen is registered only between onResume and onPause, so an SMS event posted while
        // it is in the background is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }


    /**
     * Receive an event over the event bus.
     * @param event received event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Type 2 carries the received code as a String in data: the waiting animation stops, the
        // field is filled with the cursor at its end, and verification starts without a tap. Other
        // types are ignored.
        switch (event.type) {
            case 2:
                Log.d(TAG, "SMS received");

                dotsTextView.stop();
                mNumberField.setText((String)event.data);
                mNumberField.setSelection(mNumberField.getText().toString().length());

                handleVerifyOtp();
                break;
        }
    }



    /**
     * Handle View click event.
     * @param v represents view that has been clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_submit:
                handleVerifyOtp();
                break;
            case R.id.action_resend_otp:
                // The isPlaying check keeps a running animation from being restarted, and the old
                // code is cleared before a new one is requested.
                if(!dotsTextView.isPlaying()) {
                dotsTextView.start();}
                if(mNumberField.length()>0){
                mNumberField.setText("");}
                handleResendOtp();
                break;
        }
    }

    /**
     * Handle Resend Otp button.
     */
    private void handleResendOtp() {
        mRequestType = REQUEST_TYPE_RESEND;

        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        // The phone number comes back from Utils, so a resend needs no input on this screen.
        Call<ResponseBody> call = service.getOTP(Utils.getPhoneNumber(this));
        enqueue(call, "Getting OTP. Please wait..");

    }

    /**
     * Handle Verify Otp button.
     */
    private void handleVerifyOtp() {
        String otp = mNumberField.getText().toString();

        Utils.hideSoftKeyboard(this, mNumberField);

        /** Sanity Check */
        try {
            // Invalid text raises IllegalArgumentException; its message is shown, no request is
            // made, and mRequestType stays unchanged.
            Utils.validateTextField(otp, "OTP", true, false, -1, 4, -1);
        } catch (IllegalArgumentException e) {
            Utils.showSnackBar(mRootView, e.getMessage(), Snackbar.LENGTH_SHORT);
            return;
        }

        mRequestType = REQUEST_TYPE_VERIFY;

        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        // Sends the phone number, the typed code and this device's id.
        Call<ResponseBody> call = service.verifyOTP(Utils.getPhoneNumber(this), otp,Utils.getDeviceId(this));
        enqueue(call, "Verifying OTP. Please wait..");
    }

    /**
     * Start {@link DashboardActivity}.
     */
    private void startMainActivity(){
        // This single one-second countdown does its only work in onFinish, which delays the move
        // to the dashboard by one second after the success message.
        CountDownTimer timer = new CountDownTimer(1000, 1000) {

            public void onTick(long millisUntilFinished) {
                // not used
            }

            public void onFinish() {
                // The user left within the second: the dashboard is not opened.
                if (isFinishing()) {
                    return;
                }

                // The login time is sent with the phone number and user state in the Submit
                // analytics event.
                String date = Utils.getCurrentTime();

                String[] param = {"User Phone", Utils.getPhoneNumber(OTPActivity.this),
                        "User Type", Utils.getUserState(OTPActivity.this),
                        "Type", "Submit",
                        "Last Login",date};

                AnalyticsHelper.getInstance().sendEvent("OTP",param);

                Intent i = new Intent(OTPActivity.this, DashboardActivity.class);
                i.putExtra("Source","Otp");

                // On Honeycomb and later, CLEAR_TASK with NEW_TASK empties the task, so the
                // dashboard becomes its root and back cannot return here. Earlier releases lack
                // that flag and use CLEAR_TOP instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                startActivity(i);

                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        };

        timer.start();
    }

    @Override
    public void onTryAgain(int error) {

    }


    /**
     * Callback when request is successful.
     * @param response data pertaining to the request.
     */
    @Override
    public void onSuccess(String response) {
        JSONObject jsonObject = null;
        // A response that is not a JSON object is only logged; the user sees no message and no
        // state changes.
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
            return;
        }

        switch (mRequestType) {
            case REQUEST_TYPE_RESEND:
                String[] param = {"User Phone", Utils.getPhoneNumber(this),
                        "User Type", Utils.getUserState(this),
                        "Type", "Resend"};
                AnalyticsHelper.getInstance().sendEvent("OTP", param);
                Utils.showSnackBar(mRootView, "OTP has been sent to your mobile number", Snackbar.LENGTH_SHORT);
                break;

            case REQUEST_TYPE_VERIFY:
                Utils.showSnackBar(mRootView, "Login successful!", Snackbar.LENGTH_SHORT);

                // The app state becomes 4 before the keys are read, so it stays set even if the
                // fields below are missing.
                Utils.setAppState(this, 4);

                try {
                    // A missing api-key or state field throws here: the exception is logged and
                    // the dashboard is not started. If api-key is absent, neither value is saved.
                    Utils.setApiKey(this, jsonObject.getString("api-key"));
                    Utils.setUserState(this, jsonObject.getString("state"));
                    Log.d(TAG, "Starting main activity");
                    startMainActivity();

                } catch (JSONException e) {
                    Log.d(TAG, "JSONException: " + e.getMessage());
                }

                break;
        }

    }

    /**
     * Callback when request is successful.
     * @param response data pertaining to the request.
     * @param action additional data pertaining to the request.
     */
    @Override
    public void onSuccess(String response, String action) {

    }

    /**
     * Callback when request is unsuccessful.
     * @param message error message to display.
     */
    @Override
    public void onError(String message) {
        // The raw message passes through Utils.translateError before it is shown.
        Utils.showSnackBar(mRootView, Utils.translateError(message), Snackbar.LENGTH_SHORT);
    }

    /**
     * Handles when back button is pressed.
     * Clears the stored user details and overrides the activity transition.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // After the default back handling, the five stored profile fields are cleared by writing
        // empty strings.
        Utils.setUserName(this,"");
        Utils.setStoreName(this,"");
        Utils.setStorePincode(this,"");
        Utils.setLicenseNumber(this,"");
        Utils.setCreatedAt(this,"");

        finish();
        // The slide runs from the left, the reverse of the transition used when moving forward to
        // the dashboard.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
