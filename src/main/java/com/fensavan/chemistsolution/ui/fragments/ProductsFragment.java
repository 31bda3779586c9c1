/*
 * Shows a paged list of products that loads more as the user scrolls: either the full drug list or
 * the results for a search query passed in the fragment arguments. onCreateView reads the
 * arguments, wires the RecyclerView to the adapter and requests the first page, and scrolling near
 * the end requests the next one. onSuccess and onError remove the adapter's loading row and clear
 * mInFlight. onSuccess also parses the page into Product objects, appends them and advances
 * mCurrentPage. onTryAgain either retries the current page or sends a suggestion about a missing
 * product, either as a search-failure report or as an email.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Product;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.adapters.ProductsAdapter;
import com.fensavan.chemistsolution.ui.interfaces.ServerFragmentCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.RecyclerOnScrollListener;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsFragment extends BaseFragment implements ServerFragmentCallback {

    private static final String TAG = "ProductsFragment";
    @Bind(R.id.products_list)
    RecyclerView mRecyclerView;
    ProductsAdapter mProductsAdapter;
    /**
     * Search text from the arguments. When it is null, the plain drug list is loaded instead of
     * search results, and it also decides which empty-list page and which suggestion path are
     * used.
     */
    private String mQuery = null;

    /**
     * Zero-based index of the next page to request. It is raised only after a page parses, so
     * after onError or a parse failure the same page is requested again.
     */
    private int mCurrentPage = 0;
    private ProgressDialog mProgressDialog;
    private String mQueryType = null;
    /**
     * mParentView anchors the thank-you snackbar; convertView is the inflated layout returned by
     * onCreateView and getRootView.
     */
    View mParentView, convertView;
    /**
     * True while a scroll-triggered or retried page request is pending. The first request from
     * onCreateView does not set it.
     */
    private boolean mInFlight;
    /**
     * Read from the arguments. mCompany and mCompanyId are used only in the suggestion email, and
     * mSource is handed to the adapter.
     */
    private String mCompany, mCompanyId, mSource;


    public ProductsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        convertView = inflater.inflate(R.layout.fragment_products, container, false);

        ButterKnife.bind(this, convertView);

        // Arguments are optional. Without them mQuery stays null and the fragment lists all drugs.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mCompany = getArguments().getString("key-company");
            mCompanyId = getArguments().getString("key-company-id");
            mQuery = getArguments().getString("key-search-query");
            mQueryType = getArguments().getString("key-search-query-type");
            mSource = getArguments().getString("Source");
        }

        // viewGroup and mParentView are the same view, the first child of the activity's content
        // frame. The adapter receives it as a ViewGroup, and the suggestion snackbar is shown on
        // it.
        final ViewGroup viewGroup = (ViewGroup) ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        mParentView = ((ViewGroup) getActivity().findViewById(android.R.id.content)).getChildAt(0);
        mProductsAdapter = new ProductsAdapter(getActivity(), viewGroup, mSource);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layout);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        mRecyclerView.setAdapter(mProductsAdapter);
        // Paging uses mCurrentPage, not currentPage, because mCurrentPage only advances after a
        // page parses. mInFlight drops extra scroll triggers while a request is pending; onSuccess
        // and onError clear it.
        mRecyclerView.addOnScrollListener(new RecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                Log.d(TAG, "onLoadMore: " + mInFlight);
                if (!mInFlight) {
                    mProductsAdapter.addProgressBarView();
                    downloadData(mCurrentPage, false);
                    mInFlight = true;
                }
            }
        });

        // Only this first request uses the enqueue variant chosen by showProgress true; later
        // pages rely on the adapter's loading row instead.
        downloadData(mCurrentPage, true);
        return convertView;
    }

    /**
     * Builds one page request from the store details read through Utils: a product search when
     * mQuery is set, otherwise the drug list. The page argument is passed through unchanged, and
     * TAG goes into the service call as well. When showProgress is true, the call goes to the
     * enqueue overload that takes the number 150; otherwise enqueue is called with false.
     */
    public void downloadData(int page, boolean showProgress) {

        String storePincode = Utils.getStorePincode(getActivity());
        String phone = Utils.getPhoneNumber(getActivity());
        String storeName = Utils.getStoreName(getActivity());
        DCApiAdapter.ReapService service = DCApiAdapter.getService();

        String apiKey = Utils.getApiKey(getActivity());
        Call<ResponseBody> call = null;
        if (mQuery != null) {
            // The adapter is given the query on every request, before the results arrive.
            mProductsAdapter.setQuery(mQuery);
            call = service.searchProducts(apiKey, phone, storePincode, Utils.getStoreName(getActivity()), mQuery, page, TAG);
        } else {
            call = service.getDrugs(apiKey, phone, storePincode, storeName, TAG, page);
        }

        if (call != null) {
            if (showProgress) {
                enqueue(call, 150);
            } else {
                enqueue(call, false);
            }
        }
    }

    /**
     * The loading row and mInFlight are cleared before parsing, so even a page that fails to parse
     * lets the next scroll retry the same page. The empty page appears only when the adapter holds
     * no items at all after this page, for example a first search page with zero results, not when
     * a later page comes back empty.
     */
    @Override
    public void onSuccess(JSONObject jsonObj) {
        Log.d(TAG, "Remove loding wheel");
        mProductsAdapter.removeProgressBarView();
        mInFlight = false;
        Log.d(TAG, "onSuccess");
        try {
            parseDrugData(jsonObj);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        if (mProductsAdapter.getItemCount() == 0) {
            if (mQuery != null) {
                showErrorPage(NO_SEARCH_RESULTS);
            } else {
                showErrorPage(NO_PRODUCTS);
            }
        }
    }

    /**
     * Turns the response's data array into products and appends them to the adapter. Entries that
     * are not JSON objects are skipped. A missing required key throws JSONException, which drops
     * the whole page: nothing is added and mCurrentPage stays where it was. The optional is-dummy
     * flag defaults to false.
     */
    private void parseDrugData(JSONObject jsonObj) throws JSONException {
        JSONArray data = jsonObj.getJSONArray("data");
        List<Product> productList = new ArrayList<Product>();
        for (int i = 0; i < data.length(); i++) {
            if (data.get(i) instanceof JSONObject) {
                JSONObject json = (JSONObject) data.get(i);
                String drugId = json.getString("drug-id");
                String drugName = json.getString("name");
                String manufacturer = json.getString("manufacturer");
                String brand = json.getString("brand-name");
                String schemes = json.getString("schemes");
                String mrp = json.getString("mrp");
                String packForm = json.getString("pack-form");
                String rxType = json.getString("rx-type");
                String productType = json.getString("product-type");
                boolean isDummy = false;
                if (json.has("is-dummy")) {
                    isDummy = json.getBoolean("is-dummy");
                }

                // schemes is compared as text. "null" or "[]" yields a single product marked
                // no-scheme; any other value goes to Utils.addSchemes together with productList
                // and the entry's other fields.
                if (schemes.equals("null") || schemes.equals("[]")) {
                    Product product = new Product();
                    product.setName(drugName);
                    product.setBrandName(brand);
                    product.setManufacturer(manufacturer);
                    product.setMrp(mrp);
                    product.setPackForm(packForm);
                    product.setRxType(rxType);
                    product.setProductType(productType);
                    product.setScheme("no-scheme");
                    product.setDrugId(drugId);
                    product.setIsDummy(isDummy);
                    productList.add(product);

                } else {
                    Utils.addSchemes(drugId, drugName, manufacturer, brand, mrp, packForm, rxType, productType, productList, schemes, false, 0, isDummy);
                }
            }
        }
        // Incremented only after every entry has parsed, so a page that throws never advances the
        // counter. Example: pages 0 and 1 parse, mCurrentPage becomes 2, and the next scroll asks
        // for page 2.
        mCurrentPage++;
        mProductsAdapter.add(productList);
    }

    @Override
    public void onError(String msg) {
        // The page counter was not advanced, so a retry requests the same page again.
        mProductsAdapter.removeProgressBarView();
        mInFlight = false;
    }

    @Override
    public void onTryAgain(int tag) {
        Log.d(TAG, "RETRY==" + tag);
        // Network and server errors retry the current page. Any other tag is a request to send a
        // suggestion: with a query, the failed search is logged and reported; without one, an
        // email is composed.
        if (tag == NETWORK_ERROR || tag == SERVER_ERROR) {
            // mInFlight is set before the retry so the scroll listener cannot send a second
            // request for the same page. No loading row is added on this path.
            mInFlight = true;
            downloadData(mCurrentPage, false);
        } else {
            Log.e(TAG, "In ERROR TYPE Send suggestion");
            if (mQuery != null) {
                String trackString[] = {"Type", "Search Suggestion", "Search String", mQuery,
                        "Selected Product", "", "Selected Product Id", "", "Selected Product Type", "",
                        "Company Name", "", "Search Response", "Search Failure"};
                AnalyticsHelper.getInstance().
                        sendEvent("PRODUCT SEARCH", trackString);
                searchNoBrandFailureApiCall(mQuery);
            } else {
                try {
                    Resources res = getResources();
                    // The subject format takes no arguments. The message stays empty unless a
                    // company id came in the arguments; in that case it names the company along
                    // with the user's and store's details.
                    String subject = String.format(res.getString(R.string.product_email_suggestion_subject));
                    String message = "";
                    if (mCompanyId != null) {
                        message = String.format(res.getString(R.string.product_email_suggestion_message), "of " + mCompany, Utils.getUserName(getActivity()), Utils.getStoreName(getActivity()), Utils.getStorePincode(getActivity()), Utils.getPhoneNumber(getActivity()));
                    }
                    Utils.sendEmail(getActivity(), getResources().getString(R.string.default_email), subject, message, getResources().getString(R.string.email_prompt));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.email_error), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Reports a search term that matched no brand, with " (No Brand)" appended; for example "abc"
     * is sent as "abc (No Brand)". A spinner dialog stays up until the call returns or fails. Only
     * a JSON status of "ok" thanks the user by first name in a snackbar on mParentView. Other
     * statuses, HTTP errors and network failures just close the dialog, and parse or read errors
     * are logged.
     */
    public void searchNoBrandFailureApiCall(String searchTerm) {
        String apiKey = Utils.getApiKey(getActivity());
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        Call<ResponseBody> call = service.postSearchFailure(apiKey, Utils.getStoreName(getActivity()),
                Utils.getStorePincode(getActivity()), Utils.getPhoneNumber(getActivity()), searchTerm + " (No Brand)");
        mProgressDialog = Utils.showProgressDialog(getActivity(), true, false, ProgressDialog.STYLE_SPINNER, "Please Wait");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().string());
                        String status = jsonObj.getString("status");

                        if (status.equals("ok")) {
                            String firstName = Utils.getUserName(getActivity());
                            //get first name
                            firstName = Utils.firstCamelCaseWord(firstName);
                            Utils.showSnackBar(mParentView, firstName + " you are awesome! Thanks for informing us", Snackbar.LENGTH_LONG);
                        }
                    } catch (JSONException | IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public View getRootView() {
        return convertView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding sets mRecyclerView to null through the view binder, so the list must not be
        // touched after the view is destroyed.
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

}
