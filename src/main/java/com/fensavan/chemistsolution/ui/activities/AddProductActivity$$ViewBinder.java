/*
 * Links the nine view fields of AddProductActivity to their views in the inflated layout by
 * resource id. These are the two product inputs, the three distributor inputs, two heading texts,
 * the submit button and the toolbar. bind finds each id as a required view and casts it to the
 * field's type. unbind sets each of these fields back to null. The distributor inputs use the same
 * ids as on the distributor screen, so each layout must define them.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class AddProductActivity$$ViewBinder<T extends AddProductActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails with the quoted field description if the id is missing from the
    // layout, so a layout without any of these ids cannot be bound.
    view = finder.findRequiredView(source, R.id.et_product_name, "field 'etProductName'");
    target.etProductName = finder.castView(view, R.id.et_product_name, "field 'etProductName'");
    view = finder.findRequiredView(source, R.id.et_product_company_name, "field 'etProductCompanyName'");
    target.etProductCompanyName = finder.castView(view, R.id.et_product_company_name, "field 'etProductCompanyName'");
    // These three ids match those used by AddDistributorActivity's layout; here they are the
    // optional distributor details of a product suggestion.
    view = finder.findRequiredView(source, R.id.et_dist_name, "field 'etDistName'");
    target.etDistName = finder.castView(view, R.id.et_dist_name, "field 'etDistName'");
    view = finder.findRequiredView(source, R.id.et_dist_phone, "field 'etDistPhone'");
    target.etDistPhone = finder.castView(view, R.id.et_dist_phone, "field 'etDistPhone'");
    view = finder.findRequiredView(source, R.id.et_dist_city, "field 'etDistCity'");
    target.etDistCity = finder.castView(view, R.id.et_dist_city, "field 'etDistCity'");
    view = finder.findRequiredView(source, R.id.btn_add_product, "field 'btnAddProduct'");
    target.btnAddProduct = finder.castView(view, R.id.btn_add_product, "field 'btnAddProduct'");
    view = finder.findRequiredView(source, R.id.tv_proddetail, "field 'tvProddetail'");
    target.tvProddetail = finder.castView(view, R.id.tv_proddetail, "field 'tvProddetail'");
    view = finder.findRequiredView(source, R.id.tv_distdetail, "field 'tvDistdetail'");
    target.tvDistdetail = finder.castView(view, R.id.tv_distdetail, "field 'tvDistdetail'");
    view = finder.findRequiredView(source, R.id.top_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.top_bar, "field 'mToolbar'");
  }

  /**
   * Clears the same nine fields bind set, so the activity no longer holds the views.
   */
  @Override public void unbind(T target) {
    target.etProductName = null;
    target.etProductCompanyName = null;
    target.etDistName = null;
    target.etDistPhone = null;
    target.etDistCity = null;
    target.btnAddProduct = null;
    target.tvProddetail = null;
    target.tvDistdetail = null;
    target.mToolbar = null;
  }
}
