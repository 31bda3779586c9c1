/*
 * Puts the products_list RecyclerView from the fragment's layout into
 * ProductsFragment.mRecyclerView when the view is bound, and sets that field back to null on
 * unbind.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class ProductsFragment$$ViewBinder<T extends ProductsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the layout has no products_list view, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.products_list, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.products_list, "field 'mRecyclerView'");
  }

  @Override public void unbind(T target) {
    target.mRecyclerView = null;
  }
}
