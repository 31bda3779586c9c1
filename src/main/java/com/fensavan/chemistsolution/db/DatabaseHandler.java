/*
 * Stores notifications in one SQLite table on the device through SQLiteOpenHelper, which opens or
 * creates the database file on the first call to getReadableDatabase or getWritableDatabase and
 * runs onCreate or onUpgrade as needed. Rows are added from caller-built ContentValues. They are
 * read back either one at a time as a Notification or all at once as a raw Cursor, and are
 * updated, deleted or counted by id. Each data method gets its own database handle from the helper
 * instead of keeping one in a field.
 */
package com.fensavan.chemistsolution.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fensavan.chemistsolution.model.Notification;

public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "notificationsManager";

    // Notifications table name
    private static final String TABLE_NOTIFICATIONS = "notification";

    // Notifications Table Columns names
    private static final String KEY_ID = "id";
    /**
     * These column names are used both in the CREATE statement and in the queries below, and the
     * ContentValues passed to addNotification must use the same strings as keys.
     */
    private static final String KEY_TITLE = "notificationtitle";
    private static final String KEY_MESSAGE = "notificationmessage";
    private static final String KEY_IMAGE_URL = "notificationimageurl";
    private static final String KEY_DEEPLINK_URL = "notificationdeeplinkurl";
    private static final String KEY_CREATED_AT = "notificationcreatedat";

    public DatabaseHandler(Context context) {
        // A null cursor factory selects the default cursor. Raising DATABASE_VERSION makes the
        // helper call onUpgrade on existing databases, which drops the table and recreates it
        // empty, so every stored notification is lost.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column is INTEGER PRIMARY KEY, so SQLite treats it as the rowid: an insert that
        // leaves out id is given the next free integer automatically.
        String CREATE_NOTIFICATIONS_TABLE = "CREATE TABLE " + TABLE_NOTIFICATIONS + "("
                + KEY_ID + " INTEGER PRIMARY KEY," + KEY_TITLE + " TEXT,"
                + KEY_MESSAGE + " TEXT," + KEY_IMAGE_URL + " TEXT," + KEY_DEEPLINK_URL
                + " TEXT," + KEY_CREATED_AT + " TEXT" + ")";
        db.execSQL(CREATE_NOTIFICATIONS_TABLE);
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATIONS);
        // Create tables again
        onCreate(db);
    }

    // insert new notification row
    public void addNotification(ContentValues contentValues) {
        // If a key in contentValues matches no column, SQLiteDatabase.insert reports the failure
        // by returning -1 instead of throwing, and that value is not passed back here.
        SQLiteDatabase db = this.getWritableDatabase();

        // Inserting Row
        db.insert(TABLE_NOTIFICATIONS, null, contentValues);
        //2nd argument is String containing nullColumnHack

    }

    // Getting single Notification
    Notification getNotification(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The id is bound as an argument, so id 7 becomes WHERE id=? with "7". Because id is the
        // primary key, at most one row can match.
        Cursor cursor = db.query(TABLE_NOTIFICATIONS, new String[]{KEY_ID,
                        KEY_TITLE, KEY_MESSAGE, KEY_IMAGE_URL, KEY_DEEPLINK_URL
                        , KEY_CREATED_AT}, KEY_ID + "=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        // Column indexes follow the projection order above: 0 id, 1 title, 2 message, 3 image url,
        // 4 deeplink url, 5 created-at. A row with the requested id must exist, because reading
        // from a cursor that has no current row throws.
        Notification notification = new Notification(Integer.parseInt(cursor.getString(0)),
                cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getString(5));
        cursor.close();
        return notification;
    }

    // Getting All Notifications
    public Cursor getAllNotifications() {
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;

        SQLiteDatabase db = this.getWritableDatabase();
        // The caller owns the returned cursor and must close it after reading the rows.
        Cursor cursor = db.rawQuery(selectQuery, null);

        // return cursor
        return cursor;
    }

    // Updating single notification
    public int updateNotification(Notification notification) {
        SQLiteDatabase db = this.getWritableDatabase();

        // Every column except id is overwritten from the notification, so a getter that returns
        // null sets that column to NULL. The result is the number of rows changed: 1 if the id
        // exists, 0 if not.
        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, notification.getNotificationTitle());
        values.put(KEY_MESSAGE, notification.getNotificationMessage());
        values.put(KEY_IMAGE_URL, notification.getNotificationImageUrl());
        values.put(KEY_DEEPLINK_URL, notification.getNotificationDeepLinkUrl());
        values.put(KEY_CREATED_AT, notification.getNotificationCreatedAt());

        // updating row
        return db.update(TABLE_NOTIFICATIONS, values, KEY_ID + " = ?",
                new String[]{String.valueOf(notification.getNotificationId())});
    }

    // Deleting single notification
    public void deleteNotification(Notification notifications) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only the notification's id is used to find the row and its other fields are ignored; if
        // no row has that id, nothing is deleted.
        db.delete(TABLE_NOTIFICATIONS, KEY_ID + " = ?",
                new String[]{String.valueOf(notifications.getNotificationId())});
        db.close();
    }


    // Getting notifications Count
    public int getNotificationsCount() {
        // The count is the size of a cursor over every row, so an empty table gives 0.
        String countQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        // return count
        return count;
    }

}
