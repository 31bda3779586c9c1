/*
 * Attaches six fields of a distributor row holder to views with matching ids in one row, and
 * detaches them again: the phone and favorite icons, the name and address texts, the content
 * layout and the progress bar. bind uses findRequiredView, which fails when an id is absent, then
 * castView to assign each field. unbind nulls all six.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class DistributorsAdapter$DistributorViewHolder$$ViewBinder<T extends DistributorsAdapter.DistributorViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Field and id names differ in two places: mainView maps to rl_dist_list and fav maps to
   * favorite_dist.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.dist_phone, "field 'distPhone'");
    target.distPhone = finder.castView(view, R.id.dist_phone, "field 'distPhone'");
    view = finder.findRequiredView(source, R.id.company_name, "field 'companyName'");
    target.companyName = finder.castView(view, R.id.company_name, "field 'companyName'");
    view = finder.findRequiredView(source, R.id.short_address, "field 'shortAddress'");
    target.shortAddress = finder.castView(view, R.id.short_address, "field 'shortAddress'");
    view = finder.findRequiredView(source, R.id.rl_dist_list, "field 'mainView'");
    target.mainView = finder.castView(view, R.id.rl_dist_list, "field 'mainView'");
    view = finder.findRequiredView(source, R.id.favorite_dist, "field 'fav'");
    target.fav = finder.castView(view, R.id.favorite_dist, "field 'fav'");
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
  }

  /**
   * Leaves the holder without view references until bind runs again.
   */
  @Override public void unbind(T target) {
    target.distPhone = null;
    target.companyName = null;
    target.shortAddress = null;
    target.mainView = null;
    target.fav = null;
    target.progressBar = null;
  }
}
