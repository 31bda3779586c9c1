/*
 * Connects SearchResultActivity's toolbar field to the view with id top_bar during bind. It fails
 * if that view is absent or is not a Toolbar, and unbind clears the field again.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class SearchResultActivity$$ViewBinder<T extends SearchResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.top_bar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) finder.castView(view, R.id.top_bar, "field 'mToolbar'");
  }

  @Override public void unbind(T target) {
    target.mToolbar = null;
  }
}
