/*
 * Finds the seven views of the OTP screen and stores each in the matching activity field: the
 * heading and description texts, the dot animation, the code field, the resend and submit controls
 * and the company name label. unbind sets all seven fields back to null.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

import pl.tajchert.sample.DotsTextView;

public class OTPActivity$$ViewBinder<T extends com.fensavan.chemistsolution.ui.activities.OTPActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each pair finds a required view by id and fails the bind if it is absent, then casts it
        // to the field's type; the quoted string names the field in any error.
        view = finder.findRequiredView(source, R.id.tv_otp, "field 'tvOtp'");
        target.tvOtp = finder.castView(view, R.id.tv_otp, "field 'tvOtp'");
        view = finder.findRequiredView(source, R.id.dots, "field 'dotsTextView'");
        target.dotsTextView = finder.castView(view, R.id.dots, "field 'dotsTextView'");
        view = finder.findRequiredView(source, R.id.tv_otpdesc, "field 'tvOtpdesc'");
        target.tvOtpdesc = finder.castView(view, R.id.tv_otpdesc, "field 'tvOtpdesc'");
        view = finder.findRequiredView(source, R.id.otp, "field 'mNumberField'");
        target.mNumberField = finder.castView(view, R.id.otp, "field 'mNumberField'");
        view = finder.findRequiredView(source, R.id.action_resend_otp, "field 'actionResendOtp'");
        target.actionResendOtp = finder.castView(view, R.id.action_resend_otp, "field 'actionResendOtp'");
        view = finder.findRequiredView(source, R.id.action_submit, "field 'actionSubmit'");
        target.actionSubmit = finder.castView(view, R.id.action_submit, "field 'actionSubmit'");
        view = finder.findRequiredView(source, R.id.txtCompanyName, "field 'txtCompanyName'");
        target.txtCompanyName = finder.castView(view, R.id.txtCompanyName, "field 'txtCompanyName'");
    }

    /**
     * Dropping these references lets the views be collected once the activity is done with them;
     * any later use of the fields sees null.
     */
    @Override public void unbind(T target) {
        target.tvOtp = null;
        target.dotsTextView = null;
        target.tvOtpdesc = null;
        target.mNumberField = null;
        target.actionResendOtp = null;
        target.actionSubmit = null;
        target.txtCompanyName = null;
    }
}
