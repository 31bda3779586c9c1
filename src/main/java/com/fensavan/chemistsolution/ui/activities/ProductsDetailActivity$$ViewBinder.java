/*
 * Binds each view that ProductsDetailActivity declares as a field to the view with the matching
 * resource id, and later clears those fields. ButterKnife calls bind with a Finder and a source in
 * which to look views up. Each lookup is followed by a cast to the field's declared type. unbind
 * sets the same sixteen fields back to null, so the activity no longer holds the views.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.widgets.TagGroup;

/**
 * The type parameter lets this binder serve ProductsDetailActivity and any subclass of it, since
 * it only touches fields declared on that class.
 */
public class ProductsDetailActivity$$ViewBinder<T extends ProductsDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each pair of steps finds the view by id in source and casts it into one target field. The
     * quoted string names the field, for the message the Finder builds when a view is missing or
     * has the wrong type. Each pair uses its own id, so the pairs do not depend on one another's
     * order.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.product_name, "field 'productName'");
        target.productName = finder.castView(view, R.id.product_name, "field 'productName'");
        view = finder.findRequiredView(source, R.id.product_mrp, "field 'productMrp'");
        target.productMrp = finder.castView(view, R.id.product_mrp, "field 'productMrp'");
        view = finder.findRequiredView(source, R.id.product_company, "field 'productCompany'");
        target.productCompany = finder.castView(view, R.id.product_company, "field 'productCompany'");
        view = finder.findRequiredView(source, R.id.company_division, "field 'companyDivision'");
        target.companyDivision = finder.castView(view, R.id.company_division, "field 'companyDivision'");
        view = finder.findRequiredView(source, R.id.rl_product_detail, "field 'rlProductDetail'");
        target.rlProductDetail = finder.castView(view, R.id.rl_product_detail, "field 'rlProductDetail'");
        view = finder.findRequiredView(source, R.id.tv_composition, "field 'tvComposition'");
        target.tvComposition = finder.castView(view, R.id.tv_composition, "field 'tvComposition'");
        view = finder.findRequiredView(source, R.id.tag_group, "field 'tagGroup'");
        target.tagGroup = finder.castView(view, R.id.tag_group, "field 'tagGroup'");
        view = finder.findRequiredView(source, R.id.composition_mrp, "field 'compositionMrp'");
        target.compositionMrp = finder.castView(view, R.id.composition_mrp, "field 'compositionMrp'");
        view = finder.findRequiredView(source, R.id.tv_more, "field 'tvMore'");
        target.tvMore = finder.castView(view, R.id.tv_more, "field 'tvMore'");
        view = finder.findRequiredView(source, R.id.rl_composition_detail, "field 'rlCompositionDetail'");
        target.rlCompositionDetail = finder.castView(view, R.id.rl_composition_detail, "field 'rlCompositionDetail'");
        // The field is named toolbar but is bound to the id top_bar, so the field name and the id
        // differ here. Renaming either side must keep this pairing.
        view = finder.findRequiredView(source, R.id.top_bar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.top_bar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        target.collapsingToolbar = finder.castView(view, R.id.collapsing_toolbar, "field 'collapsingToolbar'");
        view = finder.findRequiredView(source, R.id.app_bar_layout, "field 'appBarLayout'");
        target.appBarLayout = finder.castView(view, R.id.app_bar_layout, "field 'appBarLayout'");
        view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
        target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewpager'");
        target.viewpager = finder.castView(view, R.id.viewpager, "field 'viewpager'");
        view = finder.findRequiredView(source, R.id.fab_rxtype, "field 'fabRxtype'");
        target.fabRxtype = finder.castView(view, R.id.fab_rxtype, "field 'fabRxtype'");
    }

    /**
     * Nulls every field that bind set, in the same order, so the target keeps no references into
     * the view tree after unbinding. The views themselves are left untouched.
     */
    @Override public void unbind(T target) {
        target.productName = null;
        target.productMrp = null;
        target.productCompany = null;
        target.companyDivision = null;
        target.rlProductDetail = null;
        target.tvComposition = null;
        target.tagGroup = null;
        target.compositionMrp = null;
        target.tvMore = null;
        target.rlCompositionDetail = null;
        target.toolbar = null;
        target.collapsingToolbar = null;
        target.appBarLayout = null;
        target.tabs = null;
        target.viewpager = null;
        target.fabRxtype = null;
    }
}
