/*
 * Shows the stored profile (name, email and pincode, which can be edited, and store name and phone
 * number, which are display only) and sends edits to the server. The save button toggles modes:
 * the first press unlocks the fields, and the next press validates them and enqueues a
 * registration call with this activity as callback. onResponse saves the edited values locally and
 * locks the fields again. Fields are locked by removing their key listeners, which are captured in
 * onCreate so they can be restored. mEditStarted records the mode, and onResume reapplies it.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.method.KeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.ChemistSolutionApp;
import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends BaseActivity implements Callback<ResponseBody>,
        View.OnClickListener {

    private static final String TAG = "ProfileActivity";
    @Bind(R.id.settings_name)
    EditText settingsName;
    @Bind(R.id.settings_email)
    EditText settingsEmail;
    @Bind(R.id.settings_pincode)
    EditText settingsPincode;
    @Bind(R.id.settings_store_name)
    TextView settingsStoreName;
    @Bind(R.id.settings_phone_number)
    TextView settingsPhoneNumber;
    @Bind(R.id.settings_cancel)
    Button settingsCancel;
    @Bind(R.id.settings_save)
    Button settingsSave;
    /**
     * Original key listeners of the editable fields; putting them back is the only way
     * enableEditing makes a field typeable again.
     */
    private KeyListener mUserNameListener;
    private KeyListener mUserEmailListener;
    private KeyListener mPincodeListener;
    private View mRoot;
    /**
     * True while the fields are unlocked; saveSettings and onResume both branch on it.
     */
    private boolean mEditStarted = false;

    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // Binding must come before any use of the @Bind fields below, or they are still null.
        ButterKnife.bind(this);

        mToolbar = (Toolbar) findViewById(R.id.top_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(Utils.getStoreName(ProfileActivity.this));
        Utils.changeToolbarTitleFont(ProfileActivity.this,mToolbar);

        mRoot = findViewById(R.id.settings_root);
        settingsName.setText(Utils.getUserName(this));
        settingsEmail.setText(Utils.getUserEmail(this));
        settingsStoreName.setText(Utils.getStoreName(this));
        settingsPincode.setText(Utils.getStorePincode(this));
        settingsPhoneNumber.setText(Utils.getPhoneNumber(this));

        settingsPincode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Pressing Done on the keyboard counts as pressing save, so when not editing it
                // only unlocks the fields.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Utils.hideSoftKeyboard(ProfileActivity.this, settingsPincode);
                    saveSettings();
                    handled = true;
                }
                return handled;
            }
        });
        settingsSave.setOnClickListener(this);
        settingsCancel.setOnClickListener(this);

        Utils.setCustomFontsForEditText(this, settingsName, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, settingsEmail, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForEditText(this, settingsPincode, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(this, settingsStoreName, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(this, settingsPhoneNumber, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForButton(this, settingsSave, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForButton(this, settingsCancel, "fonts/Avenir-Medium.ttf");

        // Captured here, before onResume runs disableEditing and sets these listeners to null;
        // reading them later would store null and fields could never be unlocked.
        mUserNameListener = settingsName.getKeyListener();
        mUserEmailListener = settingsEmail.getKeyListener();
        mPincodeListener = settingsPincode.getKeyListener();

        // If the extra is absent, source is null and is sent to analytics as is.
        String source = getIntent().getStringExtra("Source");
        String[] param = {"Source", source};
        AnalyticsHelper.getInstance().sendEvent("PROFILE VIEW", param);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moving focus to the container keeps it off the input fields when the screen returns.
        findViewById(R.id.settings_container).requestFocus();

        if (mEditStarted) {
            enableEditing();
        } else {
            disableEditing();
        }
    }

    /**
     * Restores the saved listeners, shows Cancel and relabels the button as save, so the next
     * press submits.
     */
    private void enableEditing() {
        settingsPincode.setKeyListener(mPincodeListener);
        settingsName.setKeyListener(mUserNameListener);
        settingsEmail.setKeyListener(mUserEmailListener);
        settingsName.requestFocus();
        settingsCancel.setVisibility(View.VISIBLE);
        settingsSave.setText(getResources().getString(R.string.settings_save));
        mEditStarted = true;
    }

    private void disableEditing() {
        // A null key listener leaves the text visible but ignores typing.
        settingsPincode.setKeyListener(null);
        settingsName.setKeyListener(null);
        settingsEmail.setKeyListener(null);
        settingsCancel.setVisibility(View.GONE);
        settingsSave.setText(getResources().getString(R.string.settings_edit_profile));
        mEditStarted = false;
        findViewById(R.id.settings_container).requestFocus();
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // Any non-2xx status is a server error; the body is not read.
        if (!response.isSuccessful()) {
            Snackbar.make(mRoot, R.string.server_error, Snackbar.LENGTH_LONG).show();
        } else {
            try {
                // The body is read once as a string and parsed; for example {"status":"ok"} shows
                // Updated, while {"status":"fail","msg":"..."} shows that msg.
                JSONObject res = new JSONObject(response.body().string());
                // A missing status key throws JSONException, which lands in the catch below.
                if (res.getString("status").equals("ok")) {
                    Snackbar.make(mRoot, "Updated", Snackbar.LENGTH_LONG).show();
                    updateLocalProfile();
                    disableEditing();
                } else {
                    // If msg is missing too, the JSONException gives the generic server error
                    // instead.
                    String error = res.getString("msg");
                    Snackbar.make(mRoot, error, Snackbar.LENGTH_LONG).show();
                }
            } catch (JSONException | IOException e) {
                Snackbar.make(mRoot, R.string.server_error, Snackbar.LENGTH_LONG).show();
                Log.e(TAG, "" + e.getMessage());
            }

        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Called when no response arrives; the fields stay unlocked so the user can retry.
        Snackbar.make(mRoot, R.string.network_error, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.settings_cancel:
                // Unsaved edits give way to the stored profile.
                settingsName.setText(Utils.getUserName(this));
                settingsEmail.setText(Utils.getUserEmail(this));
                settingsPincode.setText(Utils.getStorePincode(this));
                // Locks the fields only after their text has been reset, so they never reopen
                // showing unsaved values.
                disableEditing();
                break;

            case R.id.settings_save:
                saveSettings();
                break;
        }
    }

    /**
     * Reads the current field text, not the values that were sent, and writes it to local storage;
     * runs only after an ok status.
     */
    private void updateLocalProfile() {
        String name = settingsName.getText().toString();
        String pincode = settingsPincode.getText().toString();
        String email = settingsEmail.getText().toString();
        Utils.setUserName(this, name);
        Utils.setUserEmail(this, email);
        Utils.setStorePincode(this, pincode);

        // Analytics are refreshed only after the new values have been stored, so they see the
        // updated profile.
        AnalyticsHelper.getInstance().registerSuperProperty();
        AnalyticsHelper.getInstance().sendEvent("PROFILE UPDATE");
        AnalyticsHelper.getInstance().identifyNewUser();
    }

    private String getName() {
        return settingsName.getText().toString();
    }

    private String getEmail() {
        return settingsEmail.getText().toString();
    }

    private String getPincode() {
        return settingsPincode.getText().toString();
    }

    /**
     * These validators rely on Utils throwing IllegalArgumentException on bad input, and
     * saveSettings catches that exception; a valid value is returned unchanged.
     */
    private String validateName() {
        String name = getName();
        Utils.validateTextField(name, "Name", false, true, -1, 4, -1);
        return name;
    }

    private String validateEmail() {
        String email = getEmail();
        Utils.emailValidator(email);
        return email;
    }

    private String validateStorePincode() {
        String pin = getPincode();
        Utils.validateTextField(pin, "Pincode", false, true, -1, 6, -1);
        return pin;
    }

    private void saveSettings() {

        // When not editing, a save press only unlocks the fields and sends nothing.
        if (!mEditStarted) {
            enableEditing();
            return;
        }

        Utils.hideSoftKeyboard(this);
        String name, email, pincode;
        // Tracks the field being validated so it can take focus if validation fails
        EditText tv = null;
        // tv is set before each check so that, when one fails, the field that failed takes focus.
        try {
            tv = settingsName;
            name = validateName();
            tv = settingsEmail;
            email = validateEmail();
            tv = settingsPincode;
            pincode = validateStorePincode();
        } catch (IllegalArgumentException e) {
            // The exception message from Utils becomes the text shown to the user.
            Utils.showSnackBar(mRoot, e.getMessage(), Snackbar.LENGTH_SHORT);
            if (tv != null) {
                tv.requestFocus();
            }
            return;
        }

        String deviceId = ChemistSolutionApp.getInstance().getDeviceID();
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        // Store name, phone, license number and referral code come from local storage unchanged;
        // only name, email and pincode come from the fields.
        Call<ResponseBody> call = service.attemptRegistration(name,
                email,
                Utils.getStoreName(this),
                pincode,
                Utils.getPhoneNumber(this),
                Utils.getLicenseNumber(this),
                Utils.getReferralCode(this),
                deviceId
        );
        // Runs asynchronously; the result comes back through onResponse or onFailure.
        call.enqueue(this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow behaves the same as the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The slide animation is set after finish so it applies to this exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
