/*
 * Checks push handling end to end under Robolectric: messages are fed to MyGcmListenerService as
 * start intents, then read back from the shadow notification manager, the inbox list and the
 * recorded CleverTap events. The inbox is opened either by firing a notification's content intent
 * or directly as from the drawer, and its rows are read newest first. The tray and the analytics
 * helper belong to the application, so notifications are looked up by title and only the last
 * pushed event is read. The registration test resets the analytics singleton by reflection before
 * reading the token it received.
 */
package com.fensavan.chemistsolution.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.clevertap.android.sdk.CleverTapAPI;
import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.Ui;
import com.fensavan.chemistsolution.service.MyGcmListenerService;
import com.fensavan.chemistsolution.service.MyGcmRegistrationService;
import com.fensavan.chemistsolution.ui.activities.DashboardActivity;
import com.fensavan.chemistsolution.ui.activities.NotificationActivity;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;
import com.google.android.gms.iid.InstanceID;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Push messages delivered through the GCM stand-in reach the system tray and the inbox
 * (NotificationActivity over NotificationContentProvider), and the push token reaches analytics.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    /**
     * Matches a two-digit day, a three-letter month, a four-digit year and a 12-hour time with AM
     * or PM; the time varies between runs, so only the shape is checked.
     */
    private static final String DATE = "\\d{2} [A-Z][a-z]{2} \\d{4}, \\d{2}:\\d{2} [AP]M";

    private Application app;
    private NotificationManager tray;

    @Before
    public void setUp() {
        Ui.setUp();
        app = RuntimeEnvironment.getApplication();
        tray = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a message the way the stand-in does: the service started with it as extras. */
    private static void deliver(String message, String title, String cta, String campaign) {
        // The campaign extra is always put, even when null; the last delivery in the first test
        // passes null to show a message needs no campaign id.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyGcmListenerService.class)
                .putExtra("from", "sender").putExtra("mp_campaign_id", campaign);
        // A null argument leaves the extra out entirely, so the service finds the key missing
        // rather than holding null.
        if (message != null) intent.putExtra("mp_message", message);
        if (title != null) intent.putExtra("mp_title", title);
        if (cta != null) intent.putExtra("mp_cta", cta);
        // Creates the service and sends one start command, after which the tests read the tray
        // directly.
        Robolectric.buildService(MyGcmListenerService.class, intent).create().startCommand(0, 1);
    }

    private Notification shown(String title) {
        for (Notification n : shadowOf(tray).getAllNotifications()) {
            // Returns the first posted notification with this content title, or null when none
            // matches.
            if (title.equals(shadowOf(n).getContentTitle().toString())) return n;
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // Works only for rows that are laid out, which is why the tests wait on the child count
        // first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Map<String, Object> lastCleverTapEvent() {
        List<CleverTapAPI.PushedEvent> events =
                AnalyticsHelper.getInstance().getCleverTapApi().getPushedEvents();
        // Throws when no event has been pushed, and the name check fails when the last event is
        // not a notification event.
        CleverTapAPI.PushedEvent last = events.get(events.size() - 1);
        assertEquals("NOTIFICATION", last.name);
        return last.properties;
    }

    @Test
    public void twoMessagesReachTheTrayThenTheInboxNewestFirst() throws Exception {
        deliver("Stock of Pyrex is back", "Restocked", "https://example.com/offer/1", "7");
        Notification first = shown("Restocked");
        assertNotNull(first);
        assertEquals("Stock of Pyrex is back", shadowOf(first).getContentText().toString());
        // no title: the app's label stands in
        deliver("New schemes this week", null, null, "7");
        // With no mp_title the notification's title is the app's label.
        Notification second = shown("Chemist Solution");
        assertNotNull(second);
        assertEquals("New schemes this week", shadowOf(second).getContentText().toString());

        // tapping the notification opens the inbox with the message's extras
        second.contentIntent.send();
        // The pending intent started the inbox through the application, so the started activity is
        // read from the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("key-notification-from", opened.getStringExtra("From"));
        assertEquals("New schemes this week", opened.getStringExtra("Notification Message"));
        // Launching the captured intent records a Notification Read event whose source is
        // Notification.
        Activity inbox = Ui.follow(opened);
        assertEquals("Notification Read", lastCleverTapEvent().get("Notification Type"));
        assertEquals("Notification", lastCleverTapEvent().get("Source"));

        RecyclerView list = inbox.findViewById(R.id.notificationRecyclerView);
        // Rows are bound after the screen opens, so the test waits until both are laid out.
        Ui.waitUntil(() -> list.getChildCount() == 2);
        List<String> newer = Ui.texts(row(list, 0));
        List<String> older = Ui.texts(row(list, 1));
        // Each row's texts come as title, message and time, and the newer message is at position
        // 0.
        assertEquals("Chemist Solution", newer.get(0));
        assertEquals("New schemes this week", newer.get(1));
        assertTrue(newer.get(2), newer.get(2).matches(DATE));
        assertEquals("Restocked", older.get(0));
        assertEquals("Stock of Pyrex is back", older.get(1));
        assertTrue(older.get(2), older.get(2).matches(DATE));

        // "tap to view" opens a row's deep link; a row without one can't be tapped
        assertFalse(row(list, 0).findViewById(R.id.notification_tap_to_view).isEnabled());
        // Only the first message had a cta, so only its row, now at position 1, is enabled.
        View tap = row(list, 1).findViewById(R.id.notification_tap_to_view);
        assertTrue(tap.isEnabled());
        tap.performClick();
        Intent link = shadowOf(inbox).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/offer/1", link.getDataString());

        // a message arriving while the inbox is open goes on top, without duplicates; it needs
        // no campaign id
        deliver("Price drop on Dolo", "Offer", null, null);
        // Three items rather than four shows the new message was added once, and it is waited for
        // in both the adapter and the laid-out rows.
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        assertEquals("Offer", Ui.texts(row(list, 0)).get(0));
        // The oldest message has moved from position 1 to 2.
        assertEquals("Restocked", Ui.texts(row(list, 2)).get(0));

        // back from an inbox opened by a notification leads to the dashboard
        inbox.onBackPressed();
        // Back starts the dashboard with Source set to Notification rather than only closing the
        // inbox.
        Intent back = shadowOf(inbox).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("Notification", back.getStringExtra("Source"));
    }

    @Test
    public void messageWithoutTextIsIgnoredAndTheEmptyInboxShowsItsPage() {
        deliver(null, "No text", "https://example.com/x", "7");
        // A message without mp_message posts nothing to the tray.
        assertTrue(shadowOf(tray).getAllNotifications().isEmpty());

        Activity inbox = Ui.open(NotificationActivity.class,
                new Intent(app, NotificationActivity.class).putExtra("Source", "Navigation Drawer"));
        // The empty page appears later than the screen itself, so the test waits for its image.
        Ui.waitUntil(() -> inbox.findViewById(R.id.error_image) != null);
        ImageView image = inbox.findViewById(R.id.error_image);
        // The image is checked by the drawable resource it was created from.
        assertEquals(R.drawable.ic_blanknotification, shadowOf(image.getDrawable()).getCreatedFromResId());
        // The error button stays hidden for an empty inbox.
        assertEquals(View.GONE, inbox.findViewById(R.id.error_button).getVisibility());
        assertEquals(0, ((RecyclerView) inbox.findViewById(R.id.notificationRecyclerView)).getChildCount());
        // Opening from the drawer records the drawer as the event's source.
        assertEquals("Navigation Drawer", lastCleverTapEvent().get("Source"));

        // a message arriving then takes the empty page's place
        deliver("Price drop on Dolo", "Offer", null, "7");
        // The empty page's image leaves the view tree once the list has a row.
        Ui.waitUntil(() -> inbox.findViewById(R.id.error_image) == null);
        assertEquals("Offer", Ui.texts(row((RecyclerView) inbox.findViewById(R.id.notificationRecyclerView), 0)).get(0));
    }

    @Test
    public void registrationHandsTheTokenToMixpanelAndCleverTap() throws Exception {
        // AnalyticsHelper lives for the process; bind a fresh one to this test's application
        Field helper = AnalyticsHelper.class.getDeclaredField("mInstance");
        // Making the private static field accessible lets it be cleared, so the next getInstance
        // builds a helper for this test's application.
        helper.setAccessible(true);
        helper.set(null, null);
        Utils.setPhoneNumber(app, "9000000801");
        // Clears the events recorded so far, leaving only what registration does.
        AnalyticsHelper.getInstance().getCleverTapApi().clearRecorded();

        // handleIntent runs the service's work on the test thread, so the token has been handed on
        // when it returns.
        Robolectric.buildIntentService(MyGcmRegistrationService.class,
                new Intent(app, MyGcmRegistrationService.class)).create().handleIntent();
        // Asking InstanceID again for the same sender and scope gives the token the service
        // obtained.
        String token = InstanceID.getInstance(app).getToken("sender", "GCM", null);
        assertEquals(token, AnalyticsHelper.getInstance().getCleverTapApi().getGcmRegistrationId());
        // Mixpanel keeps the push id in a SharedPreferences file of its own, read here directly.
        assertEquals(token, app.getSharedPreferences(
                "com.mixpanel.android.mpmetrics.MixpanelAPI_YOUR_MIXPANEL_TOKEN", 0)
                .getString("push_id", null));
    }
}
