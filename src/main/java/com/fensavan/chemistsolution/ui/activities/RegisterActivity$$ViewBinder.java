/*
 * Wires the registration screen's widgets into a RegisterActivity. bind looks up nine views by
 * resource id in the given source and casts each one to its field's declared type. unbind clears
 * the same nine fields. Each lookup goes through findRequiredView, so bind must run after the
 * layout has been inflated, and an absent id stops the binding with an exception. Clearing the
 * fields lets the view tree be released once the screen no longer needs it.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class RegisterActivity$$ViewBinder<T extends RegisterActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for the views; RegisterActivity passes itself through
   * ButterKnife.bind(this). The one local view is reassigned before every cast, so each cast only
   * sees the view that was just found.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the target field. It only feeds the error message raised when the id
    // is missing or the view is not of the expected type.
    view = finder.findRequiredView(source, R.id.inputName, "field 'mName'");
    target.mName = (EditText) finder.castView(view, R.id.inputName, "field 'mName'");
    view = finder.findRequiredView(source, R.id.inputEmail, "field 'mEmail'");
    target.mEmail = (EditText) finder.castView(view, R.id.inputEmail, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.inputStoreName, "field 'mStoreName'");
    target.mStoreName = (EditText) finder.castView(view, R.id.inputStoreName, "field 'mStoreName'");
    view = finder.findRequiredView(source, R.id.inputStorePincode, "field 'mStorePincode'");
    target.mStorePincode = (EditText) finder.castView(view, R.id.inputStorePincode, "field 'mStorePincode'");
    view = finder.findRequiredView(source, R.id.chkPrivacyPolicy, "field 'mPrivacyPolicy'");
    target.mPrivacyPolicy = (CheckBox) finder.castView(view, R.id.chkPrivacyPolicy, "field 'mPrivacyPolicy'");
    view = finder.findRequiredView(source, R.id.action_sign_up, "field 'actionSignUp'");
    target.actionSignUp = (Button) finder.castView(view, R.id.action_sign_up, "field 'actionSignUp'");
    view = finder.findRequiredView(source, R.id.referralCodeRadioGrp, "field 'referralCodeRadioGrp'");
    target.referralCodeRadioGrp = (RadioGroup) finder.castView(view, R.id.referralCodeRadioGrp, "field 'referralCodeRadioGrp'");
    view = finder.findRequiredView(source, R.id.radioButtonYes, "field 'radioButtonYes'");
    target.radioButtonYes = (RadioButton) finder.castView(view, R.id.radioButtonYes, "field 'radioButtonYes'");
    view = finder.findRequiredView(source, R.id.radioButtonNo, "field 'radioButtonNo'");
    target.radioButtonNo = (RadioButton) finder.castView(view, R.id.radioButtonNo, "field 'radioButtonNo'");
  }

  /**
   * Nulls every field that bind set. After this runs, the activity must not touch these widgets.
   */
  @Override public void unbind(T target) {
    target.mName = null;
    target.mEmail = null;
    target.mStoreName = null;
    target.mStorePincode = null;
    target.mPrivacyPolicy = null;
    target.actionSignUp = null;
    target.referralCodeRadioGrp = null;
    target.radioButtonYes = null;
    target.radioButtonNo = null;
  }
}
