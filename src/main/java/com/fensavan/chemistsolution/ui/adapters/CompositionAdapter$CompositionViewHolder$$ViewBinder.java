/*
 * Attaches the five TextView fields of a composition row holder to the views with matching ids
 * inside one row, and detaches them again. bind looks up each id with findRequiredView, which
 * fails when the id is absent, and castView assigns the result to the field. unbind nulls the same
 * five fields.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;

public class CompositionAdapter$CompositionViewHolder$$ViewBinder<T extends CompositionAdapter.CompositionViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the row view handed to ButterKnife.bind; each quoted field name only labels the
   * error if a lookup or cast fails.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_name, "field 'contentName'");
    target.contentName = finder.castView(view, R.id.content_name, "field 'contentName'");
    view = finder.findRequiredView(source, R.id.content_uses_label, "field 'contentUsesLabel'");
    target.contentUsesLabel = finder.castView(view, R.id.content_uses_label, "field 'contentUsesLabel'");
    view = finder.findRequiredView(source, R.id.content_uses, "field 'contentUses'");
    target.contentUses = finder.castView(view, R.id.content_uses, "field 'contentUses'");
    view = finder.findRequiredView(source, R.id.content_side_effects_label, "field 'contentSideEffectsLabel'");
    target.contentSideEffectsLabel = finder.castView(view, R.id.content_side_effects_label, "field 'contentSideEffectsLabel'");
    view = finder.findRequiredView(source, R.id.content_side_effects, "field 'contentSideEffects'");
    target.contentSideEffects = finder.castView(view, R.id.content_side_effects, "field 'contentSideEffects'");
  }

  /**
   * After this the holder's text views are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.contentName = null;
    target.contentUsesLabel = null;
    target.contentUses = null;
    target.contentSideEffectsLabel = null;
    target.contentSideEffects = null;
  }
}
