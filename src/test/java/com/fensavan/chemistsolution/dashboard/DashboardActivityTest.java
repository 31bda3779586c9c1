/*
 * Checks DashboardActivity against the local API server, each test starting from the signed-in
 * state that signIn writes through Utils. The first test drives the search field from suggestions
 * to the SearchResultActivity hand-off and back, then walks each drawer entry. The second opens
 * the screen under three version settings and looks for the update fragment. The third clears the
 * licence, answers the dialog and polls the server until the new licence is stored there.
 */
package com.fensavan.chemistsolution.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.Ui;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.activities.AboutUsActivity;
import com.fensavan.chemistsolution.ui.activities.AddDistributorActivity;
import com.fensavan.chemistsolution.ui.activities.AddProductActivity;
import com.fensavan.chemistsolution.ui.activities.CallLogActivity;
import com.fensavan.chemistsolution.ui.activities.DashboardActivity;
import com.fensavan.chemistsolution.ui.activities.FeedbackActivity;
import com.fensavan.chemistsolution.ui.activities.NotificationActivity;
import com.fensavan.chemistsolution.ui.activities.ProfileActivity;
import com.fensavan.chemistsolution.ui.activities.SearchResultActivity;
import com.fensavan.chemistsolution.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The dashboard's own rules: its tabs and search hand-off, the drawer, the update prompt and the
 * drug licence dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Signed in as the server's seeded user, with a licence, on the latest version. */
    @Before
    public void signIn() {
        // Starts the server and sets its URL before any activity asks DCApiAdapter for the
        // service.
        Ui.setUp();
        Utils.setApiKey(context, "demo-api-key");
        Utils.setPhoneNumber(context, "9876543210");
        Utils.setUserName(context, "Asha Verma");
        Utils.setUserEmail(context, "asha@example.com");
        Utils.setStoreName(context, "Verma Medicals");
        Utils.setStorePincode(context, "400053");
        Utils.setLicenseNumber(context, "MH-MZ1-12345");
        // With a licence present and this version stored, the first test expects no dialog at all
        // when the dashboard opens.
        Utils.setLatestVersion(context, "3.1");
    }

    private DashboardActivity open() {
        return Ui.open(DashboardActivity.class, new Intent(context, DashboardActivity.class));
    }

    @Test
    public void listsDrugsAndHandsSearchOnAndOpensDrawerScreens() {
        DashboardActivity dashboard = open();
        RecyclerView drugs = (RecyclerView) dashboard.findViewById(R.id.products_list);
        Ui.waitUntil(() -> drugs.getAdapter().getItemCount() > 0);
        assertNull(ShadowDialog.getLatestDialog());

        // The search view's first child is taken to be its text field, so a change of children
        // inside that view breaks this cast.
        EditText query = (EditText) ((android.view.ViewGroup) dashboard.findViewById(R.id.search_view)).getChildAt(0);
        query.setText("pyro");
        ListView suggestions = (ListView) dashboard.findViewById(R.id.search_list);
        Ui.waitUntil(() -> suggestions.getCount() > 0);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.search_fragment_container).getVisibility());
        query.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        // Read without waiting, so the search action must start the next activity during the
        // onEditorAction call itself.
        Intent results = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("pyro", results.getStringExtra("key-search-query"));
        query.setText("");
        assertEquals(View.GONE, dashboard.findViewById(R.id.search_fragment_container).getVisibility());

        NavigationView drawer = (NavigationView) dashboard.findViewById(R.id.nav_view);
        int[] entries = {R.id.nav_notifications, R.id.nav_call_log, R.id.nav_profile, R.id.nav_feedback,
                R.id.nav_about_us, R.id.nav_add_product, R.id.nav_add_distributor};
        Class<?>[] screens = {NotificationActivity.class, CallLogActivity.class, ProfileActivity.class,
                FeedbackActivity.class, AboutUsActivity.class, AddProductActivity.class, AddDistributorActivity.class};
        // entries and screens are parallel arrays: the entry at index i must start the class at
        // the same index, tagged with the drawer as its Source.
        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            // Taking the intent removes it from the shadow's queue, so each pass sees only what
            // its own menu action started.
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("Navigation Drawer", next.getStringExtra("Source"));
        }
    }

    @Test
    public void offersAnUpdateUnlessSkippedOrCurrent() {
        // Each open() builds a fresh dashboard that reads the preferences as they stand, so the
        // three cases run in order on one stored state: 3.10 not skipped shows the update
        // fragment, 3.10 skipped shows none, and 3.0.9 with the 3.10 skip still stored shows none
        // either.
        Utils.setLatestVersion(context, "3.10");
        Utils.setLatestVersionType(context, "non-critical");
        assertNotNull(open().getSupportFragmentManager().findFragmentByTag("update"));

        Utils.setSkippedVersion(context, "3.10");
        assertNull(open().getSupportFragmentManager().findFragmentByTag("update"));

        Utils.setLatestVersion(context, "3.0.9");
        assertNull(open().getSupportFragmentManager().findFragmentByTag("update"));
    }

    @Test
    public void asksForTheLicenceAndSendsItWithTheProfile() throws Exception {
        // With the licence emptied, opening the dashboard is expected to show the dialog.
        Utils.setLicenseNumber(context, "");
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.et_druglicense)).setText("MH-NEW-777");
        ((android.support.v7.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // Checked right after the click, without waiting, so the number is saved locally before
        // any reply from the server.
        assertEquals("MH-NEW-777", Utils.getLicenseNumber(context));
        // Polls the server by asking for an OTP for the same phone, whose reply carries the user
        // record under data; any exception fails the test rather than being retried.
        Ui.waitUntil(() -> {
            try {
                JSONObject user = new JSONObject(DCApiAdapter.getService().getOTP("9876543210")
                        .execute().body().string()).getJSONObject("data");
                return "MH-NEW-777".equals(user.getString("drug-license-number"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }
}
