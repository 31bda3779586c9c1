/*
 * Shows a non-cancelable alert that asks for a drug license number and reports the result through
 * OnDrugLicenseDialogClickListener. A listener must be set before either button is tapped, because
 * both handlers call it without a null check. The Submit handler is replaced after show, so
 * invalid input shows an error and keeps the dialog open instead of dismissing it.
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

public class DrugLicenseDialog {

    private OnDrugLicenseDialogClickListener mListener;
    Context mContext;
    /**
     * Holds the text from the latest Submit tap, whether or not it passed validation.
     */
    String strDrugLicense;
    EditText etDrugLicense;
    TextView tvDrugLicenseDesc;

    public DrugLicenseDialog(Context context) {
        this.mContext = context;
    }

    public interface OnDrugLicenseDialogClickListener {

        void onDrugLicenseYesClick(String drugLicense);

        void onDrugLicenseNoClick();
    }

    public void setOnDrugLicenseDialogClickListener (OnDrugLicenseDialogClickListener eventListener) {
        mListener = eventListener;
    }

    public void showDrugLicenseDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle);
        alertDialogBuilder.setTitle("Enter Drug License");

        // A null root is fine here because the dialog supplies the parent when the view is set.
        View promptView = LayoutInflater.from(mContext).inflate(R.layout.custom_dialog_druglicense, null);

        etDrugLicense = (EditText) promptView.findViewById(R.id.et_druglicense);
        tvDrugLicenseDesc = (TextView) promptView.findViewById(R.id.tv_druglicensedesc);

        Utils.setCustomFontsForEditText(mContext, etDrugLicense, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(mContext, tvDrugLicenseDesc, "fonts/Avenir-Roman.ttf");

        alertDialogBuilder.setView(promptView);

        // This empty listener only makes the Submit button exist; its real handler is attached
        // after show.
        alertDialogBuilder.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // no code need here
            }
        });
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The listener is told before the keyboard is hidden and the dialog dismissed.
                mListener.onDrugLicenseNoClick();
                Utils.hideSoftKeyboard(mContext, etDrugLicense);
                dialogInterface.dismiss();
            }
        });

        // create an alert dialog
        alertDialogBuilder.setCancelable(false);
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // getButton returns null until the dialog is shown, so this must follow show. Setting this
        // listener replaces the dialog's automatic dismiss on click.
        Button theButton = dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        theButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Utils.hideSoftKeyboard(mContext, etDrugLicense);
                strDrugLicense = etDrugLicense.getText().toString();
                // Input needs at least 5 characters: "ABCD" is rejected and "ABCDE" is accepted.
                if (TextUtils.isEmpty(strDrugLicense) || strDrugLicense.length() <= 4) {
                    etDrugLicense.setError("Must be minumum 4 characters");
                } else {
                    // The dialog is dismissed before the listener receives the license.
                    dialog.dismiss();
                    mListener.onDrugLicenseYesClick(strDrugLicense);
                }
            }
        });
    }
}
