/*
 * Looks up the two text views of the about screen by id in the given source and stores them in the
 * target fragment's fields, failing if either is missing. unbind clears both fields.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class AboutUsFragment$$ViewBinder<T extends com.fensavan.chemistsolution.ui.fragments.AboutUsFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.agreement_text, "field 'mTextView'");
    target.mTextView = finder.castView(view, R.id.agreement_text, "field 'mTextView'");
    view = finder.findRequiredView(source, R.id.app_version, "field 'appVersion'");
    target.appVersion = finder.castView(view, R.id.app_version, "field 'appVersion'");
  }

  /**
   * Run on view teardown so the fragment keeps no views from a destroyed layout.
   */
  @Override public void unbind(T target) {
    target.mTextView = null;
    target.appVersion = null;
  }
}
