/*
 * Shows one drug's details: its name, price, maker, division and composition tags, with a
 * distributor listing and optionally a substitute listing below. onCreate reads the drug and
 * search context from the Intent extras, fills the header from them, opens a progress dialog and
 * passes a drug-info request to enqueue. The ServerCallback methods close the dialog. onSuccess
 * hands the JSON to parseDrugInfo, which refreshes the fields and views and then sets up either a
 * single distributors page or a tab pager. The search-context strings are only forwarded to the
 * distributors fragment, and most of the drug fields also feed the analytics events.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.adapters.TabPagerAdapter;
import com.fensavan.chemistsolution.ui.fragments.DistributorsFragment;
import com.fensavan.chemistsolution.ui.fragments.SubstitutesFragment;
import com.fensavan.chemistsolution.ui.interfaces.ServerCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.TagGroup;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * Serves as the network callback, as the click listener for the more link, and as the distributors
 * fragment's let-us-know listener; each of these is registered with this instance.
 */
public class ProductsDetailActivity extends BaseActivity implements ServerCallback, View.OnClickListener, DistributorsFragment.OnLetUsKnowClickListener {
    private static final String TAG = "ProductsDetailActivity";
    /**
     * Drug fields start from Intent extras and are overwritten from the server response in
     * parseDrugInfo. mDrugPackForm, mDrugRxType and mDrugDivision are only set there.
     */
    String mDrugManufacturerName;
    String mDrugShowSubstitute;
    String mDrugBrandName;
    String mDrugId;
    String mDrugName;
    String mDrugType;
    String mDrugMrp;
    String mDrugPackForm;
    String mDrugRxType;
    String mDrugDivision;
    String mDrugManufacturerId;
    private String mSource;
    /**
     * When true, the brand name is used as the title instead of the drug name, and both price
     * lines are left blank.
     */
    boolean isDrugDummy = false;
    private TabPagerAdapter mProductsDetailTabPagerAdapter;
    @Bind(R.id.product_name)   TextView productName;
    @Bind(R.id.product_mrp)    TextView productMrp;
    @Bind(R.id.product_company)    TextView productCompany;
    @Bind(R.id.company_division)    TextView companyDivision;
    @Bind(R.id.rl_product_detail)    RelativeLayout rlProductDetail;
    @Bind(R.id.tv_composition)    TextView tvComposition;
    @Bind(R.id.tag_group)    TagGroup tagGroup;
    @Bind(R.id.composition_mrp)    TextView compositionMrp;
    @Bind(R.id.tv_more)    TextView tvMore;
    @Bind(R.id.rl_composition_detail)    RelativeLayout rlCompositionDetail;
    @Bind(R.id.top_bar)    Toolbar toolbar;
    @Bind(R.id.collapsing_toolbar)    CollapsingToolbarLayout collapsingToolbar;
    @Bind(R.id.app_bar_layout)    AppBarLayout appBarLayout;
    @Bind(R.id.tabs)    TabLayout tabs;
    @Bind(R.id.viewpager)    ViewPager viewpager;
    @Bind(R.id.fab_rxtype)    FloatingActionButton fabRxtype;
    /**
     * Last tab the user chose, written by the tab listener; 0 is the distributors tab.
     */
    int tabPosition = 0;
    /**
     * Replaced on each downloadDrugInfo call and dismissed by onSuccess or onError.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        ButterKnife.bind(this);
        // The drug extras are read only when the id is present. Without it, mDrugId stays null and
        // is still passed to the request at the end of onCreate.
        if (getIntent().hasExtra("key-drug-id")){
            mDrugId =getIntent().getStringExtra("key-drug-id");
            mSource=getIntent().getStringExtra("Source");
            mDrugManufacturerName=getIntent().getStringExtra("key-company");
            mDrugName=getIntent().getStringExtra("key-drug-name");
            mDrugType=getIntent().getStringExtra("key-drug-type");
            mDrugMrp=getIntent().getStringExtra("key-drug-mrp");
            mDrugBrandName=getIntent().getStringExtra("key-drug-brand-name");
            isDrugDummy=getIntent().getBooleanExtra("key-drug-dummy",false);
        }

        // Search context is copied only when a search response came with the Intent. Otherwise
        // these fields stay null and are forwarded as null.
        if (getIntent().hasExtra("Search Response")){
            mStrMpKeyType =getIntent().getStringExtra("Type");
            mStrMpKeySearchString =getIntent().getStringExtra("Search String");
            mStrMpKeySelectedProduct =getIntent().getStringExtra("Selected Product");
            mStrMpKeySelectedProductId =getIntent().getStringExtra("Selected Product Id");
            mStrMpKeySelectedProductType =getIntent().getStringExtra("Selected Product Type");
            mStrMpKeyCompanyName =getIntent().getStringExtra("Company Name");
            mStrMpKeySearchResponse =getIntent().getStringExtra("Search Response");
        }

        // The toolbar must be installed as the action bar before getSupportActionBar can return it
        // on the next line.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (isDrugDummy){
            getSupportActionBar().setTitle(mDrugBrandName);
            productName.setText(mDrugBrandName);
        }else {
            getSupportActionBar().setTitle(mDrugName);
            productName.setText(mDrugName);
        }
        // The price from the Intent is shown until the response arrives. A missing, "null" or "0"
        // price shows "--". mDrugPackForm is still null at this point on creation, so the inner
        // test takes its else branch; for example, a price extra of "45" shows "Rs.45" in both
        // views.
        if (!isDrugDummy) {
            if (!TextUtils.isEmpty(mDrugMrp) && !mDrugMrp.equals("null") && !mDrugMrp.equals("0")) {
                if (!TextUtils.isEmpty(mDrugPackForm) && !mDrugPackForm.equals("null")) {
                    productMrp.setText("Rs." + mDrugMrp);
                    compositionMrp.setText("Rs." + mDrugMrp);
                } else {
                    productMrp.setText("Rs." + mDrugMrp);
                    compositionMrp.setText("Rs." + mDrugMrp);
                }
            } else {
                productMrp.setText("--");
                compositionMrp.setText("--");
            }
        } else {
            productMrp.setText("");
            compositionMrp.setText("");
        }
        Utils.setCustomFontsForTextView(this, productName, "fonts/Avenir-Heavy.ttf");
        Utils.setCustomFontsForTextView(this, productMrp, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, compositionMrp, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, companyDivision, "fonts/Avenir-Roman.ttf");
        Utils.setCustomFontsForTextView(this, productCompany, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, tvMore, "fonts/Avenir-Medium.ttf");
        Utils.setCustomFontsForTextView(this, tvComposition, "fonts/Avenir-Heavy.ttf");
        // Only tv_more is wired to onClick. The screen it opens needs mContentsObject, which
        // exists only after a successful parse.
        tvMore.setOnClickListener(this);
        Utils.changeToolbarTitleFont(this, toolbar);

        tagGroup.setTagsLimitation(6);

        // The false flag goes only to enqueue; the progress dialog is opened either way.
        downloadDrugInfo(mDrugId, false);
    }

    /**
     * Hides the tabs and the pager and puts one distributors fragment into
     * details_fragment_container. The view is logged with the tab name SINGLE PAGE. It is chosen
     * when the screen was opened with key-is-substitute true.
     */
    private void setupSinglePage(){
        tabs.setVisibility(View.GONE);
        viewpager.setVisibility(View.GONE);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.details_fragment_container, getProductDistributorsFragment())
                .commit();
        findViewById(R.id.details_fragment_container).setVisibility(View.VISIBLE);
        // Analytics parameters are a flat array of alternating keys and values, seven pairs here.
        String[] params = new String[]{"Company Name", mDrugManufacturerName,"Drug Name", mDrugName,"Drug ID",mDrugId,"Drug Type" ,mDrugType,"Source",mSource,"Tab Name","SINGLE PAGE","isDefaultTab", "YES" };
        AnalyticsHelper.getInstance().sendEvent("PRODUCT VIEW", params);
    }

    /**
     * Builds the pager with the distributors page first and, only when showSubstitute is true, a
     * substitutes page second. The tab strip is visible only with two pages. Index 0 is therefore
     * always distributors, which the listener below relies on to choose the header.
     */
    private void setupTabs(boolean showSubstitute) {
        mProductsDetailTabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        mProductsDetailTabPagerAdapter.addFragment(getProductDistributorsFragment(), "DISTRIBUTORS");
        if (showSubstitute) {
            mProductsDetailTabPagerAdapter.addFragment(getProductSubstitutesFragment(), "SUBSTITUTES");
            tabs.setVisibility(View.VISIBLE);
        }else{
            tabs.setVisibility(View.GONE);
        }
        viewpager.setAdapter(mProductsDetailTabPagerAdapter);
        tabs.setupWithViewPager(viewpager);

        // The first view is logged as the DISTRIBUTOR tab with isDefaultTab YES, because the pager
        // opens on index 0.
        String[] params = new String[]{"Company Name", mDrugManufacturerName,"Drug Name", mDrugName,"Drug ID",mDrugId,"Drug Type" ,mDrugType,"Source",mSource,"Tab Name","DISTRIBUTOR","isDefaultTab", "YES" };
        AnalyticsHelper.getInstance().sendEvent("PRODUCT VIEW", params);
        // On selection the listener moves the pager to the chosen tab, logs it with its text and
        // isDefaultTab NO, and records the position. It then swaps the header: the product block
        // for tab 0, the composition block for any other tab.
        tabs.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewpager.setCurrentItem(tab.getPosition());
                String[] params = new String[]{"Company Name", mDrugManufacturerName,"Drug Name", mDrugName,"Drug ID",mDrugId,"Drug Type" ,mDrugType,"Source",mSource,"Tab Name",String.valueOf(tab.getText()),"isDefaultTab", "NO" };
                AnalyticsHelper.getInstance().sendEvent("PRODUCT VIEW", params);
                tabPosition = tab.getPosition();
                if (tab.getPosition() == 0) {
                    rlProductDetail.setVisibility(View.VISIBLE);
                    rlCompositionDetail.setVisibility(View.GONE);
                } else {
                    rlProductDetail.setVisibility(View.GONE);
                    rlCompositionDetail.setVisibility(View.VISIBLE);

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Neither unselecting nor reselecting needs any action, so a reselected tab is not
            // logged again.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        Utils.changeTabsFont(this, tabs, "fonts/Avenir-Medium.ttf");
    }

    /**
     * Opens a progress dialog, then builds a drug-info request from the API key, the given id, and
     * the stored phone number, pincode and store name, with TAG as the last argument. The request
     * is handed to enqueue, and its outcome arrives through onSuccess or onError. Every caller
     * passes mDrugId as id.
     */
    private void downloadDrugInfo(String id, boolean showProgress) {
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        mProgressDialog = Utils.showProgressDialog(this, true, false, ProgressDialog.STYLE_SPINNER, "Please Wait");
        String apiKey = Utils.getApiKey(this);
        Call<ResponseBody> call = service.getDrugInfo(apiKey, id, Utils.getPhoneNumber(this),
                Utils.getStorePincode(this), Utils.getStoreName(this), TAG);
        enqueue(call, showProgress);
    }

    /**
     * Contents array from the last parsed response, kept for the more link; it is null until the
     * first successful parse.
     */
    private JSONArray mContentsObject;

    /**
     * Reads every value from data.<id> of the response, where id must be the key the drug was
     * requested by; for example, id "42" expects {"data":{"42":{...}}}. getJSONObject and
     * getString throw JSONException on any missing key. That aborts the rest of this method,
     * including the page setup at the end.
     */
    private void parseDrugInfo(JSONObject jsonObject, String id) throws JSONException {
        mContentsObject = jsonObject.getJSONObject("data").getJSONObject(id).getJSONArray("contents");
        mDrugName = jsonObject.getJSONObject("data").getJSONObject(id).getString("name");
        mDrugBrandName = jsonObject.getJSONObject("data").getJSONObject(id).getString("brand-name");
        mDrugManufacturerName = jsonObject.getJSONObject("data").getJSONObject(id).getString("manufacturer");
        mDrugMrp = jsonObject.getJSONObject("data").getJSONObject(id).getString("mrp");
        mDrugPackForm = jsonObject.getJSONObject("data").getJSONObject(id).getString("pack-form");
        mDrugRxType = jsonObject.getJSONObject("data").getJSONObject(id).getString("rx-type");
        mDrugType = jsonObject.getJSONObject("data").getJSONObject(id).getString("product-type");
        mDrugDivision = jsonObject.getJSONObject("data").getJSONObject(id).getString("division");

        // Same title rule as in onCreate, now with server values, set on the Toolbar directly.
        if (isDrugDummy){
            toolbar.setTitle(mDrugBrandName);
            productName.setText(mDrugBrandName);
        }else{
            toolbar.setTitle(mDrugName);
            productName.setText(mDrugName);
        }

        productCompany.setText(mDrugManufacturerName);
        if (TextUtils.isEmpty(mDrugRxType)) {
            fabRxtype.setVisibility(View.GONE);
        } else {
            if (mDrugRxType.equalsIgnoreCase("null")) {
                fabRxtype.setVisibility(View.GONE);
            } else if (mDrugRxType.equalsIgnoreCase("RX")) {
                fabRxtype.setVisibility(View.GONE);
            } else if (mDrugRxType.equalsIgnoreCase("OTC")) {
                fabRxtype.setVisibility(View.GONE);
            } else {
                fabRxtype.setVisibility(View.GONE);
            }
        }
        // The division line is shown only for a real value. An empty string, or "null" or "NA" in
        // any letter case, hides it.
        if (TextUtils.isEmpty(mDrugDivision)) {
            companyDivision.setVisibility(View.GONE);
        } else {
            if (mDrugDivision.equalsIgnoreCase("null")) {
                companyDivision.setVisibility(View.GONE);
            } else if (mDrugDivision.equalsIgnoreCase("NA")) {
                companyDivision.setVisibility(View.GONE);
            } else {
                companyDivision.setVisibility(View.VISIBLE);
                companyDivision.setText(mDrugDivision);
            }
        }

        // Price text now includes the pack form. An mrp of "45" with pack form "10 tablets" gives
        // "Rs.45/10 tablets", and an empty or "null" pack form gives "Rs.45". An mrp that is
        // empty, "null" or "0" shows "--". Unlike the division and rx-type tests, these
        // comparisons are case-sensitive.
        if (!isDrugDummy) {
            if (!TextUtils.isEmpty(mDrugMrp) && !mDrugMrp.equals("null") && !mDrugMrp.equals("0")) {
                if (!TextUtils.isEmpty(mDrugPackForm) && !mDrugPackForm.equals("null")) {
                    productMrp.setText("Rs." + mDrugMrp + "/" + mDrugPackForm);
                    compositionMrp.setText("Rs." + mDrugMrp + "/" + mDrugPackForm);
                } else {
                    productMrp.setText("Rs." + mDrugMrp);
                    compositionMrp.setText("Rs." + mDrugMrp);
                }
            } else {
                productMrp.setText("--");
                compositionMrp.setText("--");
            }
        } else {
            productMrp.setText("");
            compositionMrp.setText("");
        }
        // Cleared first, so that a repeated parse does not append to the list from an earlier one.
        if (!tags.isEmpty()) {
            tags.clear();
        }
        // Only object entries count. Each one must carry a content string, or JSONException ends
        // the parse.
        for (int i = 0; i < mContentsObject.length(); i++) {
            if (mContentsObject.get(i) instanceof JSONObject) {
                JSONObject json = (JSONObject) mContentsObject.get(i);
                tags.add(json.getString("content"));
            }
        }
        // With no contents, the group shows a single NA tag and the more link is hidden. The NA
        // entry stays in tags until the next parse clears it.
        if (tags != null && tags.size() > 0) {
            tagGroup.setTags(tags);
            tvMore.setVisibility(View.VISIBLE);
        } else {
            tvMore.setVisibility(View.GONE);
            tags.add("NA");
            tagGroup.setTags(tags);
        }
        // show-substitutes is compared as text, ignoring case, so only the string true (in any
        // case) enables the substitutes tab. A missing key throws before any page is set up.
        mDrugShowSubstitute = jsonObject.getJSONObject("data").getJSONObject(id).getString("show-substitutes");
        // A screen opened with key-is-substitute true always gets the single page, whatever
        // show-substitutes says. Otherwise the number of tabs follows show-substitutes. This runs
        // on every successful parse, so a later parse builds the pager or fragment again.
        if (mDrugShowSubstitute.equalsIgnoreCase("true")) {

            if (getIntent().hasExtra("key-is-substitute")){
                if (getIntent().getBooleanExtra("key-is-substitute",false)){
                    setupSinglePage();
                }else{
                    setupTabs(true);
                }
            }else {
                setupTabs(true);
            }
        } else {
            if (getIntent().hasExtra("key-is-substitute")){
                if (getIntent().getBooleanExtra("key-is-substitute",false)){
                    setupSinglePage();
                }else{
                    setupTabs(false);
                }
            }else {
                setupTabs(false);
            }

        }
    }

    /**
     * Retries with the same id and the same false flag as the first request.
     */
    @Override
    public void onTryAgain(int errorType) {
        downloadDrugInfo(mDrugId, false);
    }

    /**
     * Dismisses the dialog before parsing, so it closes even when parsing fails. A JSONException
     * is only logged, and the views keep whatever was set before the failing key.
     */
    @Override
    public void onSuccess(JSONObject json) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        try {
            parseDrugInfo(json, mDrugId);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Only the dialog is closed and the message is not shown. The header keeps its Intent values,
     * and no pager or fragment is set up unless an earlier parse did so.
     */
    @Override
    public void onError(String message) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Each call creates a new fragment, registers this activity for its let-us-know callback, and
     * passes the drug and search context as arguments. Source is fixed to Product Distributor
     * Listing. The search keys are null when the Intent had no search response.
     */
    private Fragment getProductDistributorsFragment() {
        DistributorsFragment f = new DistributorsFragment();
        f.setOnLetUsClickListener(this);
        Bundle bundle = new Bundle();
        bundle.putString("key-drug-id", mDrugId);
        bundle.putString("key-drug-name", mDrugName);
        bundle.putString("key-drug-type",mDrugType);
        bundle.putString("key-company",mDrugManufacturerName);
        bundle.putString("Source","Product Distributor Listing");
        bundle.putString("Type", mStrMpKeyType);
        bundle.putString("Search String", mStrMpKeySearchString);
        bundle.putString("Selected Product", mStrMpKeySelectedProduct);
        bundle.putString("Selected Product Id", mStrMpKeySelectedProductId);
        bundle.putString("Selected Product Type", mStrMpKeySelectedProductType);
        bundle.putString("Company Name", mStrMpKeyCompanyName);
        bundle.putString("Search Response", mStrMpKeySearchResponse);

        f.setArguments(bundle);
        return f;
    }

    /**
     * Receives only the drug id, name and type plus a fixed Source, and no listener is attached.
     */
    private Fragment getProductSubstitutesFragment() {
        SubstitutesFragment f = new SubstitutesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key-drug-id", mDrugId);
        bundle.putString("key-drug-name", mDrugName);
        bundle.putString("key-drug-type",mDrugType);
        bundle.putString("Source","Product Substitute Listing");
        f.setArguments(bundle);
        return f;
    }

    /**
     * Up goes through onBackPressed, so it gets the same exit animation. The share item opens the
     * share dialog from Utils, and any other item is passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
            case R.id.action_share:
                Utils.openShareDialog(this);
                retVal = true;
                break;
            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }

        return retVal;
    }

    ArrayList<String> tags = new ArrayList<>();

    /**
     * Returning true makes the inflated main_menu, which holds the share item handled above,
     * appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);

        return true;
    }

    /**
     * Finishes after the super call and then plays a left-to-right slide, the reverse of the slide
     * used when opening the composition screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Opens CompositionActivity with the contents array as a JSON string under key-contents.
     * Before the first successful parse, mContentsObject is null and the tap does nothing.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_more:
                if (mContentsObject != null) {
                    System.out.println("content_info");
                    Intent i = new Intent(this, CompositionActivity.class);
                    i.putExtra("key-contents", mContentsObject.toString());
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);

                    // Six key-value pairs, with no tab information, for the composition event.
                    String[] params = new String[]{
                            "Drug Name", mDrugName,"Drug ID",mDrugId,"Drug Type" ,mDrugType,
                            "Source",mSource,
                            "Brand Name", mDrugBrandName,
                            "Company Name", mDrugManufacturerName
                    };
                    AnalyticsHelper.getInstance().sendEvent("DRUG COMPOSITION", params);
                }
                break;

        }

    }

    /**
     * Search context from the Intent, stored only to be forwarded in
     * getProductDistributorsFragment.
     */
    private String mStrMpKeyType;
    private String mStrMpKeySearchString;
    private String mStrMpKeySelectedProduct;
    private String mStrMpKeySelectedProductId;
    private String mStrMpKeySelectedProductType;
    private String mStrMpKeyCompanyName;
    private String mStrMpKeySearchResponse;

    /**
     * Called by the distributors fragment. It closes this screen with the same animation as
     * onBackPressed, but without the super call.
     */
    @Override
    public void onLetUsKnowClick() {
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
