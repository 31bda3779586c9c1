/*
 * Shows the distributors from the user's call log, fetched from the server page by page through
 * BaseActivity.enqueue. onCreate sets up the toolbar and list and requests page 0 with the
 * full-screen spinner. After that, the scroll listener's onLoadMore asks for the next page with an
 * inline progress row, and mInFlight stops a second request from starting until onSuccess or
 * onError clears it. Each fully parsed page is appended to mDistList and advances mCurrentPage.
 * Tapping a phone entry has the adapter call that distributor, asking for the outgoing-call
 * permission first where runtime permissions apply.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Distributor;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.adapters.DistributorsAdapter;
import com.fensavan.chemistsolution.ui.interfaces.OnItemClickListener;
import com.fensavan.chemistsolution.ui.interfaces.ServerCallback;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.PermissionUtils;
import com.fensavan.chemistsolution.utils.RecyclerOnScrollListener;
import com.fensavan.chemistsolution.utils.Utils;
import com.fensavan.chemistsolution.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class CallLogActivity extends BaseActivity
        implements ServerCallback, OnItemClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    @Bind(R.id.calllogRecyclerView)
    RecyclerView calllogRecyclerView;
    @Bind(R.id.top_bar)
    Toolbar mToolbar;

    private static final String TAG = "CallLogActivity";
    private static String[] CALL_PERMISSIONS = {Manifest.permission.PROCESS_OUTGOING_CALLS};
    /**
     * Request code matched in onRequestPermissionsResult to resume a pending call.
     */
    private static final int REQUEST_CALLPERMISSION_CODE = 110;
    DistributorsAdapter mCalllogAdapter;
    /**
     * Grows by one page per successful response; its size decides whether the blank call-log page
     * is shown.
     */
    List<Distributor> mDistList = new ArrayList<>();
    /**
     * Zero-based index of the next page to request; it advances only when a page parses fully, so
     * a retry asks for the same page.
     */
    private int mCurrentPage = 0;
    /**
     * True from a scroll-triggered request until onSuccess or onError clears it.
     */
    private boolean mInFlight;
    /**
     * These fields hold the values of the most recently parsed entry and are overwritten for each
     * entry in onSuccess.
     */
    private String mDistributorId;
    private String mDistributorName;
    private String mContactName;
    private String mPhone;
    private String mTimeStamp;
    private String mIsFav;
    /**
     * List position kept while the permission prompt is up, then used once the result arrives.
     */
    int mCallPosition;
    String mSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_call_log);
        ButterKnife.bind(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Call Log");
        View contentView = findViewById(android.R.id.content);
        // The screen's root layout, handed to the adapter.
        ViewGroup container = (ViewGroup) ((ViewGroup) contentView).getChildAt(0);
        Utils.changeToolbarTitleFont(this, mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        calllogRecyclerView.setHasFixedSize(true);
        mCalllogAdapter = new DistributorsAdapter(this, container,
                                                  mDistList,
                                                  true, "Calllog Distributor Listing",
                                                  "", "", "","");
        RecyclerView.LayoutManager mLayoutManager =
                new LinearLayoutManager(getApplicationContext());
        calllogRecyclerView.setLayoutManager(mLayoutManager);
        calllogRecyclerView
                .addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        calllogRecyclerView.setItemAnimator(new DefaultItemAnimator());
        calllogRecyclerView.setAdapter(mCalllogAdapter);
        mCalllogAdapter.setOnItemClickListener(this);

        calllogRecyclerView.addOnScrollListener(
                new RecyclerOnScrollListener((LinearLayoutManager) mLayoutManager) {
                    @Override
                    public void onLoadMore(int currentPage, int totalItemsCount) {
                        Log.d(TAG, "onLoadMore: " + mInFlight);
                        if (!mInFlight) {
                            mCalllogAdapter.addProgressBarView();
                            downloadData(mCurrentPage, false);
                            // Set after the request is queued; callbacks arrive later on the main
                            // thread, so the flag is already true before either one can clear it.
                            mInFlight = true;
                        }
                    }
                });
        String source = getIntent().getStringExtra("Source");
        String[] param = {"Source", source};
        AnalyticsHelper.getInstance().sendEvent("CALL LOG VIEW", param);
        downloadData(mCurrentPage, true);
    }

    /**
     * Sends the page number with the stored API key, phone number, pincode and store name; the
     * reply comes back through BaseActivity.onResponse to onSuccess, or through onFailure to
     * onError.
     */
    public void downloadData(int page, boolean showProgress) {
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        String apiKey = Utils.getApiKey(this);
        Call<ResponseBody> call = service
                .getCallLog(apiKey, Utils.getPhoneNumber(this),
                            Utils.getStorePincode(this),
                            Utils.getStoreName(this), page, "CallLogActivity");
        enqueue(call, showProgress);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Applied after finish so the screen slides out to the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onTryAgain(int type) {
        // Only network and server errors retry, with no spinner and for the same mCurrentPage;
        // other types, such as NO_CALL_LOG, do nothing.
        if ((type == NETWORK_ERROR) || (type == SERVER_ERROR)) {
            downloadData(mCurrentPage, false);
        }
    }

    @Override
    public void onSuccess(JSONObject json) {
        // The inline progress row and the in-flight flag are cleared first, whether or not parsing
        // succeeds.
        mCalllogAdapter.removeProgressBarView();
        mInFlight = false;
        try {
            JSONArray data = json.getJSONArray("data");
            List<Distributor> page = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {

                // Entries that are not objects are skipped. A missing key throws and drops the
                // whole page, leaving mCurrentPage unchanged, so the same page is requested again.
                if (data.get(i) instanceof JSONObject) {
                    JSONObject o = (JSONObject) data.get(i);
                    mDistributorId = o.getString("distributor-id");
                    mDistributorName = o.getString("company-name");
                    mContactName = o.getString("contact-name");
                    mPhone = o.getString("phone");
                    String shortAddress = o.getString("short-address");
                    String longAddress = o.getString("long-address");
                    String email = o.getString("email");
                    mTimeStamp = o.getString("timestamp");
                    mIsFav = o.getString("is-fav");

                    Distributor d = new Distributor(mDistributorId, mDistributorName, mContactName,
                                                    mPhone, shortAddress, longAddress, email,
                                                    mTimeStamp, mIsFav);
                    page.add(d);
                }
            }
            // The page is shown and advances only after the whole array has parsed.
            mDistList.addAll(page);
            mCurrentPage++;
        } catch (JSONException je) {
            Log.e(TAG, "JSONException: " + je.getMessage());
        }
        // Example: if page 0 holds three entries, the list has three items, mCurrentPage becomes 1
        // and the next scroll asks for page 1. If the list is still empty after the first page,
        // the blank call-log screen is shown instead.
        if (mDistList.size() == 0) {
            showErrorPage(NO_CALL_LOG);
        } else {
            mCalllogAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String errorMessage) {
        mCalllogAdapter.removeProgressBarView();
        mInFlight = false;
    }

    @Override
    public void onItemClick(int position, View view) {
        switch (view.getId()) {
            case R.id.dist_phone:
                // Runtime permission is checked only when PermissionUtils.isMNCBuildVersion() is
                // true; otherwise the call is placed directly.
                if (PermissionUtils.isMNCBuildVersion()) {
                    if (PermissionUtils.hasSelfPermission(CallLogActivity.this, CALL_PERMISSIONS)) {
                        Log.d(TAG, "Permission Already Given");
                        mCalllogAdapter.callDistributor(position);
                    } else {
                        Log.d(TAG, "Permission Asked");
                        requestPermissions(CALL_PERMISSIONS,
                                           REQUEST_CALLPERMISSION_CODE);
                        // The position is kept so onRequestPermissionsResult can place the call
                        // after the prompt.
                        mCallPosition = position;
                    }
                } else {
                    mCalllogAdapter.callDistributor(position);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CALLPERMISSION_CODE: {
                // If any permission is refused, nothing happens and the tap is dropped.
                if (PermissionUtils.verifyAllPermissions(grantResults)) {
                    mCalllogAdapter.callDistributor(mCallPosition);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The adapter registered itself on the bus; it goes with this screen.
        EventBus.getDefault().unregister(mCalllogAdapter);
        super.onDestroy();
    }
}
