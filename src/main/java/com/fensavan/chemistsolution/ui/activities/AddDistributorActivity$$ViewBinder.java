/*
 * Links the six view fields of AddDistributorActivity to their views in the inflated layout by
 * resource id. bind looks up each id as a required view and casts it to the field's type. unbind
 * sets the same six fields back to null. The activity must inflate its layout before binding, or
 * the lookups fail.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class AddDistributorActivity$$ViewBinder<T extends AddDistributorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with the quoted field description if the id is not in the layout,
    // rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.et_dist_name, "field 'etDistName'");
    target.etDistName = finder.castView(view, R.id.et_dist_name, "field 'etDistName'");
    view = finder.findRequiredView(source, R.id.et_dist_phone, "field 'etDistPhone'");
    target.etDistPhone = finder.castView(view, R.id.et_dist_phone, "field 'etDistPhone'");
    view = finder.findRequiredView(source, R.id.et_dist_city, "field 'etDistCity'");
    target.etDistCity = finder.castView(view, R.id.et_dist_city, "field 'etDistCity'");
    view = finder.findRequiredView(source, R.id.btn_add_dist, "field 'btnAddDist'");
    target.btnAddDist = finder.castView(view, R.id.btn_add_dist, "field 'btnAddDist'");
    view = finder.findRequiredView(source, R.id.tv_distdetail, "field 'tvDistdetail'");
    target.tvDistdetail = finder.castView(view, R.id.tv_distdetail, "field 'tvDistdetail'");
    view = finder.findRequiredView(source, R.id.top_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.top_bar, "field 'mToolbar'");
  }

  /**
   * Clears every field that bind set, so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.etDistName = null;
    target.etDistPhone = null;
    target.etDistCity = null;
    target.btnAddDist = null;
    target.tvDistdetail = null;
    target.mToolbar = null;
  }
}
