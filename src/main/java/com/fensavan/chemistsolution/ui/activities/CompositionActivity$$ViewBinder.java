/*
 * ButterKnife view binder for CompositionActivity. bind looks up the composition RecyclerView and
 * the toolbar in the source and assigns them to the activity's fields; unbind sets both fields
 * back to null.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class CompositionActivity$$ViewBinder<T extends CompositionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.compositionRecyclerView, "field 'compositionRecyclerView'");
    target.compositionRecyclerView = finder.castView(view, R.id.compositionRecyclerView, "field 'compositionRecyclerView'");
    // This screen's toolbar uses the toolbar id, not top_bar. findRequiredView throws when the id
    // is absent, and the quoted text names the field in that error.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.toolbar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.compositionRecyclerView = null;
    target.mToolbar = null;
  }
}
