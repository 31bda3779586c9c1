/*
 * Shows an update prompt whose wording depends on the version type in the arguments, then acts on
 * the button tapped. "critical" gets only an update button and "non-critical" also gets a skip
 * button. Any other type gets the non-critical wording but no skip button. Update opens the app's
 * store listing, skip saves the offered version through Utils, and both report the choice to
 * analytics.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

public class UpdateFragment extends DialogFragment implements DialogInterface.OnClickListener {
    private static final String TAG = "UpdateFragment";
    private String mType;
    private String mLatestVersion;
    private String mMessage;
    private String mTitle;

    @Override
    public void onStart()
    {
        super.onStart();
        // The cast and getButton depend on super.onStart() having shown the AlertDialog from
        // onCreateDialog, so the positive button exists by this point.
        AlertDialog d = (AlertDialog)getDialog();
        Button positiveButton = d.getButton(Dialog.BUTTON_POSITIVE);
        positiveButton.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mType = getArguments().getString("key-latest-version-type");
        mLatestVersion = getArguments().getString("key-latest-version");
        Log.d(TAG, "Type: " + mType);

        // mType must be non-null, because equals is called on it directly.
        if (mType.equals("critical")) {
            mMessage = "Please update app to continue";
            mTitle = "Critical Update";
        } else {
            mMessage = "Please update to newer version";
            mTitle = "New Update";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(R.string.update_app, this);

        if (mType.equals("non-critical")) {

            builder.setNegativeButton(R.string.update_skip, this);
        }

        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String useraction = "";
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // Tries the store app first, then falls back to the web listing when no activity
                // handles the market scheme.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.example.app")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
                }
                useraction = "UPDATE";
                break;
            case Dialog.BUTTON_NEGATIVE:
                dismiss();
                Utils.setSkippedVersion(getActivity(), mLatestVersion);
                useraction = "SKIP";
                break;
        }

        //send analytics of whether the user skipped or updated
        String[] params = {"New Version", mLatestVersion,
                "Type", mType,
                "User Action", useraction};
        AnalyticsHelper.getInstance().sendEvent("APP UPDATE", params);
    }
}
