/*
 * Shows a paged list of distributors for a company, a product, a search query or the store's area,
 * picking the server query from the fragment arguments and appending each page as it arrives.
 * onCreateView reads the arguments, builds the adapter around the shared mDistList, hooks a scroll
 * listener that asks for further pages and starts the first download. Results return through
 * onSuccess and onError, which clear mInFlight; only onSuccess advances mCurrentPage. onTryAgain
 * either retries the current page or posts a no-distributor feedback. Phone taps pass a permission
 * check before the adapter dials.
 */
package com.fensavan.chemistsolution.ui.fragments;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Distributor;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.adapters.DistributorsAdapter;
import com.fensavan.chemistsolution.ui.interfaces.OnItemClickListener;
import com.fensavan.chemistsolution.ui.interfaces.ServerFragmentCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.PermissionUtils;
import com.fensavan.chemistsolution.utils.RecyclerOnScrollListener;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own listener for server results, row clicks and permission results, so all
 * three paths share the fields below.
 */
public class DistributorsFragment extends BaseFragment implements ServerFragmentCallback, OnItemClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * This list is handed to the adapter at creation; onSuccess only appends to it and then
     * notifies the adapter, so the rows shown depend on this one list.
     */
    List<Distributor> mDistList = new ArrayList<>();
    private RecyclerView mDistributorListView;
    private ProgressDialog mProgressDialog;
    private DistributorsAdapter mDistributorsAdapter;
    /**
     * These are reused while parsing each row in onSuccess, so after a page they hold only the
     * last row's values.
     */
    private String mDistributorId, mContactName, mDistributorName, mPhone, mIsFav, mTimeStamp, mSource;
    /**
     * Keeps scroll-triggered loads to one request at a time. onLoadMore and onTryAgain set it;
     * onSuccess and onError clear it.
     */
    private boolean mInFlight;
    /**
     * Blocks a second feedback post while one is pending; both feedback callbacks reset it.
     */
    private boolean mFeedbackApiCalled = false;
    /**
     * Index of the next page to request, starting at 0. After two pages parse fully it is 2, and a
     * failed page leaves it unchanged.
     */
    private int mCurrentPage = 0;
    /**
     * The company id, drug id and query below decide the endpoint in downloadDistributors; when
     * all three stay null the general listing is loaded.
     */
    private String mCompanyId = null;
    private String mCompanyName = null;
    private String mDrugId = null;
    private String mDrugName = null;
    private String mDrugType = null;
    private String mQuery = null;
    /**
     * Matched in onRequestPermissionsResult to tell the call-permission result from others.
     */
    private static final int REQUEST_CALLPERMISSION_CODE = 103;
    private static String[] CALL_PERMISSIONS = new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS};

    private static final String TAG = "DistributorsFragment";
    View convertView;
    /**
     * Row tapped while the permission dialog is open, dialled later if the permission is granted.
     */
    int mCallPosition;
    /**
     * Set through setOnLetUsClickListener and called after a successful feedback unless the source
     * is the dashboard listing.
     */
    OnLetUsKnowClickListener mListener;
    /**
     * Analytics values copied from the arguments and sent together in a single PRODUCT SEARCH
     * event.
     */
    private String mStrMpKeyType, mStrMpKeySearchString, mStrMpKeySelectedProduct, mStrMpKeySelectedProductId, mStrMpKeySelectedProductType, mStrMpKeyCompanyName, mStrMpKeySearchResponse;
    /**
     * onSuccess runs once per page, so this flag limits the PRODUCT SEARCH event to the first
     * response of this fragment instance.
     */
    boolean isEventSent = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept as the root for getRootView and as the anchor view for the feedback snackbar.
        convertView = inflater.inflate(R.layout.fragment_distributors, container, false);
        // First child of the activity's content view, handed to the adapter.
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) (this.getActivity().findViewById(android.R.id.content))).getChildAt(0);
        Bundle args = getArguments();
        // Without arguments every filter stays null and the general distributor listing is
        // requested.
        if (args != null) {
            mCompanyId = getArguments().getString("key-company-id");
            mCompanyName = getArguments().getString("key-company");
            mDrugId = getArguments().getString("key-drug-id");
            mDrugName = getArguments().getString("key-drug-name");
            mDrugType = getArguments().getString("key-drug-type");
            mQuery = getArguments().getString("key-search-query");
            //ANALYTICS
            mSource = getArguments().getString("Source");
            mStrMpKeyType = getArguments().getString("Type");
            mStrMpKeySearchString = getArguments().getString("Search String");
            mStrMpKeySelectedProduct = getArguments().getString("Selected Product");
            mStrMpKeySelectedProductId = getArguments().getString("Selected Product Id");
            mStrMpKeySelectedProductType = getArguments().getString("Selected Product Type");
            mStrMpKeyCompanyName = getArguments().getString("Company Name");
            mStrMpKeySearchResponse = getArguments().getString("Search Response");

        }
        mDistributorListView = (RecyclerView) convertView.findViewById(R.id.distributor_list);
        mDistributorListView.setHasFixedSize(true);
        final LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        mDistributorListView.setLayoutManager(layout);
        mDistributorListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // The adapter receives the source and product details from the arguments along with the
        // shared list.
        mDistributorsAdapter = new DistributorsAdapter(getActivity(), viewGroup, mDistList, false, mSource, mCompanyName, mDrugName, mDrugId, mDrugType);
        mDistributorListView.setAdapter(mDistributorsAdapter);
        mDistributorsAdapter.setOnItemClickListener(this);
        mDistributorListView.addOnScrollListener(new RecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int currentPage, int count) {
                Log.d(TAG, "onLoadMore: " + mInFlight + "---- Count" + count);
                // While a request is pending the trigger is ignored rather than queued.
                if (!mInFlight) {
                    // The progress row is added before the request; onSuccess and onError both
                    // remove it.
                    mDistributorsAdapter.addProgressBarView();
                    downloadDistributors(mCurrentPage, false);
                    mInFlight = true;
                }
            }
        });
        // The first page is the only load with showProgress true; scroll and retry loads pass
        // false.
        downloadDistributors(mCurrentPage, true);
        return convertView;
    }

    /**
     * Picks one endpoint by the first non-null filter in the order company id, drug id, query.
     * Example: with both a company id and a drug id set, only the company distributors are
     * requested. The store's phone number, pincode and name from Utils go with every request.
     */
    public void downloadDistributors(int page, boolean showProgress) {
        Call<ResponseBody> call;
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        String apiKey = Utils.getApiKey(getActivity());
        if (mCompanyId != null) {
            call = service.getCompanyDistributors(apiKey, mCompanyId, Utils.getPhoneNumber(getActivity()),
                    Utils.getStorePincode(getActivity()), Utils.getStoreName(getActivity()), true, page, TAG);
        } else if (mDrugId != null) {
            call = service.getProductsDistributors(apiKey, mDrugId, Utils.getPhoneNumber(getActivity()),
                    Utils.getStorePincode(getActivity()), Utils.getStoreName(getActivity()), page, TAG);
        } else if (mQuery != null) {
            // The query reaches the adapter only on this branch, just before the search request.
            mDistributorsAdapter.setQuery(mQuery);
            call = service.searchDistributors(apiKey, Utils.getPhoneNumber(getActivity()),
                    Utils.getStorePincode(getActivity()), Utils.getStoreName(getActivity()), mQuery, page, TAG);
        } else {
            call = service.getDistributors(apiKey, Utils.getPhoneNumber(getActivity()),
                    Utils.getStorePincode(getActivity()), Utils.getStoreName(getActivity()), page, TAG);
        }
        // Both enqueue forms hand the call to the base class, whose response leads back to
        // onSuccess or onError.
        if (showProgress)
            enqueue(call, 150);
        else
            enqueue(call, false);
    }

    /**
     * Posts the store details and productName to the server; the feedback text is only used in the
     * analytics event sent after the success delay.
     */
    private void saveFeedback(final String feedback, final String productName) {
        String apiKey = Utils.getApiKey(getActivity());
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        Call<ResponseBody> call = service.postNoDistributorFeedback(apiKey, Utils.getStoreName(getActivity()),
                Utils.getStorePincode(getActivity()), Utils.getPhoneNumber(getActivity()), productName);
        // The dialog opens before the call is queued, and both callbacks dismiss it.
        mProgressDialog = Utils.showProgressDialog(getActivity(), true, false, ProgressDialog.STYLE_SPINNER, "Please Wait");
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                // Reset before the body is checked, so a later retry can post again whatever the
                // body says.
                mFeedbackApiCalled = false;
                if (response.isSuccessful()) {
                    JSONObject jsonObject;
                    try {
                        // Any JSON or read error is only logged, leaving the user with no
                        // snackbar.
                        jsonObject = new JSONObject(response.body().string());
                        String status = jsonObject.getString("status");
                        // Any status other than "ok" ends here silently.
                        if (status.equals("ok")) {
                            String name = Utils.getUserName(getActivity());
                            name = Utils.firstCamelCaseWord(name);
                            Utils.showSnackBar(convertView, name + " you are awesome! Thanks for informing us", Snackbar.LENGTH_LONG);
                            // Total time and interval are both 1500 ms, so onFinish runs once
                            // after about 1.5 seconds, after the snackbar has had time to show.
                            new CountDownTimer(1500, 1500) {

                                public void onTick(long millisUntilFinished) {
                                }

                                public void onFinish() {
                                    String[] params = new String[]{"Feedback", feedback};
                                    AnalyticsHelper.getInstance().sendEvent("NO DISTRIBUTOR FEEDBACK SUBMIT", params);
                                    // For every other source mListener is called, so a listener
                                    // must have been set through setOnLetUsClickListener
                                    // beforehand.
                                    if (!mSource.equals("Dashboard Distributor Listing")) {
                                        mListener.onLetUsKnowClick();
                                    }

                                }
                            }.start();
                        }
                    } catch (JSONException | IOException e) {
                        Log.e(TAG, e.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                mFeedbackApiCalled = false;
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }

            }
        });
    }

    @Override
    public void onTryAgain(int errorType) {
        Log.d(TAG, "RETRY==" + errorType);
        // Network and server errors retry the current page. Any other type sends a no-distributor
        // feedback instead.
        switch (errorType) {
            // mInFlight is set before the retry so a scroll cannot start a second request for the
            // same page meanwhile.
            case NETWORK_ERROR:
            case SERVER_ERROR:
                mInFlight = true;
                downloadDistributors(mCurrentPage, false);
                break;
            default:
                Log.e(TAG, "In ERROR TYPE Send suggestion");
                // Only one feedback post runs at a time; repeated taps while it is pending do
                // nothing.
                if (!mFeedbackApiCalled) {
                    Resources res = getResources();
                    String message = "";
                    // The string resource is formatted with one argument: "of " plus the drug name
                    // when a drug is selected, otherwise "in my area".
                    if (mDrugId != null) {
                        message = String.format(res.getString(R.string.distributor_email_suggestion_message), "of " + mDrugName);
                    } else {
                        message = String.format(res.getString(R.string.distributor_email_suggestion_message), "in my area");
                    }
                    mFeedbackApiCalled = true;
                    // mDrugName is sent as the product name in both cases, including the area
                    // case.
                    saveFeedback(message, mDrugName);
                }


        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        // The progress row is removed and mInFlight cleared before parsing, so a bad page still
        // frees the next scroll load.
        mDistributorsAdapter.removeProgressBarView();
        mInFlight = false;
        try {
            JSONArray data = json.getJSONArray("data");
            List<Distributor> page = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                // Entries that are not JSON objects are skipped without affecting the rest of the
                // page.
                if (data.get(i) instanceof JSONObject) {
                    JSONObject o = (JSONObject) data.get(i);
                    // A missing key throws, which drops this whole page, and mCurrentPage is not
                    // advanced, so the next load asks for the same page.
                    mDistributorId = o.getString("distributor-id");
                    mDistributorName = o.getString("company-name");
                    mContactName = o.getString("contact-name");
                    mPhone = o.getString("phone");
                    String shortAddress = o.getString("short-address");
                    String longAddress = o.getString("long-address");
                    String email = o.getString("email");
                    mIsFav = o.getString("is-fav");
                    // The eighth constructor argument is always passed as an empty string.
                    Distributor d = new Distributor(mDistributorId, mDistributorName,
                            mContactName, mPhone, shortAddress, longAddress, email,
                            "", mIsFav);
                    page.add(d);
                }
            }
            // The page is shown and the counter advances only when the whole page parsed.
            mDistList.addAll(page);
            mCurrentPage++;
        } catch (JSONException je) {
            Log.e(TAG, "JSONException: " + je.getMessage());
        }

        // The check is on the whole accumulated list, not this page. Example: page 0 gave 10 rows
        // and page 1 comes back empty; the size is still 10, so the list is only refreshed and no
        // error page appears.
        if (mDistList.size() == 0) {
            // A search with no results shows NO_RESULTS; every other listing shows NO_DISTRIBUTOR.
            if (mQuery != null) {
                showErrorPage(NO_RESULTS);
            } else {
                showErrorPage(NO_DISTRIBUTOR);
            }
            // The event fires only when a search response was passed in the arguments, with
            // "Product Has Distributor" set to false here.
            if (mStrMpKeySearchResponse != null && !isEventSent) {
                String[] params = new String[]{"Type", mStrMpKeyType, "Search String", mStrMpKeySearchString,
                        "Selected Product", mStrMpKeySelectedProduct, "Selected Product Id", mStrMpKeySelectedProductId,
                        "Selected Product Type", mStrMpKeySelectedProductType, "Company Name", mStrMpKeyCompanyName,
                        "Search Response", mStrMpKeySearchResponse, "Product Has Distributor", "false"
                };
                AnalyticsHelper.getInstance().sendEvent("PRODUCT SEARCH", params);
                isEventSent = true;
            }
        } else {
            // The whole list is rebound, not just the appended rows.
            mDistributorsAdapter.notifyDataSetChanged();
            // Same event as the empty case, but with "Product Has Distributor" set to true.
            if (mStrMpKeySearchResponse != null && !isEventSent) {
                String[] params = new String[]{"Type", mStrMpKeyType, "Search String", mStrMpKeySearchString,
                        "Selected Product", mStrMpKeySelectedProduct, "Selected Product Id", mStrMpKeySelectedProductId,
                        "Selected Product Type", mStrMpKeySelectedProductType, "Company Name", mStrMpKeyCompanyName,
                        "Search Response", mStrMpKeySearchResponse, "Product Has Distributor", "true"
                };
                AnalyticsHelper.getInstance().sendEvent("PRODUCT SEARCH", params);
                isEventSent = true;
            }
        }

    }

    @Override
    public void onError(String error) {
        // mCurrentPage is unchanged, so a retry requests the same page again.
        mDistributorsAdapter.removeProgressBarView();
        mInFlight = false;
    }

    @Override
    public View getRootView() {
        // Returns the inflated layout, which stays null until onCreateView has run.
        return convertView;
    }

    @Override
    public void onItemClick(int position, View view) {
        // Only taps on the phone view are handled; any other view id is ignored.
        switch (view.getId()) {
            case R.id.dist_phone:
                // The runtime permission check only happens when PermissionUtils.isMNCBuildVersion
                // reports true; otherwise the adapter dials straight away.
                if (PermissionUtils.isMNCBuildVersion()) {
                    if (PermissionUtils.hasSelfPermission(getActivity(), CALL_PERMISSIONS)) {
                        Log.d(TAG, "Permission Already Given");
                        mDistributorsAdapter.callDistributor(position);
                    } else {
                        Log.d(TAG, "Permission Asked");
                        requestPermissions(CALL_PERMISSIONS, REQUEST_CALLPERMISSION_CODE);
                        // The result comes back later through onRequestPermissionsResult, which
                        // reads this position.
                        mCallPosition = position;
                    }
                } else {
                    mDistributorsAdapter.callDistributor(position);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Other request codes are ignored, and if any permission is denied nothing is dialled.
        if (requestCode == REQUEST_CALLPERMISSION_CODE) {
            if (PermissionUtils.verifyAllPermissions(grantResults)) {
                mDistributorsAdapter.callDistributor(mCallPosition);
            }
        }

    }

    /**
     * Implemented by the host to react once a no-distributor feedback has been saved.
     */
    public interface OnLetUsKnowClickListener {
        void onLetUsKnowClick();
    }

    /**
     * Must be called before a feedback can succeed from any source other than the dashboard
     * listing.
     */
    public void setOnLetUsClickListener(OnLetUsKnowClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter registered itself on the bus; it goes with this view.
        EventBus.getDefault().unregister(mDistributorsAdapter);
    }
}
