/*
 * Shows the stored notifications as a list and records an analytics event saying how the screen
 * was reached. onCreate sets up the toolbar and the list, then starts loader 0, which calls
 * onCreateLoader for a cursor over every row of the notification provider. onLoadFinished copies
 * each row into the list the adapter was built with, reverses it, and refreshes either the list or
 * the empty page. The back key and the toolbar's home button take the same path, which opens the
 * dashboard when this screen is alone in its task.
 */
package com.fensavan.chemistsolution.ui.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.db.NotificationContentProvider;
import com.fensavan.chemistsolution.model.Notification;
import com.fensavan.chemistsolution.ui.adapters.NotificationAdapter;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationActivity extends BaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = "NotificationActivity";
    @Bind(R.id.notificationRecyclerView)
    RecyclerView notificationRecyclerView;
    NotificationAdapter mNotificationAdapter;
    @Bind(R.id.top_bar)
    Toolbar mToolbar;
    private List<Notification> notificationsArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        ButterKnife.bind(this);
        if (mToolbar != null) {
            setSupportActionBar(mToolbar);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Notification");
        Utils.changeToolbarTitleFont(this, mToolbar);

        // The extras choose the analytics event: a 'From' equal to key-notification-from, ignoring
        // case, sends one with the tapped notification's title and message; no 'From' at all sends
        // a navigation drawer event; any other 'From' sends none.
        Intent i = getIntent();
        String from = i.getStringExtra("From");
        String title = i.getStringExtra("Notification Title");
        String message = i.getStringExtra("Notification Message");

        if (!TextUtils.isEmpty(from)) {
            if (from.equalsIgnoreCase("key-notification-from")) {
                String[] param = {
                        "Notification Title", title,
                        "Notification Message", message,
                        "Source", "Notification",
                        "Notification Type", "Notification Read"
                };
                AnalyticsHelper.getInstance().sendEvent("NOTIFICATION", param);
            }
        } else {
            String[] param = {
                    "Notification Type", "Notification Read",
                    "Source", "Navigation Drawer"
            };
            AnalyticsHelper.getInstance().sendEvent("NOTIFICATION", param);
        }

        // The list handed to the adapter here is the field that onLoadFinished clears and refills
        // in place; the field itself is never replaced.
        notificationRecyclerView.setHasFixedSize(true);
        mNotificationAdapter = new NotificationAdapter(this, notificationsArrayList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(
                getApplicationContext());
        notificationRecyclerView.setLayoutManager(mLayoutManager);
        notificationRecyclerView.setItemAnimator(new DefaultItemAnimator());
        notificationRecyclerView.setAdapter(mNotificationAdapter);

        // This uses loader id 0 with no arguments; the loader manager calls onCreateLoader, then
        // onLoadFinished each time data is delivered.
        getSupportLoaderManager().initLoader(0, null, this);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag;
        switch (item.getItemId()) {
            // The toolbar's up arrow runs onBackPressed, so it also opens the dashboard when this
            // screen is the task root.
            case android.R.id.home:
                onBackPressed();
                flag = true;
                break;
            default:
                flag = super.onOptionsItemSelected(item);
        }
        return flag;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        /**
         * Launch
         *
         * {@link DashboardActivity}
         *
         * if this is the main task.
         */

        if (isTaskRoot()) {
            // Going back from the task root would leave the task empty, so the dashboard is
            // started in its place with Source set to Notification.
            Intent intent = new Intent(NotificationActivity.this, DashboardActivity.class);
            intent.putExtra("Source", "Notification");
            startActivity(intent);
        }
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // A null projection, selection and sort order return every column of every row in the
        // provider's default order; onLoadFinished relies on that column order by position.
        return new CursorLoader(this,
                NotificationContentProvider.CONTENT_URI,
                null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (!notificationsArrayList.isEmpty()) {
            notificationsArrayList.clear();
        }
        // Columns are read by position 0 to 5 as id, title, message, image URL, deep link URL and
        // creation time. The id arrives as text and is parsed, so a non-numeric id throws
        // NumberFormatException. An empty cursor leaves the list empty.
        if (cursor.moveToFirst()) {
            do {
                Notification notification = new Notification();
                notification.setNotificationId(Integer.parseInt(cursor.getString(0)));
                notification.setNotificationTitle(cursor.getString(1));
                notification.setNotificationMessage(cursor.getString(2));
                notification.setNotificationImageUrl(cursor.getString(3));
                notification.setNotificationDeepLinkUrl(cursor.getString(4));
                notification.setNotificationCreatedAt(cursor.getString(5));
                notificationsArrayList.add(notification);
            } while (cursor.moveToNext());
        }
        // Display order is the reverse of cursor order: rows delivered as A, B, C appear as C, B,
        // A.
        Collections.reverse(notificationsArrayList);
        mNotificationAdapter.notifyDataSetChanged();

        // With no rows, the no-notification page replaces the empty list; rows take it away.
        if (mNotificationAdapter.getItemCount() == 0)
            this.showErrorPage(NO_NOTIFICATION);
        else
            this.hideErrorPage();
    }

    /**
     * Nothing needs releasing, because the list holds strings copied out of the cursor, not the
     * cursor itself.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }
}
