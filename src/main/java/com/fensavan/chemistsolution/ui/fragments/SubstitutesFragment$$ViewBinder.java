/*
 * Fills the two view fields that SubstitutesFragment reads by looking each one up by id in the
 * given source. findRequiredView fails if a view is missing. unbind sets both fields back to null.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class SubstitutesFragment$$ViewBinder<T extends SubstitutesFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_substitutenote, "field 'tvSubstitutenote'");
    target.tvSubstitutenote = finder.castView(view, R.id.tv_substitutenote, "field 'tvSubstitutenote'");
    view = finder.findRequiredView(source, R.id.productList, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.productList, "field 'mRecyclerView'");
  }

  @Override
  public void unbind(T target) {
    // Clearing both fields means the fragment no longer holds views that belong to a destroyed
    // layout.
    target.tvSubstitutenote = null;
    target.mRecyclerView = null;
  }
}
