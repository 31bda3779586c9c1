/*
 * ButterKnife view binder for CallLogActivity. bind looks up the call-log RecyclerView and the
 * top_bar toolbar in the source and assigns them to the activity's fields; unbind sets both fields
 * back to null.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class CallLogActivity$$ViewBinder<T extends CallLogActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.calllogRecyclerView, "field 'calllogRecyclerView'");
    target.calllogRecyclerView = finder.castView(view, R.id.calllogRecyclerView, "field 'calllogRecyclerView'");
    view = finder.findRequiredView(source, R.id.top_bar, "field 'mToolbar'");
    target.mToolbar = finder.castView(view, R.id.top_bar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.calllogRecyclerView = null;
    target.mToolbar = null;
  }
}
