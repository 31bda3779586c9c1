/*
 * Shows three tabbed pages (about us, terms, privacy) in a ViewPager driven by a TabLayout, and
 * logs analytics views. onCreate sets up the toolbar, fills the pager with three AboutUsFragment
 * instances, and links the tabs to the pager. Those fragments differ only in the category string
 * in their arguments. One "ABOUT US VIEW" event is sent for the first page on open, and another
 * for each later tab selection. The toolbar up button and the back key both close the activity
 * with a slide-out animation.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.ui.adapters.TabPagerAdapter;
import com.fensavan.chemistsolution.ui.fragments.AboutUsFragment;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

public class AboutUsActivity extends BaseActivity {
    private static final String TAG = "AboutUsActivity";
    private ViewPager mViewPager;
    private TabPagerAdapter mAboutUsPagerAdapter;
    private TabLayout mSlidingTabLayout;

    String mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutus);
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Utils.changeToolbarTitleFont(this, toolbar);

        // Null when the launching intent has no "Source" extra; that null is then passed as-is
        // inside the analytics parameter arrays below.
        mSource = getIntent().getStringExtra("Source");

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mAboutUsPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        // The pages are added in this order, each with the title shown on its tab.
        mAboutUsPagerAdapter.addFragment(getAboutUsFragment(), "ABOUT US");
        mAboutUsPagerAdapter.addFragment(getTANDCFragment(), "T & C");
        mAboutUsPagerAdapter.addFragment(getPrivacyFragment(), "PRIVACY");
        mViewPager.setAdapter(mAboutUsPagerAdapter);

        mSlidingTabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setupWithViewPager(mViewPager);
        Utils.changeTabsFont(this, mSlidingTabLayout, "fonts/Avenir-Medium.ttf");

        // The array alternates key and value; isDefaultTab is "YES" only for this opening event,
        // which logs the page shown first without any tab selection.
        String[] param = {"Tab Name", "ABOUT US", "isDefaultTab", "YES", "Source", mSource};
        AnalyticsHelper.getInstance().sendEvent("ABOUT US VIEW", param);

        mSlidingTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The listener moves the pager to the selected tab itself, then logs the tab's
                // label with isDefaultTab "NO".
                mViewPager.setCurrentItem(tab.getPosition());
                String[] param = {"Tab Name", String.valueOf(tab.getText()), "isDefaultTab", "NO", "Source", mSource};
                AnalyticsHelper.getInstance().sendEvent("ABOUT US VIEW", param);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The three factory methods build the same fragment class and differ only in the
     * "key-aboutus-category" argument: "about-us", "terms" or "policy".
     */
    public Fragment getAboutUsFragment() {
        Fragment fragment = new AboutUsFragment();
        Bundle args = new Bundle();
        args.putString("key-aboutus-category", "about-us");
        fragment.setArguments(args);
        return fragment;

    }

    public Fragment getTANDCFragment() {
        Fragment fragment = new AboutUsFragment();
        Bundle args = new Bundle();
        args.putString("key-aboutus-category", "terms");
        fragment.setArguments(args);
        return fragment;


    }

    public Fragment getPrivacyFragment() {
        Fragment fragment = new AboutUsFragment();
        Bundle args = new Bundle();
        args.putString("key-aboutus-category", "policy");
        fragment.setArguments(args);
        return fragment;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            // The toolbar up arrow is routed to onBackPressed, so it closes with the same
            // animation as the back key.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applied after finish so the closing transition slides the screen out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
