/*
 * Lists Notification records in a RecyclerView and opens a record's deep link when its tap-to-view
 * button is pressed. The adapter is its own OnItemClickListener. Each holder receives it at
 * creation and forwards button clicks with the row position, and onItemClick starts an ACTION_VIEW
 * intent for that row's URL. onBindViewHolder writes the title, message and formatted date, and
 * enables the button only for records with a non-empty link. Disabled buttons deliver no clicks,
 * so only linked rows reach onItemClick.
 */
package com.fensavan.chemistsolution.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.model.Notification;
import com.fensavan.chemistsolution.ui.interfaces.OnItemClickListener;
import com.fensavan.chemistsolution.utils.Utils;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>
        implements OnItemClickListener

{

    private static final String TAG = "NotificationAdapter";
    private List<Notification> mNotificationsList;
    private Context mContext;
    int lastPosition = -1;

    public NotificationAdapter(Context context, List<Notification> notificationsList) {
        mNotificationsList = notificationsList;
        mContext = context;
    }


    /**
     * Launches through mContext. Any failure is caught and only logged, such as no app handling
     * the URL, or a position of NO_POSITION (-1) that makes get throw.
     */
    @Override
    public void onItemClick(int position, View v) {
        Log.d(TAG, "id: " + v.getId());

        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mNotificationsList.get(position).getNotificationDeepLinkUrl()));
            mContext.startActivity(i);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }


    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_notification, parent, false);
        // Passes this adapter as the click listener, so every holder reports to onItemClick.
        return new NotificationViewHolder(view, this);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder viewHolder, int position) {
        Notification notification = mNotificationsList.get(position);
        viewHolder.notificationTitle.setText(notification.getNotificationTitle());

        viewHolder.notificationMessage.setText(notification.getNotificationMessage());
        viewHolder.notificationDate.setText(Utils.getNotificationFormattedDate(notification.getNotificationCreatedAt()));
        System.out.println("deeplink" + notification.getNotificationDeepLinkUrl());
        // TextUtils.isEmpty treats both null and "" as no link.
        if (!TextUtils.isEmpty(notification.getNotificationDeepLinkUrl())) {
            // Each branch sets color, clickable and enabled together because holders are recycled.
            // Without that, a row reused from a linked record would keep an active button.
            viewHolder.notificationTapToView.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
            viewHolder.notificationTapToView.setClickable(true);
            viewHolder.notificationTapToView.setEnabled(true);
        } else {
            viewHolder.notificationTapToView.setTextColor(mContext.getResources().getColor(R.color.notification_light_color));
            viewHolder.notificationTapToView.setClickable(false);
            viewHolder.notificationTapToView.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        return mNotificationsList.size();
    }


    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @Bind(R.id.notification_title)
        TextView notificationTitle;

        @Bind(R.id.notification_message)
        TextView notificationMessage;

        @Bind(R.id.notification_tap_to_view)
        Button notificationTapToView;

        @Bind(R.id.notification_date)
        TextView notificationDate;


        /**
         * Set from the constructor argument, which onCreateViewHolder passes as the adapter
         * itself.
         */
        OnItemClickListener mListener;

        public NotificationViewHolder(View view, OnItemClickListener listener) {
            super(view);
            ButterKnife.bind(this, view);
            mListener = listener;
            // Only the button gets a listener here; no click handler is set on the rest of the
            // row.
            notificationTapToView.setOnClickListener(this);
            Utils.setCustomFontsForTextView(mContext, notificationTitle, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, notificationMessage, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForTextView(mContext, notificationDate, "fonts/Avenir-Roman.ttf");
            Utils.setCustomFontsForButton(mContext, notificationTapToView, "fonts/Avenir-Medium.ttf");
            // onBindViewHolder never changes visibility; a row without a link shows it disabled.
            notificationTapToView.setVisibility(View.VISIBLE);
        }


        @Override
        public void onClick(View v) {
            // Forwards the row's current adapter position, which can differ from the position it
            // was bound at.
            mListener.onItemClick(getAdapterPosition(), v);
        }

    }


}
