/*
 * Shows a list of Distributor entries in a RecyclerView, where a trailing entry whose type is
 * "view-type-progressbar" stands in for a loading row. The owner appends entries with add and
 * brackets loading with addProgressBarView and removeProgressBarView. onBindViewHolder shows
 * either the progress bar or the content for each entry. Row clicks go to the OnItemClickListener,
 * and callDistributor opens the dialer and stores a JSON call record through Utils. A main-thread
 * EventBus subscription flips an entry's favorite flag when a type 0 event arrives.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Distributor;
import com.fensavan.chemistsolution.ui.interfaces.OnItemClickListener;
import com.fensavan.chemistsolution.utils.MessageEvent;
import com.fensavan.chemistsolution.utils.Utils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class DistributorsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "DistributorsAdapter";
    Handler mHandler;
    private List<Distributor> mList;
    private Context mCtx;
    /**
     * Returned for every position. The placeholder shares this view type and is told apart by its
     * type string in onBindViewHolder.
     */
    private static final int TYPE_ITEM = 2;
    /**
     * Each holder reads this once, when it is created; see DistributorViewHolder.mListener.
     */
    OnItemClickListener listener;

    private boolean mShowTimeStamp;
    private String mQuery = "";
    private ViewGroup mRootView;
    Activity mActivity;
    String mSource;
    String mCompanyName;
    String mProductName;
    String mProductId;
    String mProductType;
    int mCallPosition;

    public DistributorsAdapter(Context ctx,
                               ViewGroup rootView,
                               List<Distributor> list,
                               boolean showTimeStamp,
                               String source,
                               String companyName,
                               String productName,
                               String productId,
                               String productType) {
        this.mCtx = ctx;
        this.mList = list;
        // The no-arg Handler binds to the current thread's looper and throws if that thread has
        // none.
        this.mHandler = new Handler();
        this.mShowTimeStamp = showTimeStamp;
        this.mSource = source;
        this.mCompanyName = companyName;
        this.mProductName = productName;
        this.mProductId = productId;
        this.mProductType = productType;
        this.mRootView = rootView;
        // Registers this adapter with the default EventBus so onEventMainThread receives
        // MessageEvent posts.
        EventBus.getDefault().register(DistributorsAdapter.this);
        // ctx must be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity) mCtx;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_distributor, parent, false);
        return new DistributorViewHolder(view);
    }

    private Distributor getItem(int position) {
        return mList.get(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Log.d(TAG, "size: " + mList.size());
        Distributor currentItem = getItem(position);
        final DistributorViewHolder genericViewHolder = (DistributorViewHolder) holder;

        // Every entry must have a non-null type, since equals is called on it. Any type string
        // other than the placeholder's takes the content branch.
        if (mList.get(position).getType().equals("view-type-progressbar")) {
            Log.d(TAG, "Showing progressbar");
            // Both visibilities are set in each branch because a holder can be recycled between
            // placeholder and content rows.
            genericViewHolder.mainView.setVisibility(View.GONE);
            genericViewHolder.progressBar.setVisibility(View.VISIBLE);
        } else {
                Log.d(TAG, "Hiding progressbar");
                genericViewHolder.mainView.setVisibility(View.VISIBLE);
                genericViewHolder.progressBar.setVisibility(View.GONE);
                genericViewHolder.companyName.setText(currentItem.getCompanyName());
                // With mShowTimeStamp the address line shows the entry's time stamp instead. The
                // holder leaves shortAddress visible only in that mode.
                if (mShowTimeStamp) {
                    genericViewHolder.shortAddress.setText(currentItem.getTimeStamp());
                } else {
                    genericViewHolder.shortAddress.setText(currentItem.getShortAddress());
                }
        }
    }

    public void add(List<Distributor> list) {
        mList.addAll(list);
        // The start index is the new size minus the added count: with 10 rows and 5 added, the
        // size becomes 15 and rows 10 to 14 are announced. If a placeholder is still last, the new
        // rows land after it and removeProgressBarView no longer finds it.
        notifyItemRangeInserted(getItemCount() - list.size(), list.size());
    }

    public void clearList() {
        mList.clear();
        notifyDataSetChanged();
    }

    public void setList(List<Distributor> l) {
        // Swaps the backing list without notifying, so the caller must notify the adapter
        // afterwards.
        mList = l;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public void setOnItemClickListener(OnItemClickListener mItemClickListener) {
        this.listener = mItemClickListener;
    }

    public class DistributorViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        @Bind(R.id.dist_phone)
        ImageView distPhone;

        @Bind(R.id.company_name)
        TextView companyName;

        @Bind(R.id.short_address)
        TextView shortAddress;

        @Bind(R.id.rl_dist_list)
        RelativeLayout mainView;

        @Bind(R.id.favorite_dist)
        ImageView fav;

        @Bind(R.id.progressbar)
        ProgressBar progressBar;

        /**
         * Copied from the adapter's listener when the holder is built, so setOnItemClickListener
         * must run before rows are created. A holder built earlier keeps the old value.
         */
        OnItemClickListener mListener = listener;

        public DistributorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The phone icon, the row body and the favorite icon share one handler; the listener
            // tells them apart by the view it receives.
            distPhone.setOnClickListener(this);
            mainView.setOnClickListener(this);
            fav.setOnClickListener(this);
            Utils.setCustomFontsForTextView(mCtx, companyName, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mCtx, shortAddress, "fonts/Avenir-Roman.ttf");
            if (mShowTimeStamp) {
                shortAddress.setVisibility(View.VISIBLE);
                fav.setVisibility(View.INVISIBLE);
            } else {
                shortAddress.setVisibility(View.GONE);
                fav.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns NO_POSITION (-1) while the row is pending an update, and
            // that value goes to the listener unchanged.
            mListener.onItemClick(getAdapterPosition(), view);
        }
    }

    /**
     * Appends a placeholder row at the end. The add and its notify are deferred together to a later
     * message on the looper of the thread that built the adapter.
     */
    public void addProgressBarView() {
        final Distributor distributor = new Distributor();
        distributor.setType("view-type-progressbar");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mList.add(distributor);
                // Computed inside the runnable, so the index matches the list at the moment of the
                // add.
                notifyItemInserted(mList.size() - 1);
            }
        });
    }

    /**
     * Removes the last row while it is the placeholder, and does nothing otherwise. After removal
     * the size equals the old last index: with 6 rows, index 5 is removed and 5 is notified.
     */
    public void removeProgressBarView() {
        // Because addProgressBarView defers its add, a call made before that post runs finds no
        // placeholder and removes nothing.
        if (mList.size() > 0 && mList.get(mList.size() - 1).getType().equals("view-type-progressbar")) {
            mList.remove(mList.size() - 1);
            notifyItemRemoved(mList.size());
        }
    }

    public void callDistributor(int position) {
        // position must index the current list. The phone is saved through Utils before the dialer
        // opens.
        String phone = mList.get(position).getPhone();
        Utils.setDistributorPhone(mCtx, phone);
        Utils.openDialer(mCtx, phone);
        updateCallLog(position);
        mCallPosition = position;
    }

    private void updateCallLog(int position) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("Distributor Id", mList.get(position).getDistributorId());
            obj.put("Distributor Name", mList.get(position).getCompanyName());
            obj.put("Distributor Phone", mList.get(position).getPhone());
            // mSource is put as is, and JSONObject.put with a null value removes the mapping, so a
            // null source leaves this key out.
            obj.put("Source", mSource);
            // The empty-string concatenation turns each of these values into text, so a null
            // product field is stored as "null".
            obj.put("Is Favorite", "" + mList.get(position).isFav());
            obj.put("Company Name", "" + mCompanyName);
            obj.put("Drug Name", "" + mProductName);
            obj.put("Drug ID", "" + mProductId);
            obj.put("Drug Type", "" + mProductType);
            obj.put("key-call-time", Utils.getCurrentTime());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.setCallLogJson(mCtx, obj.toString());
    }

    /**
     * MAIN mode delivers the event on the UI thread, so the list and views can be changed directly
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageEvent event) {
        // Only type 0 is handled; events of any other type are ignored.
        switch (event.type) {
            // updating the favorite state failed
            case 0:
                // For this case event.data must be an Integer index into the current list.
                Integer position = (Integer) event.data;
                Log.d(TAG, "Handling favorite error status for: " + position);
                // Flips the entry's fav flag, shows the error with the flipped value, then redraws
                // every row.
                mList.get(position).toggleFav();
                Utils.showFavoritesError(mRootView,
                        mList.get(position).getCompanyName(),
                        mList.get(position).isFav());
                notifyDataSetChanged();
                break;
        }
    }
}
