/*
 * Connects the six view fields of a ProductsAdapter.SchemesViewHolder to views in a list row
 * through ButterKnife. bind looks up each view by its layout id in source and stores it, cast to
 * the field's type, on the holder, and unbind sets the same six fields back to null.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class ProductsAdapter$SchemesViewHolder$$ViewBinder<T extends ProductsAdapter.SchemesViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails if the id is not found in source, so every id listed here must be in
   * the row layout; the quoted field name only labels that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtTitle, "field 'txtTitle'");
    target.txtTitle = finder.castView(view, R.id.txtTitle, "field 'txtTitle'");
    view = finder.findRequiredView(source, R.id.txtCompanyName, "field 'txtCompanyName'");
    target.txtCompanyName = finder.castView(view, R.id.txtCompanyName, "field 'txtCompanyName'");
    view = finder.findRequiredView(source, R.id.txtMrp, "field 'txtMrp'");
    target.txtMrp = finder.castView(view, R.id.txtMrp, "field 'txtMrp'");
    view = finder.findRequiredView(source, R.id.txtDifference, "field 'txtDifference'");
    target.txtDifference = finder.castView(view, R.id.txtDifference, "field 'txtDifference'");
    view = finder.findRequiredView(source, R.id.main_view, "field 'mainView'");
    target.mainView = finder.castView(view, R.id.main_view, "field 'mainView'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
  }

  /**
   * Clears exactly the fields that bind set, so the holder stops pointing at the row's views.
   */
  @Override public void unbind(T target) {
    target.txtTitle = null;
    target.txtCompanyName = null;
    target.txtMrp = null;
    target.txtDifference = null;
    target.mainView = null;
    target.progressBar = null;
  }
}
