/*
 * Builds the home screen in onCreate: a drawer toggle, a two-tab pager, and a search view whose
 * text drives an embedded SearchFragment. On a fresh creation only, it also starts the
 * registration service, shows the update prompt and, if needed, the licence dialog. Typing shows
 * or hides the suggestions container, and a submitted query opens SearchResultActivity as a
 * product search. Back closes the drawer first, then the search, then the screen. A licence
 * entered in the dialog is stored and sent with the stored profile through attemptRegistration,
 * and the reply only reaches the log.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import com.fensavan.chemistsolution.BuildConfig;
import com.fensavan.chemistsolution.ChemistSolutionApp;
import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.service.MyGcmRegistrationService;
import com.fensavan.chemistsolution.ui.adapters.TabPagerAdapter;
import com.fensavan.chemistsolution.ui.dialogs.DrugLicenseDialog;
import com.fensavan.chemistsolution.ui.fragments.DistributorsFragment;
import com.fensavan.chemistsolution.ui.fragments.ProductsFragment;
import com.fensavan.chemistsolution.ui.fragments.SearchFragment;
import com.fensavan.chemistsolution.ui.fragments.UpdateFragment;
import com.fensavan.chemistsolution.ui.interfaces.ServerCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.searchview.SearchView;

import org.apache.commons.lang3.math.NumberUtils;
import org.json.JSONObject;

/**
 * The signed-in home: the drug list and distributors tabs, live search suggestions, the navigation
 * drawer to the other screens, and the update and drug licence prompts.
 */
public class DashboardActivity extends BaseActivity implements ServerCallback,
        SearchView.OnQueryTextListener, NavigationView.OnNavigationItemSelectedListener,
        DrugLicenseDialog.OnDrugLicenseDialogClickListener {
    private static final String TAG = "DashboardActivity";

    private DrawerLayout mDrawerLayout;
    private SearchView mSearchView;
    private SearchFragment mSearchFragment;
    /**
     * Its visibility is the search-open state that onBackPressed checks.
     */
    private View mSearchContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        Toolbar toolbar = (Toolbar) findViewById(R.id.top_bar);
        setSupportActionBar(toolbar);
        Utils.changeToolbarTitleFont(this, toolbar);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // Each tab's fragment carries a Source argument naming where it is shown. Tab titles
        // follow the order of the addFragment calls.
        adapter.addFragment(withSource(new ProductsFragment(), "Dashboard Product Listing"), "PRODUCTS");
        adapter.addFragment(withSource(new DistributorsFragment(), "Dashboard Distributor Listing"), "DISTRIBUTORS");
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Must run after setupWithViewPager, which creates the tab views that changeTabsFont
        // walks. Called earlier, it would find no tab text to restyle.
        Utils.changeTabsFont(this, tabLayout, "fonts/Avenir-Medium.ttf");

        mSearchView = (SearchView) findViewById(R.id.search_view);
        mSearchView.setOnQueryTextListener(this);
        mSearchContainer = findViewById(R.id.search_fragment_container);
        // After a recreation the FragmentManager has already restored the fragment into the
        // container. Adding a new one without this check would stack two.
        mSearchFragment = (SearchFragment) getSupportFragmentManager().findFragmentById(R.id.search_fragment_container);
        if (mSearchFragment == null) {
            mSearchFragment = new SearchFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.search_fragment_container, mSearchFragment).commit();
        }

        // The value is null when the starting intent carries no Source, and it is sent as it is.
        String[] params = {"Source", getIntent().getStringExtra("Source")};
        AnalyticsHelper.getInstance().sendEvent("DASHBOARD VIEW", params);

        // Only on a fresh creation, so a rotation does not restart the service or show the prompts
        // again.
        if (savedInstanceState == null) {
            startService(new Intent(this, MyGcmRegistrationService.class));
            showUpdatePrompt();
            // TextUtils.isEmpty covers both a licence never stored (null) and an empty one.
            if (TextUtils.isEmpty(Utils.getLicenseNumber(this))) {
                DrugLicenseDialog dialog = new DrugLicenseDialog(this);
                dialog.setOnDrugLicenseDialogClickListener(this);
                dialog.showDrugLicenseDialog();
            }
        }
    }

    /**
     * Replaces, rather than merges, any arguments the fragment already had.
     */
    private static Fragment withSource(Fragment fragment, String source) {
        Bundle args = new Bundle();
        args.putString("Source", source);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Shown when the latest version SplashActivity stored is newer than this build and is not the
     * one the user skipped.
     */
    private void showUpdatePrompt() {
        String latest = Utils.getLatestVersion(this);
        // There are three exits: nothing stored yet, a version not newer than this build, or the
        // skipped one. For example, stored "3.2", build "3.1" and skipped "3.2" shows nothing.
        if (TextUtils.isEmpty(latest) || !isNewer(latest, BuildConfig.VERSION_NAME)
                || latest.equals(Utils.getSkippedVersion(this))) {
            return;
        }
        UpdateFragment update = new UpdateFragment();
        Bundle args = new Bundle();
        args.putString("key-latest-version", latest);
        args.putString("key-latest-version-type", Utils.getLatestVersionType(this));
        // Both stored values reach the fragment only through its arguments.
        update.setArguments(args);
        update.show(getSupportFragmentManager(), "update");
    }

    /**
     * Compares dotted versions part by part, so "3.10" is newer than "3.9"; a part that is not a
     * number counts as 0.
     */
    static boolean isNewer(String version, String current) {
        // split takes a regex, which is why the dot is escaped.
        String[] a = version.split("\\.");
        String[] b = current.split("\\.");
        // The shorter version is padded with 0s, so "3.1" against "3.1.0" is equal in every part
        // and gives false.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // NumberUtils.toInt gives 0 for text that is not a number. Tracing "3.10" against
            // "3.9": the first parts are equal (3 and 3), then 10 > 9 returns true.
            int x = i < a.length ? NumberUtils.toInt(a[i]) : 0;
            int y = i < b.length ? NumberUtils.toInt(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        // Equal in every part, so not newer.
        return false;
    }

    @Override
    public void onQueryTextChange(String newText) {
        // An emptied query only hides the container; the fragment keeps its last text.
        if (newText.isEmpty()) {
            mSearchContainer.setVisibility(View.GONE);
        } else {
            // The container is made visible before the fragment gets the text.
            mSearchContainer.setVisibility(View.VISIBLE);
            mSearchFragment.update(newText, mSearchView);
        }
    }

    @Override
    public void onQueryTextSubmit(String query) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("key-search-query", query);
        // Submitting from the dashboard always searches products.
        intent.putExtra("key-search-type", "product");
        startActivity(intent);
        // Called straight after startActivity so the slide animation applies to this transition.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    public void onSearchViewClosed() {
        mSearchContainer.setVisibility(View.GONE);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Any item id not listed falls to the default and opens AddDistributorActivity.
        Class<?> screen;
        switch (item.getItemId()) {
            case R.id.nav_notifications:
                screen = NotificationActivity.class;
                break;
            case R.id.nav_call_log:
                screen = CallLogActivity.class;
                break;
            case R.id.nav_profile:
                screen = ProfileActivity.class;
                break;
            case R.id.nav_feedback:
                screen = FeedbackActivity.class;
                break;
            case R.id.nav_about_us:
                screen = AboutUsActivity.class;
                break;
            case R.id.nav_add_product:
                screen = AddProductActivity.class;
                break;
            default:
                screen = AddDistributorActivity.class;
                break;
        }
        // The drawer is closed before the new screen starts, so it is shut when the user comes
        // back.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        Intent intent = new Intent(this, screen);
        intent.putExtra("Source", "Navigation Drawer");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        // true marks the item as handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes in this order: the open drawer first, then open suggestions, and only then
        // leaves the screen.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else if (mSearchContainer.getVisibility() == View.VISIBLE) {
            mSearchView.close(false);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stores the licence, then sends it with the stored profile, as ProfileActivity sends its
     * edits.
     */
    @Override
    public void onDrugLicenseYesClick(String drugLicense) {
        // The licence is stored first because sendProfile reads every value back from preferences.
        Utils.setLicenseNumber(this, drugLicense);
        sendProfile();
    }

    private void sendProfile() {
        // A preference never stored is passed as null. The device id comes from the application
        // instance that ChemistSolutionApp.onCreate sets.
        enqueue(DCApiAdapter.getService().attemptRegistration(Utils.getUserName(this),
                Utils.getUserEmail(this),
                Utils.getStoreName(this),
                Utils.getStorePincode(this),
                Utils.getPhoneNumber(this),
                Utils.getLicenseNumber(this),
                Utils.getReferralCode(this),
                ChemistSolutionApp.getInstance().getDeviceID()), false);
    }

    @Override
    public void onDrugLicenseNoClick() {
        // The licence stays empty, so the prompt comes back on the next visit.
    }

    @Override
    public void onSuccess(JSONObject result) {
        // Nothing else changes on success, because the licence was already stored.
        Log.d(TAG, "Profile sent with the drug licence");
    }

    @Override
    public void onError(String message) {
        // A failure is only logged, and the stored licence is kept.
        Log.e(TAG, message);
    }

    /**
     * The tabs retry their own requests; the licence stays stored and goes with the next profile
     * save.
     */
    @Override
    public void onTryAgain(int requestCode) {
    }
}
