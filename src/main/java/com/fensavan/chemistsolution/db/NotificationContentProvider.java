package com.fensavan.chemistsolution.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves the stored notifications from DatabaseHandler: MixPanelReceiver inserts rows and
 * NotificationActivity's CursorLoader reads them back, in DatabaseHandler's column order.
 */
public class NotificationContentProvider extends ContentProvider {

    public static final String AUTHORITY = "com.fensavan.chemistsolution.notifications";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/notifications");

    private DatabaseHandler mDatabaseHandler;

    @Override
    public boolean onCreate() {
        mDatabaseHandler = new DatabaseHandler(getContext());
        return true;
    }

    /**
     * Every row, whatever the projection, selection or order asked for; the cursor is watched so
     * that a loader reloads when a notification is added.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mDatabaseHandler.getAllNotifications();
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mDatabaseHandler.addNotification(values);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return uri;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
