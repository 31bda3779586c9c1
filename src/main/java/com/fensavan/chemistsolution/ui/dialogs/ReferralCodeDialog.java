/*
 * Shows a non-cancelable alert that asks for a referral code and a drug license together, and
 * reports them through OnReferralCodeDialogClickListener. A listener must be set before either
 * button is tapped, because both handlers call it without a null check. As in the single-license
 * dialog, Submit is overridden after show so failed checks keep the dialog open. The referral code
 * is checked first, so only one field shows an error per tap.
 */
package com.fensavan.chemistsolution.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.utils.Utils;

public class ReferralCodeDialog {

    private OnReferralCodeDialogClickListener mListener;
    Context mContext;
    /**
     * Both strings are overwritten on every Submit tap, valid or not.
     */
    String strReferralCode, strDrugLicense;
    EditText etReferralCode, etDrugLicense;
    TextView tvReferralCodeDesc, tvDrugLicenseDesc;

    public ReferralCodeDialog(Context context) {
        this.mContext = context;
    }

    public interface OnReferralCodeDialogClickListener {

        void onYesClick(String referralCode, String drugLicense);

        void onNoClick();
    }

    public void setOnReferralCodeDialogClickListener (OnReferralCodeDialogClickListener eventListener) {
        mListener = eventListener;
    }

    public void showReferralCodeDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Enter Referral Code");

        // Inflated with a null root, because the dialog supplies the parent.
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_referralcode, null);

        etReferralCode = (EditText) promptView.findViewById(R.id.et_referralcode);
        tvReferralCodeDesc = (TextView) promptView.findViewById(R.id.tv_referralcodedesc);
        etDrugLicense = (EditText) promptView.findViewById(R.id.et_druglicense);
        tvDrugLicenseDesc = (TextView) promptView.findViewById(R.id.tv_druglicensedesc);

        Utils.setCustomFontsForEditText(mContext, etDrugLicense, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(mContext, tvDrugLicenseDesc, "fonts/Avenir-Roman.ttf");

        Utils.setCustomFontsForEditText(mContext, etReferralCode, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(mContext, tvReferralCodeDesc, "fonts/Avenir-Roman.ttf");

        alertDialogBuilder.setView(promptView);

        // A placeholder that only makes the Submit button exist; the real validation is attached
        // after show.
        alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // no code need here
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel reports no values and hides the keyboard using the license field.
                mListener.onNoClick();
                Utils.hideSoftKeyboard(mContext, etDrugLicense);
                dialogInterface.dismiss();
            }
        });

        // create an alert dialog
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // getButton returns null before show, so this lookup must come after it. The replacement
        // listener stops the automatic dismiss.
        Button theButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Utils.hideSoftKeyboard(mContext, etDrugLicense);
                strReferralCode = etReferralCode.getText().toString();
                strDrugLicense = etDrugLicense.getText().toString();
                // Checks length only, not whether the characters are digits: "ABC1234567" passes,
                // and a 9- or 11-character code is rejected.
                if (TextUtils.isEmpty(strReferralCode) || strReferralCode.length() != 10) {
                    etReferralCode.setError("Must be 10 digit code");
                } else if (TextUtils.isEmpty(strDrugLicense) || strDrugLicense.length() < 4) {
                    etDrugLicense.setError("Must be minumum 4 characters");
                } else {
                    // Dismisses first, then passes both values to the listener in the order
                    // referral code, then license.
                    dialog.dismiss();
                    mListener.onYesClick(strReferralCode, strDrugLicense);
                }
            }
        });
    }
}
