/*
 * Fills SplashActivity's company-name text, logo image and description text from the views with
 * ids txtCompanyName, logo and splash_desc. Each lookup fails if the view is absent or has another
 * type. unbind nulls all three fields so the activity no longer holds the views.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class SplashActivity$$ViewBinder<T extends SplashActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txtCompanyName, "field 'txtCompanyName'");
    target.txtCompanyName = (TextView) finder.castView(view, R.id.txtCompanyName, "field 'txtCompanyName'");
    view = finder.findRequiredView(source, R.id.logo, "field 'logo'");
    target.logo = (ImageView) finder.castView(view, R.id.logo, "field 'logo'");
    view = finder.findRequiredView(source, R.id.splash_desc, "field 'splashDesc'");
    target.splashDesc = (TextView) finder.castView(view, R.id.splash_desc, "field 'splashDesc'");
  }

  @Override public void unbind(T target) {
    target.txtCompanyName = null;
    target.logo = null;
    target.splashDesc = null;
  }
}
