/*
 * Shows product search results. onCreate binds the toolbar, makes it the action bar with an up
 * arrow and sets the title font. When the intent carries a search query, it places a
 * ProductsFragment configured with that query in the result container and titles the bar with the
 * query. Up and Back both finish with a slide animation.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.ui.fragments.ProductsFragment;
import com.fensavan.chemistsolution.utils.Utils;

public class SearchResultActivity extends BaseActivity {

    @Bind(R.id.top_bar) Toolbar mToolbar;

    private View mSearchContainer;
    private ProductsFragment mProductsFragment;
    String mQuery;
    String mSearchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        ButterKnife.bind(this);

        if(mToolbar != null){
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.changeToolbarTitleFont(this, mToolbar);

        // Without the query extra, no fragment is added, the container stays empty and the title
        // is not changed.
        if(getIntent().hasExtra("key-search-query")){
            mQuery = getIntent().getStringExtra("key-search-query");
            mSearchType = getIntent().getStringExtra("key-search-type");
            initProductFragment(mQuery);
            getSupportActionBar().setTitle("Search results for " + mQuery);
        }
    }

    /**
     * Each call replaces the fragment under the container, also one restored after a rotation.
     * The search type passed on is always "product", whatever the intent carried.
     */
    private void initProductFragment(String query) {
        mSearchContainer = findViewById(R.id.search_result_fragment_container);

        FragmentManager mgr = getSupportFragmentManager();
        FragmentTransaction transaction = mgr.beginTransaction();
        mProductsFragment = new ProductsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key-search-query", query);
        bundle.putString("key-search-type", "product");
        bundle.putString("Source", "Search Result Product Listing");
        mProductsFragment.setArguments(bundle);
        // The tag "search-product" lets the fragment manager find this fragment by tag.
        transaction.replace(R.id.search_result_fragment_container, mProductsFragment, "search-product");
        transaction.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same path as Back, including the slide animation.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
