/*
 * Shows a live list of product suggestions for the text typed into a SearchView. The host calls
 * update with each query; update empties the list and stores the query and view, then
 * searchApiCall requests page 0 while a progress bar replaces the list. onSuccess keeps only a
 * response whose meta-data key equals the current query, parses it into Search rows, and shows the
 * no-results page when none come back. Tapping a row opens ProductsDetailActivity, first reporting
 * a brand failure when the row is a dummy product. onTryAgain either repeats the search or reports
 * that nothing matched.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.PageInfo;
import com.fensavan.chemistsolution.model.Search;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.activities.ProductsDetailActivity;
import com.fensavan.chemistsolution.ui.interfaces.ServerFragmentCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.searchview.SearchView;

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

public class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener, ServerFragmentCallback {

    private static final String TAG = "SearchFragment";
    private SearchListAdapter mSearchListadapter;
    /**
     * Current search text. Only update sets it, and update sets mSearchView at the same time, so
     * code that finds mQuery non-null after update can rely on mSearchView too.
     */
    private String mQuery;

    private ListView mListView;
    ProgressBar mProgressBar;
    SearchView mSearchView;
    View mRootView;
    private ProgressDialog mProgressDialog;

    public SearchFragment() {
        //no op
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_search, container, false);
        mListView = (ListView) mRootView.findViewById(R.id.search_list);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progressbar);
        mSearchListadapter = new SearchListAdapter(getActivity());
        mListView.setAdapter(mSearchListadapter);
        mListView.setOnItemClickListener(this);
        return mRootView;
    }

    /**
     * Must be called after onCreateView, since it uses the adapter and views created there.
     * Clearing the list first keeps the previous query's results off screen while the new ones
     * load.
     */
    public void update(String query, SearchView searchView) {
        mSearchListadapter.setList(new ArrayList<Search>());
        mQuery = query;
        mSearchView = searchView;
        searchApiCall();

    }

    /**
     * Always asks for page 0, so only the first page of results is shown. The list stays hidden
     * behind the progress bar until onSuccess or onError runs.
     */
    public void searchApiCall() {
        mProgressBar.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.INVISIBLE);
        String storePincode = Utils.getStorePincode(getActivity());
        String phone = Utils.getPhoneNumber(getActivity());
        String storeName = Utils.getStoreName(getActivity());
        DCApiAdapter.ReapService service = DCApiAdapter.getService();

        String apiKey = Utils.getApiKey(getActivity());

        Call<ResponseBody> call = service.searchProducts(apiKey, phone, storePincode, storeName, mQuery, 0, TAG);
        enqueue(call, false);

    }


    @Override
    public void onSuccess(JSONObject jsonObj) {
        PageInfo pageInfo = null;
        try {
            // A missing meta-data object or key throws and is caught below, which ends in an empty
            // list and the no-results page.
            JSONObject meta = jsonObj.getJSONObject("meta-data");
            Log.d(TAG, "meta: " + meta.toString());
            String key = meta.getString("key");
            // Drops responses for an older query. Example: typing "par" then "para" sends two
            // requests; if the "par" response arrives after update("para"), its key "par" differs
            // from mQuery, so it is ignored and the progress bar stays up until the "para"
            // response arrives.
            if (!key.equals(mQuery)) {
                return;
            }
            JSONArray data = jsonObj.getJSONArray("data");
            pageInfo = parseProductData(data);

        } catch (Exception e) {
            Log.e(TAG, "JSONException: " + e.getMessage());
        }
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        if (pageInfo != null) {
            mSearchListadapter.setList(pageInfo.getList());
            if (mSearchListadapter.getCount() == 0) {
                showErrorPage(NO_SEARCH_RESULTS);
            }
        } else {
            mSearchListadapter.setList(new ArrayList<Search>());
            showErrorPage(NO_SEARCH_RESULTS);
        }
    }

    /**
     * Builds one Search row per JSON object in the array and skips other entries. Every row gets
     * the type "product", and is-dummy defaults to false when absent. A missing required key
     * throws JSONException back to onSuccess.
     */
    private PageInfo parseProductData(JSONArray jsonArray) throws JSONException {
        ArrayList<Search> list = new ArrayList<Search>();
        for (int i = 0; i < jsonArray.length(); i++) {
            if (jsonArray.get(i) instanceof  JSONObject) {
                JSONObject json = (JSONObject) jsonArray.get(i);
                String drugId = json.getString("drug-id");
                String drugName = json.getString("name");
                String drugBrand = json.getString("brand-name");
                String mrp = json.getString("mrp");
                String drugCompany = json.getString("manufacturer");
                String drugType = json.getString("product-type");
                boolean isDummy = false;
                if (json.has("is-dummy")) {
                    isDummy = json.getBoolean("is-dummy");
                }
                Search search = new Search(drugId, drugName, drugBrand, mrp, "product", drugCompany, drugType, isDummy);
                list.add(search);
            }
        }
        return new PageInfo(list);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Search search = (Search) parent.getItemAtPosition(position);
        String drugName = search.getItemName();
        String drugId = search.getItemId();
        String company = search.getCompanyName();
        String drugType = search.getProductType();
        String brand = search.getItemBrandName();
        String mrp = search.getMrp();
        boolean isDummy = search.isDummy();
        if (isDummy) {
            // Dummy products are reported as a brand search failure first
            searchBrandFailureApiCall(mQuery, search);
        } else {
            // The extras carry the product details under key- names and the search context under
            // readable names, with the search response recorded as a success.
            Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
            intent.putExtra("key-drug-name", drugName);
            intent.putExtra("key-drug-id", drugId);
            intent.putExtra("key-drug-brand-name", brand);
            intent.putExtra("key-drug-mrp", mrp);
            intent.putExtra("key-drug-dummy", isDummy);
            intent.putExtra("key-drug-type", drugType);
            intent.putExtra("Source", "Search Suggestion Product Listing");
            intent.putExtra("Type", "Search Suggestion");
            intent.putExtra("Search String", mQuery);
            intent.putExtra("Selected Product", drugName);
            intent.putExtra("Selected Product Id", drugId);
            intent.putExtra("Selected Product Type", drugType);
            intent.putExtra("Company Name", company);
            intent.putExtra("Search Response", "Search Success");

            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * Leaves an empty, visible list with the progress bar hidden, so a later update or retry
     * starts from a blank list.
     */
    @Override
    public void onError(String msg) {
        mSearchListadapter.setList(new ArrayList<Search>());
        mProgressBar.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTryAgain(int tag) {
        Log.d(TAG, "RETRY==" + tag);
        // Network and server errors repeat the search; other tags log and report a failed search.
        // Both need a query.
        if (tag == NETWORK_ERROR || tag == SERVER_ERROR) {
            if (mQuery != null) {
                searchApiCall();
            }
        } else {
            if (mQuery != null) {
                String trackString[] = {"Type", "Search Suggestion", "Search String", mQuery,
                        "Selected Product", "", "Selected Product Id", "", "Selected Product Type", "",
                        "Company Name", "", "Search Response", "Search Failure"};
                AnalyticsHelper.getInstance().
                        sendEvent("PRODUCT SEARCH", trackString);
                searchNoBrandFailureApiCall(mQuery);
            }
        }
    }

    /**
     * Hides the keyboard, then sends the query as a search failure with " (No Brand)" appended;
     * for example "xyz" goes as "xyz (No Brand)". A spinner dialog stays up until the call returns
     * or fails. On a JSON status of "ok", the SearchView is closed and the user is thanked by
     * first name in a snackbar on mRootView. Any other outcome only closes the dialog, and parse
     * or read errors are logged.
     */
    public void searchNoBrandFailureApiCall(String searchTerm) {
        Utils.hideSoftKeyboard(getActivity());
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

                            // When called from onTryAgain, this runs only with a non-null mQuery,
                            // and update sets mSearchView together with mQuery.
                            mSearchView.close(true);
                            String firstName = Utils.getUserName(getActivity());
                            //get first name
                            firstName = Utils.firstCamelCaseWord(firstName);
                            Utils.showSnackBar(mRootView, firstName + " you are awesome! Thanks for informing us", Snackbar.LENGTH_LONG);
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


    /**
     * Reports the query as a search failure with " (Brand)" appended, then opens the detail screen
     * at once without waiting for the reply. No dialog is shown, and a reply that fails to parse
     * is only logged. The extras match the ones onItemClick builds for other rows.
     */
    public void searchBrandFailureApiCall(String searchTerm, final Search search) {
        String apiKey = Utils.getApiKey(getActivity());
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        Call<ResponseBody> call = service.postSearchFailure(apiKey, Utils.getStoreName(getActivity()),
                Utils.getStorePincode(getActivity()), Utils.getPhoneNumber(getActivity()), searchTerm + " (Brand)");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObj = new JSONObject(response.body().string());
                        jsonObj.getString("status");
                    } catch (JSONException | IOException ex) {
                        Log.e(TAG, ex.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                //no op
            }
        });
        Intent intent = new Intent(getActivity(), ProductsDetailActivity.class);
        intent.putExtra("key-drug-name", search.getItemName());
        intent.putExtra("key-drug-id", search.getItemId());
        intent.putExtra("key-drug-brand-name", search.getItemBrandName());
        intent.putExtra("key-drug-mrp", search.getMrp());
        intent.putExtra("key-drug-dummy", search.isDummy());
        intent.putExtra("key-drug-type", search.getProductType());
        intent.putExtra("Source", "Search Suggestion Product Listing");
        intent.putExtra("Type", "Search Suggestion");
        intent.putExtra("Search String", mQuery);
        intent.putExtra("Selected Product", search.getItemName());
        intent.putExtra("Selected Product Id", search.getItemId());
        intent.putExtra("Selected Product Type", search.getProductType());
        intent.putExtra("Company Name", search.getCompanyName());
        intent.putExtra("Search Response", "Search Success");

        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    /**
     * Backs the suggestion ListView with a list of Search rows. Each row shows the item name with
     * the current query highlighted.
     */
    private class SearchListAdapter extends BaseAdapter {

        private List<Search> mList = new ArrayList<Search>();
        private Context mCtx;
        private LayoutInflater mInflater;

        public SearchListAdapter(Context ctx) {
            mCtx = ctx;
        }

        /**
         * Keeps the given list itself rather than a copy, then tells the ListView to redraw.
         */
        public void setList(ArrayList<Search> list) {
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int i) {
            return mList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row's position doubles as its id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // The inflater is looked up on first use and reused after that.
            if (mInflater == null) {
                mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A recycled row is reused; a new search_row is inflated only when convertView is
            // null.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_row, null);
            }
            TextView tv = (TextView) convertView.findViewById(R.id.item_name);
            // Highlighting reads mQuery when the row is drawn, so rows redrawn after update
            // highlight the new query.
            tv.setText(Utils.getHighlightedString(getActivity(), mList.get(i).getItemName(), mQuery));
            Utils.setCustomFontsForTextView(mCtx, tv, "fonts/Avenir-Medium.ttf");
            return convertView;
        }

    }

    @Override
    public View getRootView() {
        return mRootView;
    }

}
