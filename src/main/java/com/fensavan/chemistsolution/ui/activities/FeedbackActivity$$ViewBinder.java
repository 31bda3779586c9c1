/*
 * Binds the feedback screen's seven views onto a FeedbackActivity's fields and clears them again.
 * bind finds each view by id in source through the finder, casts it to the field's type and stores
 * it on target. unbind sets the same seven fields to null, so a field added to one method must
 * also be added to the other.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class FeedbackActivity$$ViewBinder<T extends FeedbackActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails rather than returning null when the id is absent, so the layout
        // must contain every id used here. The quoted field name is what a failed lookup or cast
        // reports.
        view = finder.findRequiredView(source, R.id.et_feedback, "field 'etFeedback'");
        target.etFeedback = (EditText) finder.castView(view, R.id.et_feedback, "field 'etFeedback'");
        view = finder.findRequiredView(source, R.id.btn_feedback_submit, "field 'btnFeedbackSubmit'");
        target.btnFeedbackSubmit = (Button) finder.castView(view, R.id.btn_feedback_submit, "field 'btnFeedbackSubmit'");
        view = finder.findRequiredView(source, R.id.tv_feedback, "field 'tvFeedback'");
        target.tvFeedback = (TextView) finder.castView(view, R.id.tv_feedback, "field 'tvFeedback'");
        view = finder.findRequiredView(source, R.id.top_bar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.top_bar, "field 'mToolbar'");
        view = finder.findRequiredView(source, R.id.tv_contactus_phone1, "field 'tvContactusPhone1'");
        target.tvContactusPhone1 = (TextView) finder.castView(view, R.id.tv_contactus_phone1, "field 'tvContactusPhone1'");
        view = finder.findRequiredView(source, R.id.tv_contactus_phone2, "field 'tvContactusPhone2'");
        target.tvContactusPhone2 = (TextView) finder.castView(view, R.id.tv_contactus_phone2, "field 'tvContactusPhone2'");
        view = finder.findRequiredView(source, R.id.tv_contactus, "field 'tvContactus'");
        target.tvContactus = (TextView) finder.castView(view, R.id.tv_contactus, "field 'tvContactus'");
    }

    @Override
    public void unbind(T target) {
        // From here on, the activity's view fields stay null until bind runs again.
        target.etFeedback = null;
        target.btnFeedbackSubmit = null;
        target.tvFeedback = null;
        target.mToolbar = null;
        target.tvContactusPhone1 = null;
        target.tvContactusPhone2 = null;
        target.tvContactus = null;
    }
}
