/*
 * Shows Product items in a RecyclerView, where an item whose type is "view-type-progressbar" shows
 * a loading spinner instead of product details. Callers add pages with add, mark loading with
 * addProgressBarView and removeProgressBarView, and set the search text with setQuery, which
 * highlights names and is passed on when a row is tapped. Each row holder sends taps on its main
 * view to the adapter's onItemClick, which opens ProductsDetailActivity with product extras. For
 * dummy products it first posts a search-failure report to the server and then opens the same
 * screen.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Product;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.activities.ProductsDetailActivity;
import com.fensavan.chemistsolution.ui.interfaces.OnItemClickListener;
import com.fensavan.chemistsolution.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.SchemesViewHolder>  implements OnItemClickListener{

    private static final String TAG = "ProductsAdapter";
    private Context mContext;
    private Activity mActivity;
    /**
     * Adapter positions index straight into this list, and the loading row lives here as an
     * ordinary Product.
     */
    private List<Product> mProducts = new ArrayList<>();
    /**
     * An empty query means onItemClick attaches no search extras.
     */
    private String mQuery = "";
    private ViewGroup mRootView;
    private String mSource;

    /**
     * Made with the no-argument constructor, so it posts to the Looper of the thread that built
     * the adapter.
     */
    Handler mHandler;
    int lastPosition = -1;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException
     * here.
     */
    public ProductsAdapter(Context context, ViewGroup v, String from) {
        this.mContext = context;
        this.mActivity = (Activity) context;
        this.mRootView = v;
        mHandler = new Handler();
        this.mSource = from;
    }

    @Override
    public SchemesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_product, parent, false);
        return new SchemesViewHolder(view, this);
    }

    /**
     * Notifies only the new tail: with 10 items, adding 5 makes the size 15 and inserts the range
     * starting at 15 - 5 = 10 with a count of 5. An empty list notifies a range of zero.
     */
    public void add(List<Product> list) {
        mProducts.addAll(list);
        notifyItemRangeInserted(getItemCount() - list.size(), list.size());
    }

    /**
     * Uses a full refresh, because every position is gone.
     */
    public void clearList() {
        mProducts.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(SchemesViewHolder holder, final int position) {

        // getType() is called with equals, so every product, including real ones, needs a non-null
        // type.
        if(mProducts.get(position).getType().equals("view-type-progressbar")) {
            Log.d(TAG, "Showing progressbar");
            holder.mainView.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG, "Hiding progressbar");

            holder.mainView.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.GONE);
            // The name is highlighted against the current mQuery, so a query changed by setQuery
            // shows only on rows bound after that call.
            holder.txtTitle.setText(Utils.getHighlightedString(mContext, mProducts.get(position).getName(), mQuery));
            holder.txtCompanyName.setText(mProducts.get(position).getManufacturer());

            // Dummy products show a blank price instead of the "--" placeholder.
            if (mProducts.get(position).isDummy()) {
                holder.txtMrp.setText("");
            } else {
                // An empty value, the literal text "null" and "0" all show "--".
                if (TextUtils.isEmpty(mProducts.get(position).getMrp()) || mProducts.get(position).getMrp().equals("null") || mProducts.get(position).getMrp().equals("0")) {
                    holder.txtMrp.setText("--");
                } else {
                    // The split is on a literal dot, which must be escaped for the regex, and
                    // keeps the whole-number part. "125.50" gives "Rs.125", and "120" with no dot
                    // gives "Rs.120".
                    String s[] = mProducts.get(position).getMrp().split("\\.");
                    holder.txtMrp.setText("Rs." + s[0]);
                }
            }

            // INVISIBLE keeps the space the text takes, so the row layout does not shift.
            if (TextUtils.isEmpty(mProducts.get(position).getSubsDifference())) {
                holder.txtDifference.setVisibility(View.INVISIBLE);
            } else {
                holder.txtDifference.setVisibility(View.VISIBLE);
                // Exactly "100000" shows "(--)" in place of a percentage.
                if (mProducts.get(position).getSubsDifference().equalsIgnoreCase("100000")) {
                    holder.txtDifference.setText("(--)");
                } else {
                    // "12.5" splits to "12" and shows as "(12%)".
                    String s[] = mProducts.get(position).getSubsDifference().split("\\.");
                    holder.txtDifference.setText("(" + s[0] + "%)");
                }
            }

        }


    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list; otherwise this is the size, including any loading row.
        return (mProducts == null) ? 0 : mProducts.size();
    }

    @Override
    public void onItemClick(int position, View view) {
        Log.d(TAG, "id: " + view.getId());

        // Dummy rows go through searchBrandFailureApiCall, which both reports the search and opens
        // the detail screen.
        if (mProducts.get(position).isDummy()) {
            searchBrandFailureApiCall(mQuery,position);
        } else {
            Intent i = new Intent(mContext, ProductsDetailActivity.class);
            i.putExtra("key-drug-name", mProducts.get(position).getName());
            i.putExtra("key-drug-id", mProducts.get(position).getDrugId());
            i.putExtra("key-drug-brand-name",mProducts.get(position).getBrandName());
            i.putExtra("key-drug-mrp", mProducts.get(position).getMrp());
            i.putExtra("key-drug-type", mProducts.get(position).getProductType());
            i.putExtra("key-is-substitute",mProducts.get(position).isSubstitute());
            i.putExtra("key-company",mProducts.get(position).getManufacturer());
            i.putExtra("Source", mSource);

            // Search extras, including the dummy flag, are added only when a query is set.
            if (!TextUtils.isEmpty(mQuery)) {
                i.putExtra("key-drug-dummy", mProducts.get(position).isDummy());

                i.putExtra("Type", "Search Result");
                i.putExtra("Search String", mQuery);
                i.putExtra("Selected Product", mProducts.get(position).getName());
                i.putExtra("Selected Product Id", mProducts.get(position).getDrugId());
                i.putExtra("Selected Product Type", mProducts.get(position).getProductType());
                i.putExtra("Company Name", mProducts.get(position).getManufacturer());
                i.putExtra("Search Response", "Search Success");
            }
            mContext.startActivity(i);
            // overridePendingTransition takes effect only when called right after startActivity.
            mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * An inner class, not static, so the constructor can read the adapter's mContext.
     */
    public class SchemesViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        OnItemClickListener mListener;
        @Bind(R.id.txtTitle) TextView txtTitle;
        @Bind(R.id.txtCompanyName) TextView txtCompanyName;
        @Bind(R.id.txtMrp) TextView txtMrp;
        @Bind(R.id.txtDifference) TextView txtDifference;
        @Bind(R.id.main_view) RelativeLayout mainView;
        @Bind(R.id.progressbar)
        ProgressBar progressBar;

        /**
         * ButterKnife.bind must run before the fields are used below. Only mainView gets the click
         * listener, so a loading row, whose mainView is GONE, cannot be tapped.
         */
        public SchemesViewHolder(View itemView, OnItemClickListener listener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.mListener = listener;
            mainView.setOnClickListener(this);
            Utils.setCustomFontsForTextView(mContext, txtTitle, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, txtCompanyName, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, txtMrp, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, txtDifference, "fonts/Avenir-Roman.ttf");
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the item's current index, which stays correct after
            // insertions that happen after this holder was bound.
            mListener.onItemClick(getAdapterPosition(), view);
        }
    }

    /**
     * Sends the query with " (Brand)" appended, for example "crocin" becomes "crocin (Brand)",
     * along with the store details. enqueue returns right away, so the detail screen opens without
     * waiting for the server, whatever the outcome. Extras use mQuery, not the query argument.
     */
    public void searchBrandFailureApiCall(String query, final int position) {
        String reqApiKey = Utils.getApiKey(mContext);
        final String phNum = Utils.getPhoneNumber(mContext);
        String reqStoreName = Utils.getStoreName(mContext);
        String reqStorePincode = Utils.getStorePincode(mContext);

        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        Call<ResponseBody> responseBodyCall = service.postSearchFailure(reqApiKey, reqStoreName, reqStorePincode, phNum, query + " (Brand)");

        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body once. The "status" value is read and then
                        // not used, and parse or read errors are only logged.
                        String res = response.body().string();

                        JSONObject resObject = new JSONObject(res);
                        resObject.getString("status");
                    } catch (JSONException | IOException e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
        // Unlike onItemClick, this always adds the dummy flag and search extras and leaves out
        // key-is-substitute and key-company.
        Intent i = new Intent(mContext, ProductsDetailActivity.class);
        i.putExtra("key-drug-name", mProducts.get(position).getName());
        i.putExtra("key-drug-id", mProducts.get(position).getDrugId());
        i.putExtra("key-drug-brand-name",mProducts.get(position).getBrandName());
        i.putExtra("key-drug-mrp", mProducts.get(position).getMrp());
        i.putExtra("key-drug-dummy", mProducts.get(position).isDummy());
        i.putExtra("key-drug-type", mProducts.get(position).getProductType());
        i.putExtra("Source",mSource);

        i.putExtra("Type", "Search Result");
        i.putExtra("Search String", mQuery);
        i.putExtra("Selected Product", mProducts.get(position).getName());
        i.putExtra("Selected Product Id", mProducts.get(position).getDrugId());
        i.putExtra("Selected Product Type", mProducts.get(position).getProductType());
        i.putExtra("Company Name", mProducts.get(position).getManufacturer());
        i.putExtra("Search Response", "Search Success");

        mContext.startActivity(i);
        mActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Does not rebind rows; the new query shows up as rows are bound again.
     */
    public void setQuery(String query) {
        this.mQuery = query;
    }


    /**
     * Appends the loading row. It must stay the last item, because removeProgressBarView looks for
     * it at the tail.
     */
    public void addProgressBarView() {
        // The product is created now but added later on the handler's thread, so a
        // removeProgressBarView call made right after this one will not find it yet.
        final Product product = new Product();
        product.setType("view-type-progressbar");

        // added and notified together, at the index it takes
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProducts.add(product);
                notifyItemInserted(mProducts.size() - 1);
            }
        });
    }

    /**
     * Removes the last item only while it is the loading row; a retry that added none keeps its
     * products.
     */
    public void removeProgressBarView() {
        // Checking the size first keeps get(size - 1) from running on an empty list.
        if (mProducts.size() > 0
                && mProducts.get(mProducts.size() - 1).getType().equals("view-type-progressbar")) {
            mProducts.remove(mProducts.size() - 1);
            // After the removal the size equals the removed index: with 11 items, index 10 is
            // removed, the size becomes 10, and position 10 is notified.
            notifyItemRemoved(mProducts.size());
        }
    }
}
