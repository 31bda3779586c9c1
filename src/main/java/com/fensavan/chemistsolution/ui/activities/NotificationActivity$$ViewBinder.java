/*
 * Finds the notification screen's list view and toolbar in a view source and stores them in the
 * activity's fields; unbind sets both fields back to null so the activity stops holding those
 * views.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class NotificationActivity$$ViewBinder<T extends com.fensavan.chemistsolution.ui.activities.NotificationActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // This is a required lookup, so a missing id fails the bind; the quoted field name is the
        // text its error reports.
        view = finder.findRequiredView(source, R.id.notificationRecyclerView, "field 'notificationRecyclerView'");
        target.notificationRecyclerView = finder.castView(view, R.id.notificationRecyclerView, "field 'notificationRecyclerView'");
        view = finder.findRequiredView(source, R.id.top_bar, "field 'mToolbar'");
        target.mToolbar = finder.castView(view, R.id.top_bar, "field 'mToolbar'");
    }

    @Override public void unbind(T target) {
        target.notificationRecyclerView = null;
        target.mToolbar = null;
    }
}
