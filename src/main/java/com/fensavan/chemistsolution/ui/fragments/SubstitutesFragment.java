/*
 * Shows a paged list of substitutes for one drug, whose id and name come from the fragment
 * arguments. onCreateView connects the RecyclerView to a ProductsAdapter and asks for the first
 * page; later pages are asked for from the scroll listener as the list nears its end. Every
 * request sends mMaxSubId, the highest serial received so far, and results come back through the
 * ServerFragmentCallback methods, where onSuccess parses substitutes into Products and hands them
 * to the adapter. The scroll listener and the callbacks share mInFlight, so scrolling does not
 * start a second load while one is pending.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Product;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.adapters.ProductsAdapter;
import com.fensavan.chemistsolution.ui.interfaces.ServerFragmentCallback;
import com.fensavan.chemistsolution.utils.RecyclerOnScrollListener;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class SubstitutesFragment extends BaseFragment implements ServerFragmentCallback {
    private static final String TAG = "SubstitutesFragment";
    @Bind(R.id.productList)
    RecyclerView mRecyclerView;
    private View mRootView;
    private String mSchemeId;
    private String mDrugId;
    private String mDrugName;
    ProductsAdapter mProductsAdapter;
    private boolean mIsSchemeView;
    private boolean mIsFav;
    private JSONObject mContentsObject;
    private TextView mContents;
    private TextView mBrand;
    private TextView mManufacturer;
    /**
     * Set by the scroll listener and by onTryAgain when they start a load; cleared in onSuccess
     * and onError.
     */
    private boolean mInFlight;
    /**
     * Highest substitute serial received so far; it starts at 0 and is passed to getSubstituteDrug
     * on every request.
     */
    private int mMaxSubId = 0;
    @Bind(R.id.tv_substitutenote)
    TextView tvSubstitutenote;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // getArguments() is used without a null check, so the fragment must be created with a
        // Bundle.
        mDrugId = getArguments().getString("key-drug-id");
        mDrugName = getArguments().getString("key-drug-name");
        mRootView = inflater.inflate(R.layout.fragment_substitutes, container, false);
        // The first child of the activity's content view is passed to ProductsAdapter, separate
        // from this fragment's own inflated layout.
        ViewGroup rootView = (ViewGroup) ((ViewGroup) getActivity()
                .findViewById(android.R.id.content)).getChildAt(0);
        // Binding must come before any use of mRecyclerView or tvSubstitutenote, which stay null
        // until ButterKnife fills them.
        ButterKnife.bind(this, mRootView);

        mProductsAdapter = new ProductsAdapter(getActivity(), rootView, "Substitute Product Listing");

        mRecyclerView.setHasFixedSize(true);

        Utils.setCustomFontsForTextView(getActivity(),tvSubstitutenote,"fonts/Avenir-Roman.ttf");

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layout);

        mRecyclerView.addItemDecoration(new DividerItemDecoration(
                getActivity(), LinearLayoutManager.VERTICAL));

        mRecyclerView.setAdapter(mProductsAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int currentPage, int count) {
                // The flag is set just after the request is queued; while it is true, further
                // scroll events add no second progress row and no second request.
                if (!mInFlight) {
                    Log.d(TAG, "Added loding wheel");
                    mProductsAdapter.addProgressBarView();
                    downloadDrugData(false);
                    mInFlight = true;
                }

            }
        });

        // The first page uses the enqueue overload that takes a number. Scroll and retry loads use
        // the one given false and rely on the progress row inside the list.
        downloadDrugData(true);

        return mRootView;
    }

    /**
     * Builds one substitutes request from mDrugId, mMaxSubId, the API key, the phone number, the
     * store pincode, the store name and TAG. showProgress picks which enqueue overload takes the
     * call.
     */
    public void downloadDrugData(boolean showProgress) {
        DCApiAdapter.ReapService service = DCApiAdapter.getService();

        String apiKey = Utils.getApiKey(getActivity());
        Call<ResponseBody> result = service.getSubstituteDrug(apiKey, mDrugId, mMaxSubId, Utils.getPhoneNumber(getActivity()), Utils.getStorePincode(getActivity()), Utils.getStoreName(getActivity()), TAG);
        if (showProgress) {
            enqueue(result, 150);
        } else {
            enqueue(result, false);
        }
    }

    /**
     * Builds a single Product for a drug with no schemes. It gets serial 0, is marked as a
     * substitute, and is marked as a favorite when isFav is true. It is then appended to
     * schemeList.
     */
    private void addNoSchemeCard(String drugId, String name, String manufacturer, String brand, String mrp, String rxType, String productType, String packForm, List<Product> schemeList, boolean isFav) {
        Product product = new Product();
        product.setDrugId(drugId);
        product.setName(name);
        product.setBrandName(brand);
        product.setManufacturer(manufacturer);
        product.setMrp(mrp);
        product.setPackForm(packForm);
        product.setRxType(rxType);
        product.setProductType(productType);
        product.setAsSubstitute();
        product.setSerial(0);

        if (isFav) {
            product.setAsFavorite();
        }

        schemeList.add(product);
    }

    /**
     * Adds one Product per scheme object in schemeJson, keyed by scheme id; non-object values and
     * the scheme whose id equals mSchemeId are skipped. Serials count from 0 over the added
     * products only: with keys A, B, C and mSchemeId equal to B, the serials are 0 and 1. A
     * JSONException ends the loop and is logged, and products added before it stay in schemeList.
     */
    private void addDrugSchemes(String drugId, String name, String manufacturer, String brand, String mrp, String rxType, String productType, String packForm, List<Product> schemeList, String schemeJson) {
        int i = 0;
        try {
            JSONObject schemes = new JSONObject(schemeJson);
            for (Iterator<String> it = schemes.keys(); it.hasNext(); ) {
                String schemeId = it.next();
                Log.d(TAG, "processing: " + schemeId);
                if (schemes.get(schemeId) instanceof JSONObject) {

                    if (schemeId.equals(mSchemeId))
                        continue;

                    JSONObject scheme = (JSONObject) schemes.get(schemeId);
                    Product product = new Product();
                    product.setDrugId(drugId);
                    product.setName(name);
                    product.setBrandName(brand);
                    product.setManufacturer(manufacturer);
                    product.setAsSubstitute();
                    product.setSerial(i++);
                    product.setMrp(mrp);
                    product.setPackForm(packForm);
                    product.setRxType(rxType);
                    product.setProductType(productType);
                    product.setScheme(scheme.getString("scheme"));
                    product.setEndDate(scheme.getString("end-date"));

                    // Only the exact string "true" marks a favorite; if "is-fav" is missing,
                    // getString throws and the loop ends.
                    if (scheme.getString("is-fav").equals("true"))
                        product.setAsFavorite();

                    schemeList.add(product);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    private void showDrugSchemes(JSONObject drug, List<Product> schemeList) throws JSONException {
        Log.d(TAG, "mSchemeId: " + mSchemeId);
        String schemes = drug.getString("schemes");
        // The text "null" or "[]" counts as no schemes; in that case one no-scheme card is added,
        // unless mIsSchemeView is set.
        if (!schemes.equals("null") && !schemes.equals("[]")) {
            addDrugSchemes(mDrugId,
                    drug.getString("name"),
                    drug.getString("manufacturer"),
                    drug.getString("brand-name"),
                    drug.getString("mrp"),
                    drug.getString("rx-type"),
                    drug.getString("product-type"),
                    drug.getString("pack-form"),
                    schemeList,
                    drug.getString("schemes"));
        } else if (!mIsSchemeView) {
            Log.d(TAG, "Adding no scheme card");
            addNoSchemeCard(mDrugId,
                    drug.getString("name"),
                    drug.getString("manufacturer"),
                    drug.getString("brand-name"),
                    drug.getString("mrp"),
                    drug.getString("rx-type"),
                    drug.getString("product-type"),
                    drug.getString("pack-form"),
                    schemeList,
                    mIsFav);
        }
    }

    /**
     * Reads data, then the entry named by mDrugId, then its substitutes. Each object-valued entry
     * becomes a Product whose drug id is the entry's key. The page is passed to the adapter sorted
     * by serial. A missing or mistyped field throws before mMaxSubId is updated or the adapter is
     * touched, so one bad entry drops the whole page.
     */
    private void parseDrugData(JSONObject json) throws JSONException {
        JSONObject data = json.getJSONObject("data");
        data = data.getJSONObject(mDrugId);

        JSONObject subObject = data.getJSONObject("substitutes");
        List<Product> productArrayList = new ArrayList<>();

        // Highest serial so far; a page that holds no substitute objects leaves mMaxSubId as it was.
        int maxSubId = mMaxSubId;
        for (Iterator<String> it = subObject.keys(); it.hasNext(); ) {
            String key = it.next();
            if (subObject.get(key) instanceof JSONObject) {
                JSONObject substitute = (JSONObject) subObject.get(key);
                String subId = key;
                String name = substitute.getString("substitute-name");
                String manufacturer = substitute.getString("substitute-manufacturer");
                String brand = substitute.getString("substitute-brand");
                String mrp = substitute.getString("substitute-mrp");
                String rxType = substitute.getString("substitute-rx-type");
                String productType = substitute.getString("substitute-product-type");
                String packForm = substitute.getString("substitute-pack-form");
                String substituteDiff = substitute.getString("substitute-diff");
                String isFav = substitute.getString("is-fav");
                int recvId = substitute.getInt("serial");

                if (recvId > maxSubId) {
                    maxSubId = recvId;
                }

                Product product = new Product();
                product.setDrugId(subId);
                product.setName(name);
                product.setBrandName(brand);
                product.setManufacturer(manufacturer);
                product.setMrp(mrp);
                product.setPackForm(packForm);
                product.setRxType(rxType);
                product.setProductType(productType);
                product.setAsSubstitute();
                product.setSubsDifference(substituteDiff);

                product.setSerial(recvId);

                if (isFav.equals("true"))
                    product.setAsFavorite();

                productArrayList.add(product);
            }
        }

        for (Product product : productArrayList) {
            Log.d(TAG, product.getName() + ":" + product.getSerial());
        }

        // Assigned only after every entry has parsed, so a failed page leaves the value unchanged.
        // Example: serials 7, 3 and 5 with mMaxSubId at 2 set it to 7, and the next request sends
        // 7.
        mMaxSubId = maxSubId;

        // Ascending by serial, so the example above is shown as 3, 5, 7 whatever order the JSON
        // keys were read in.
        Collections.sort(productArrayList, new Comparator<Product>() {
            @Override
            public int compare(Product lhs, Product rhs) {
                return lhs.getSerial() - rhs.getSerial();
            }
        });

        mProductsAdapter.add(productArrayList);
    }

    @Override
    public void onTryAgain(int errorCode) {
        Log.d(TAG, "onTryAgain");
        // Network and server errors reload the list; any other code opens an email suggestion
        // instead.
        if (errorCode == NETWORK_ERROR || errorCode == SERVER_ERROR) {
            //Refresh the page
            mInFlight = true;
            downloadDrugData(false);
        } else {
            try {
                final Resources res = getResources();
                String subject = String.format(res.getString(R.string.substitute_email_suggestion_subject));
                String message = "";

                // Without a drug id the email body stays empty; otherwise the template is filled
                // with the drug name and the user's and store's details.
                if (mDrugId != null)
                    message = String.format(res.getString(R.string.substitute_email_suggestion_message), "of " + mDrugName, Utils.getUserName(getActivity()), Utils.getStoreName(getActivity()), Utils.getStorePincode(getActivity()), Utils.getPhoneNumber(getActivity()));

                Utils.sendEmail(getActivity(), getResources().getString(R.string.default_email), subject, message, getResources().getString(R.string.email_prompt));
            } catch (ActivityNotFoundException e){
                Toast.makeText(getActivity(), getResources().getString(R.string.email_error), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onSuccess(JSONObject result) {
        // The progress row is removed and the flag cleared before parsing, so a parse failure
        // cannot leave loading stuck on.
        mProductsAdapter.removeProgressBarView();
        mInFlight = false;
        Log.d(TAG, "onSuccess");

        try {
            parseDrugData(result);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }

        Log.d(TAG, "subs: " + mProductsAdapter.getItemCount());
        // Checked after every page, so the no-substitutes page appears only when the adapter is
        // still empty.
        if (mProductsAdapter.getItemCount() == 0) {
            showErrorPage(NO_SUBSTITUTES);
        }
    }

    /**
     * Pagination, if onLoad more fails
     * then fail silently
     */
    @Override
    public void onError(String message) {
        // Clearing the flag lets a retry ask for the page again.
        mProductsAdapter.removeProgressBarView();
        mInFlight = false;
    }

    @Override
    public View getRootView() {
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbinding sets the bound view fields to null through the binder.
        ButterKnife.unbind(this);
    }
}
