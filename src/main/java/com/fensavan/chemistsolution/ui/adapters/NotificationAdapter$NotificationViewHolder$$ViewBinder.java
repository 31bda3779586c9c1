/*
 * Attaches the title, message, date and tap-to-view fields of a notification row holder to views
 * with matching ids in one row, and detaches them again. findRequiredView fails when an id is
 * absent, and castView assigns the typed view. unbind nulls the four fields.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class NotificationAdapter$NotificationViewHolder$$ViewBinder<T extends NotificationAdapter.NotificationViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * notificationTapToView is cast to the Button type its field declares, so the view with that id
   * must be a Button.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.notification_title, "field 'notificationTitle'");
    target.notificationTitle = finder.castView(view, R.id.notification_title, "field 'notificationTitle'");
    view = finder.findRequiredView(source, R.id.notification_message, "field 'notificationMessage'");
    target.notificationMessage = finder.castView(view, R.id.notification_message, "field 'notificationMessage'");
    view = finder.findRequiredView(source, R.id.notification_tap_to_view, "field 'notificationTapToView'");
    target.notificationTapToView = finder.castView(view, R.id.notification_tap_to_view, "field 'notificationTapToView'");
    view = finder.findRequiredView(source, R.id.notification_date, "field 'notificationDate'");
    target.notificationDate = finder.castView(view, R.id.notification_date, "field 'notificationDate'");
  }

  /**
   * Leaves the holder without view references; reusing it needs a fresh bind.
   */
  @Override public void unbind(T target) {
    target.notificationTitle = null;
    target.notificationMessage = null;
    target.notificationTapToView = null;
    target.notificationDate = null;
  }
}
