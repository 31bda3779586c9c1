/*
 * Looks up seven views of a ProfileActivity by resource id in the given source and assigns each,
 * cast to its field's type, to the matching field on the target. unbind clears the same seven
 * fields, so bind and unbind must stay in step whenever a bound field is added or removed.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class ProfileActivity$$ViewBinder<T extends ProfileActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup; each value is used by the next line and then replaced.
    View view;
    // The quoted field description travels with the lookup so any error can name the field it was
    // filling.
    view = finder.findRequiredView(source, R.id.settings_name, "field 'settingsName'");
    // castView converts the found view to the field's declared type, EditText, TextView or Button.
    target.settingsName = finder.castView(view, R.id.settings_name, "field 'settingsName'");
    view = finder.findRequiredView(source, R.id.settings_email, "field 'settingsEmail'");
    target.settingsEmail = finder.castView(view, R.id.settings_email, "field 'settingsEmail'");
    view = finder.findRequiredView(source, R.id.settings_pincode, "field 'settingsPincode'");
    target.settingsPincode = finder.castView(view, R.id.settings_pincode, "field 'settingsPincode'");
    view = finder.findRequiredView(source, R.id.settings_store_name, "field 'settingsStoreName'");
    target.settingsStoreName = finder.castView(view, R.id.settings_store_name, "field 'settingsStoreName'");
    view = finder.findRequiredView(source, R.id.settings_phone_number, "field 'settingsPhoneNumber'");
    target.settingsPhoneNumber = finder.castView(view, R.id.settings_phone_number, "field 'settingsPhoneNumber'");
    view = finder.findRequiredView(source, R.id.settings_cancel, "field 'settingsCancel'");
    target.settingsCancel = finder.castView(view, R.id.settings_cancel, "field 'settingsCancel'");
    view = finder.findRequiredView(source, R.id.settings_save, "field 'settingsSave'");
    target.settingsSave = finder.castView(view, R.id.settings_save, "field 'settingsSave'");
  }

  @Override
  public void unbind(T target) {
    // Clearing every reference leaves the activity holding none of the views it was bound to.
    target.settingsName = null;
    target.settingsEmail = null;
    target.settingsPincode = null;
    target.settingsStoreName = null;
    target.settingsPhoneNumber = null;
    target.settingsCancel = null;
    target.settingsSave = null;
  }
}
