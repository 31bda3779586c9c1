/*
 * Turns an incoming push bundle into a stored inbox row and a visible system notification.
 * handleNotificationIntent is the entry point: it builds a drawable lookup for the resource
 * package and calls buildNotification. buildNotification calls readInboundIntent, which rejects
 * bundles without a message, resolves icon and title fallbacks, inserts a row through
 * NotificationContentProvider and prepares the NotificationActivity intent. buildNotification then
 * wraps that intent in a PendingIntent and picks a builder by API level. The result is posted
 * under one fixed id, so each new push replaces the previous one on screen.
 */
package com.fensavan.chemistsolution.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.db.NotificationContentProvider;
import com.fensavan.chemistsolution.ui.activities.NotificationActivity;
import com.fensavan.chemistsolution.utils.Utils;
import com.mixpanel.android.mpmetrics.MPConfig;
import com.mixpanel.android.mpmetrics.ResourceIds;
import com.mixpanel.android.mpmetrics.ResourceReader;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class MixPanelReceiver {
    private static String TAG = "MixPanelReceiver";

    /**
     * Keys of the ContentValues inserted through NotificationContentProvider, so they name the
     * columns the stored row is written to.
     */
    private static final String KEY_ID = "id";
    private static final String KEY_TITLE = "notificationtitle";
    private static final String KEY_MESSAGE = "notificationmessage";
    private static final String KEY_IMAGE_URL = "notificationimageurl";
    private static final String KEY_DEEPLINK_URL = "notificationdeeplinkurl";
    private static final String KEY_CREATED_AT = "notificationcreatedat";


    /**
     * Every notification tap opens NotificationActivity; the push data reaches it only through the
     * extras added in readInboundIntent.
     */
    Intent getDefaultIntent(Context context) {
        return new Intent(context, NotificationActivity.class);
    }

    /**
     * Returns null when the bundle has no mp_message, before anything is written, so
     * buildNotification then shows nothing. Otherwise the row is inserted before the intent is
     * built, so the message is stored even if the notification is not posted afterwards.
     */
    NotificationData readInboundIntent(Context context, Bundle inboundBundle, ResourceIds drawableIds) {
        PackageManager packageManager = context.getPackageManager();
        Log.d(TAG, "testing ===" + inboundBundle.toString());
        String message = inboundBundle.getString("mp_message");
        final String notificationIcon = inboundBundle.getString("mp_icnm");
        final String uri = inboundBundle.getString("mp_cta");
        String notificationTitle = inboundBundle.getString("mp_title");
        String notificationImageUrl = inboundBundle.getString("reap_image_url");
        // Taken once at receipt; the same value goes into the stored row and into the intent
        // extra.
        String notificationCreatedAt = Utils.getCurrentTime();
        if (message == null) {
            return null;
        }

        // -1 marks that no icon is chosen yet. mp_icnm is used only if the drawable lookup knows
        // that name; otherwise the launcher icon is used. If the package info lookup failed, icon
        // stays -1.
        int icon = -1;
        if (notificationIcon != null && drawableIds.knownIdName(notificationIcon)) {
            icon = drawableIds.idFromName(notificationIcon);
        }
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing.
        }
        if (icon == -1 && applicationInfo != null) {
            icon = R.mipmap.ic_launcher;
        }

        // Title falls back in order: mp_title, then the app label from the package manager, then
        // the fixed text below. For example, a bundle with only mp_message gets the app label.
        CharSequence title = notificationTitle;
        if (title == null && applicationInfo != null) {
            title = packageManager.getApplicationLabel(applicationInfo).toString();
        }
        if (title == null) {
            title = "A message for you";
        }

        ContentValues values = new ContentValues();
        values.put(KEY_TITLE, title.toString());
        values.put(KEY_MESSAGE, message);
        values.put(KEY_IMAGE_URL, Utils.replaceNull(notificationImageUrl));
        values.put(KEY_DEEPLINK_URL, Utils.replaceNull(uri));
        values.put(KEY_CREATED_AT, notificationCreatedAt);
        // Inserted on every call that passes the null-message check; image URL and deeplink are
        // passed through Utils.replaceNull before storing.
        context.getContentResolver().insert(NotificationContentProvider.CONTENT_URI, values);
        // The extras carry the same title, message, image URL, deeplink and timestamp as the
        // stored row, and "From" holds a fixed marker value.
        Intent intent = buildNotificationIntent(context, uri);
        intent.putExtra("From", "key-notification-from");
        intent.putExtra("Notification Title", title.toString());
        intent.putExtra("Notification Message", message);
        intent.putExtra("Notification Image Url", Utils.replaceNull(notificationImageUrl));
        intent.putExtra("Notification Deeplink Url", Utils.replaceNull(uri));
        intent.putExtra("Notification Created At", notificationCreatedAt);
        return new NotificationData(icon, title, message, notificationImageUrl, uri, intent);
    }

    /**
     * Returns the NotificationActivity intent whether or not uri is set; the uri reaches the
     * activity only as the deeplink extra added by readInboundIntent.
     */
    private Intent buildNotificationIntent(Context context, String uri) {
        Intent intent;
        if (null != uri) {
            intent = getDefaultIntent(context);
        } else {
            intent = getDefaultIntent(context);
        }
        return intent;
    }

    private Notification buildNotification(Context context, Bundle inboundBundle, ResourceIds drawableIds) {
        NotificationData notificationData = readInboundIntent(context, inboundBundle, drawableIds);

        // Passing null on lets handleNotificationIntent skip notify for bundles without
        // mp_message.
        if (null == notificationData) {
            return null;
        }

        if (MPConfig.DEBUG) {
            Log.d(TAG, "MP GCM notification received: " + notificationData.message);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its extras are replaced by those of the latest push.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                0,
                notificationData.intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification n;

        // API 16 and up gets the expandable big-text or big-picture layout; older versions get the
        // plain Notification.Builder version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            n = makeNotificationSDK16OrHigher(context, pendingIntent, notificationData);
        } else {
            n = makeNotificationSDK11OrHigher(context, pendingIntent, notificationData);
        }
        return n;
    }

    public void handleNotificationIntent(Context context, Bundle bundle) {
        MPConfig config = MPConfig.getInstance(context);
        String resourcePackageName = config.getResourcePackageName();


        // When MPConfig names no resource package, icon names from mp_icnm are looked up in the
        // app's own package.
        if (null == resourcePackageName) {
            resourcePackageName = context.getPackageName();
        }
        final ResourceIds drawableIds = new ConstructableDrawables(resourcePackageName, context);
        Context application = context.getApplicationContext();
        Notification notification = buildNotification(application, bundle, drawableIds);
        if (null != notification) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Fixed id 0: notify replaces any notification this app already posted with id 0, so
            // only the latest push stays visible.
            notificationManager.notify(0, notification);
        }
    }

    /**
     * Plain title-and-text notification using the resolved icon; getNotification is the builder's
     * build call available before API 16.
     */
    @TargetApi(11)
    private Notification makeNotificationSDK11OrHigher(Context context, PendingIntent pendingIntent, NotificationData notificationData) {
        Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setSmallIcon(notificationData.icon)
                .setTicker(notificationData.message)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationData.title)
                .setContentText(notificationData.message)
                .setContentIntent(pendingIntent)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification n = notificationBuilder.getNotification();

        // Auto-cancel removes the notification once the user taps it.
        n.flags |= Notification.FLAG_AUTO_CANCEL;

        return n;
    }

    /**
     * When imageUrl is set, the image is downloaded on the calling thread. On IOException the
     * picture stays null and is still passed to bigPicture. The small icon is a fixed drawable,
     * while the resolved icon is decoded into the large icon bitmap.
     */
    @SuppressLint("NewApi")
    @TargetApi(16)
    private Notification makeNotificationSDK16OrHigher(Context context, PendingIntent pendingIntent, NotificationData notificationData) {
        Bitmap remotePicture = null;
        NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.setSummaryText(notificationData.message);
        if (!TextUtils.isEmpty(notificationData.imageUrl)) {
            try {
                InputStream in = (InputStream) new URL(notificationData.imageUrl).getContent();
                remotePicture = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            notiStyle.bigPicture(remotePicture);
        }

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_silhoute)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), notificationData.icon))
                .setTicker(notificationData.message)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(notificationData.title)
                .setContentText(notificationData.message)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(notificationData.message))
                .setContentIntent(pendingIntent)
                .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        Notification n;
        // setStyle replaces the big-text style set above. A notification with an image URL expands
        // to the picture with the message as summary; one without an image URL expands to the full
        // message text.
        if (!TextUtils.isEmpty(notificationData.imageUrl)) {
            n = notificationBuilder.setStyle(notiStyle).build();
        } else {
            n = notificationBuilder.build();
        }

        n.flags |= Notification.FLAG_AUTO_CANCEL;

        return n;
    }

    /**
     * Lets this class create a ResourceReader.Drawables for a given package. readInboundIntent
     * asks it whether an mp_icnm name exists and, if so, for that name's id.
     */
    static class ConstructableDrawables extends ResourceReader.Drawables {

        protected ConstructableDrawables(String resourcePackageName, Context context) {
            super(resourcePackageName, context);
        }
    }

    /**
     * Immutable carrier from readInboundIntent to the builder methods: the resolved icon and
     * title, the raw message and URLs, and the prepared tap intent.
     */
    static class NotificationData {
        public final int icon;
        public final CharSequence title;
        public final String message;
        public final Intent intent;
        public final String imageUrl;
        public final String deepLinkUrl;

        private NotificationData(int anIcon, CharSequence aTitle, String aMessage, String aImageUrl, String aDeeplinkUrl, Intent anIntent) {
            icon = anIcon;
            title = aTitle;
            message = aMessage;
            intent = anIntent;
            imageUrl = aImageUrl;
            deepLinkUrl = aDeeplinkUrl;
        }
    }
}
