/*
 * Drives the drawer's form screens under Robolectric against a server started for each test. Each
 * test first registers and OTP-verifies a phone number of its own, so the server's recorded posts
 * can be filtered to that test. Sign-in writes the returned profile and key into Utils, which the
 * screens read, so it must run before any screen opens. Helpers type into fields, click and then
 * drain the main looper, read the last on-screen text as the snackbar, and poll the server until a
 * post arrives. A screen's close is checked by advancing the main looper's clock one second after
 * its confirmation appears.
 */
package com.fensavan.chemistsolution.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import apiserver.ApiServer;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.TestServer;
import com.fensavan.chemistsolution.Ui;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.activities.AboutUsActivity;
import com.fensavan.chemistsolution.ui.activities.AddDistributorActivity;
import com.fensavan.chemistsolution.ui.activities.AddProductActivity;
import com.fensavan.chemistsolution.ui.activities.FeedbackActivity;
import com.fensavan.chemistsolution.ui.activities.ProfileActivity;
import com.fensavan.chemistsolution.ui.adapters.TabPagerAdapter;
import com.fensavan.chemistsolution.utils.Utils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Call;

/**
 * The drawer's forms against the replacement server: feedback, product and distributor
 * suggestions, the profile and the about pages. Each test signs in with a number of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {

    /**
     * Started afresh in setUp; signIn reads the OTP it issued, and posted reads the forms it
     * received.
     */
    private ApiServer server;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by signIn; posted keeps only entries whose phone equals it, so posts made under other
     * numbers are skipped.
     */
    private String phone;
    /**
     * The key returned by OTP verification; the about-us test passes it to the three text
     * endpoints itself.
     */
    private String apiKey;

    @Before
    public void setUp() {
        Ui.setUp();
        server = TestServer.start();
    }

    /**
     * Runs the call synchronously on the test thread and parses the whole body as one JSON object;
     * a non-JSON body makes the test fail with an exception.
     */
    private static JSONObject reply(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    /** Registers the number, verifies its OTP and stores what LoginActivity and OTPActivity store. */
    private void signIn(String number) throws Exception {
        // Stored before the requests, so posted and the profile assertions compare against the
        // same number.
        phone = number;
        DCApiAdapter.ReapService api = DCApiAdapter.getService();
        // The data object of the registration reply supplies the name, email, store and licence
        // values copied into Utils below, so the screens show exactly what the server holds.
        JSONObject user = reply(api.attemptRegistration("Forms Chemist", "forms@example.com",
                "Forms Store", "411002", phone, "", "", "device")).getJSONObject("data");
        // The OTP is read from the server's own record for this phone, so no message has to be
        // received; the api-key in the reply is the key the forms later post with.
        apiKey = reply(api.verifyOTP(phone, server.lastOtp(phone), "device")).getJSONObject("data")
                .getString("api-key");
        Utils.setUserName(context, user.getString("name"));
        Utils.setUserEmail(context, user.getString("email"));
        Utils.setStoreName(context, user.getString("store-name"));
        Utils.setStorePincode(context, user.getString("store-pincode"));
        Utils.setLicenseNumber(context, user.getString("drug-license-number"));
        Utils.setPhoneNumber(context, phone);
        Utils.setApiKey(context, apiKey);
        Utils.setAppState(context, 4);
    }

    private <T extends Activity> T open(Class<T> type, String query) {
        // Every screen here is opened with Source set to Navigation Drawer, as when it is reached
        // from the drawer.
        Intent intent = new Intent(context, type).putExtra("Source", "Navigation Drawer");
        // A null query leaves key-search-query absent, and AddProductActivity then starts with an
        // empty name, as productSuggestionNeedsOnlyAName checks.
        return Ui.open(type, query == null ? intent : intent.putExtra("key-search-query", query));
    }

    /**
     * Sets the text directly, with no key events and no change of focus.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // Drains what the click queued on the main looper, so a validation snackbar is on screen
        // when this returns; server replies may still be pending and need Ui.waitUntil.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The last text on screen: the snackbar's, when one shows. */
    private static String snack(Activity a) {
        // Relies on the snackbar's text coming last in the order Ui.texts returns; with no
        // snackbar showing this returns some other text on the screen, and an empty list throws.
        List<String> texts = Ui.texts(a.getWindow().getDecorView());
        return texts.get(texts.size() - 1);
    }

    /** What this test's number posted of one kind. */
    private List<Map<String, String>> posted(String kind) {
        // A new list is built on each call, so a waitUntil lambda re-reads the server's records
        // every time it polls.
        List<Map<String, String>> mine = new ArrayList<>();
        for (Map<String, String> entry : server.feedback(kind)) {
            if (phone.equals(entry.get("phone"))) {
                mine.add(entry);
            }
        }
        return mine;
    }

    /** The confirmation shows for a second, then the screen closes. */
    private static void assertConfirmsThenCloses(Activity a, String confirmation) {
        // Waits out the server round trip before any timing is checked.
        Ui.waitUntil(() -> snack(a).equals(confirmation));
        // Not yet finishing: the screen closes some time after the snackbar appears, not at the
        // same moment.
        assertFalse(a.isFinishing());
        // Advancing the main looper's clock by one second must run the delayed close; if the
        // screen waited longer, the next assert would fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(a.isFinishing());
    }

    @Test
    public void feedbackIsPostedConfirmedAndClosesTheForm() throws Exception {
        signIn("9090900101");
        FeedbackActivity a = open(FeedbackActivity.class, null);
        type(a, R.id.et_feedback, "Please add more generics");
        tap(a, R.id.btn_feedback_submit);

        // The post is not complete when tap returns, so the test polls the server instead of
        // asserting right after the click.
        Ui.waitUntil(() -> posted("general").size() == 1);
        Map<String, String> sent = posted("general").get(0);
        assertEquals("Please add more generics", sent.get("comments"));
        // Store name and pincode are not typed on this screen; they come from the values signIn
        // stored.
        assertEquals("Forms Store", sent.get("store-name"));
        assertEquals("411002", sent.get("store-pincode"));
        assertConfirmsThenCloses(a, "Feedback Sent Successfully");
    }

    @Test
    public void feedbackRefusesShortTextShowsServerRefusalAndDialsBothNumbers() throws Exception {
        signIn("9090900102");
        FeedbackActivity a = open(FeedbackActivity.class, null);
        // " ok " is four characters with its spaces but two without them, so this refusal shows
        // that the text is trimmed before its length is checked.
        type(a, R.id.et_feedback, " ok ");
        tap(a, R.id.btn_feedback_submit);
        assertEquals("Feedback must be at least 4 characters", snack(a));

        // a key the server no longer knows: its refusal is shown and the form stays
        Utils.setApiKey(a, "expired-key");
        // The screen picks up the stored key changed on line above when it submits, so this post
        // goes out with a key the server refuses.
        type(a, R.id.et_feedback, "Works well");
        tap(a, R.id.btn_feedback_submit);
        Ui.waitUntil(() -> snack(a).equals("Your session has expired. Please login again"));
        // One second passes, as after a success, yet the screen stays open, and posted stays empty
        // because the server took nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertFalse(a.isFinishing());
        assertTrue(posted("general").isEmpty());

        tap(a, R.id.tv_contactus_phone1);
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        Intent dial = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+910000000001", dial.getDataString());
        tap(a, R.id.tv_contactus_phone2);
        assertEquals("tel:+910000000002", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void productSuggestionStartsFromTheSearchAndIsPostedWithTheDistributor() throws Exception {
        signIn("9090900103");
        // Opening with a search query prefills the product name with it.
        AddProductActivity a = open(AddProductActivity.class, "Paracip");
        EditText name = a.findViewById(R.id.et_product_name);
        assertEquals("Paracip", name.getText().toString());
        // The cursor sits at 7, the length of "Paracip", so typing continues after the prefilled
        // query.
        assertEquals(7, name.getSelectionStart());

        type(a, R.id.et_product_name, "Paracip 650");
        type(a, R.id.et_product_company_name, "Cipla");
        type(a, R.id.et_dist_name, "Verma Agencies");
        type(a, R.id.et_dist_phone, "9822012345");
        type(a, R.id.et_dist_city, "Pune");
        tap(a, R.id.btn_add_product);

        Ui.waitUntil(() -> posted("new-product").size() == 1);
        Map<String, String> sent = posted("new-product").get(0);
        assertEquals("Paracip 650", sent.get("product-name"));
        assertEquals("Cipla", sent.get("product-company"));
        assertEquals("Verma Agencies", sent.get("distributor-name"));
        assertEquals("9822012345", sent.get("distributor-phone"));
        assertEquals("Pune", sent.get("distributor-city"));
        // store-name again comes from the values signIn stored, not from the form.
        assertEquals("Forms Store", sent.get("store-name"));
        assertConfirmsThenCloses(a, "Suggestion Sent Successfully");
    }

    @Test
    public void productSuggestionNeedsOnlyAName() throws Exception {
        signIn("9090900104");
        AddProductActivity a = open(AddProductActivity.class, null);
        EditText name = a.findViewById(R.id.et_product_name);
        assertEquals("", name.getText().toString());
        // Focus is moved to another field first, so the later hasFocus check proves the refusal
        // moved focus back to the name.
        a.findViewById(R.id.et_dist_city).requestFocus();
        tap(a, R.id.btn_add_product);
        assertEquals("Please enter Product Name", snack(a));
        assertTrue(name.hasFocus());
        // "Dox" has three characters, one below the minimum of four.
        type(a, R.id.et_product_name, "Dox");
        tap(a, R.id.btn_add_product);
        assertEquals("Product Name must be at least 4 characters", snack(a));
        assertTrue(posted("new-product").isEmpty());

        // the company and the distributor are optional
        type(a, R.id.et_product_name, "Doxy 100");
        // Only the name is filled; the empty optional fields are still sent, as empty strings, as
        // distributor-phone shows.
        tap(a, R.id.btn_add_product);
        Ui.waitUntil(() -> posted("new-product").size() == 1);
        assertEquals("Doxy 100", posted("new-product").get(0).get("product-name"));
        assertEquals("", posted("new-product").get(0).get("distributor-phone"));
        assertConfirmsThenCloses(a, "Suggestion Sent Successfully");
    }

    @Test
    public void distributorSuggestionIsPostedConfirmedAndClosesTheForm() throws Exception {
        signIn("9090900105");
        AddDistributorActivity a = open(AddDistributorActivity.class, null);
        type(a, R.id.et_dist_name, "Shree Pharma");
        type(a, R.id.et_dist_phone, "9822054321");
        type(a, R.id.et_dist_city, "Nashik");
        tap(a, R.id.btn_add_dist);

        Ui.waitUntil(() -> posted("new-distributor").size() == 1);
        Map<String, String> sent = posted("new-distributor").get(0);
        assertEquals("Shree Pharma", sent.get("distributor-name"));
        assertEquals("9822054321", sent.get("distributor-phone"));
        assertEquals("Nashik", sent.get("distributor-city"));
        assertEquals("411002", sent.get("store-pincode"));
        assertConfirmsThenCloses(a, "Suggestion Sent Successfully");
    }

    @Test
    public void distributorSuggestionChecksNamePhoneAndCityInOrder() throws Exception {
        signIn("9090900106");
        AddDistributorActivity a = open(AddDistributorActivity.class, null);
        // Each row is name, phone, city and expected message, with exactly one field invalid;
        // "98-2205432" has ten characters but a hyphen, and "982205" has only six digits, so both
        // fail the phone check.
        String[][] cases = {
                {"Sri", "9822054321", "Nashik", "Distributor Name must be at least 4 characters"},
                {"Shree Pharma", "98-2205432", "Nashik", "Please enter valid phone number"},
                {"Shree Pharma", "982205", "Nashik", "Please enter valid phone number"},
                {"Shree Pharma", "9822054321", " ", "Please enter Distributor City"},
        };
        // All three fields are typed on each pass, so a case never depends on values left by the
        // one before.
        for (String[] c : cases) {
            type(a, R.id.et_dist_name, c[0]);
            type(a, R.id.et_dist_phone, c[1]);
            type(a, R.id.et_dist_city, c[2]);
            tap(a, R.id.btn_add_dist);
            // The first argument labels a failure with the inputs that caused it.
            assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], snack(a));
        }
        // A second passes after all the refusals without a close, showing that no refusal
        // schedules one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(posted("new-distributor").isEmpty());
        assertFalse(a.isFinishing());
    }

    /**
     * A field counts as editable when it has a key listener; in edit mode cancel shows and the
     * save button reads SAVE instead of EDIT PROFILE.
     */
    private static void assertEditing(ProfileActivity a, boolean editing) {
        for (int id : new int[]{R.id.settings_name, R.id.settings_email, R.id.settings_pincode}) {
            assertEquals(editing, ((EditText) a.findViewById(id)).getKeyListener() != null);
        }
        assertEquals(editing, a.findViewById(R.id.settings_cancel).getVisibility() == View.VISIBLE);
        assertEquals(editing ? "SAVE" : "EDIT PROFILE", text(a, R.id.settings_save));
    }

    @Test
    public void profileShowsTheStoredValuesAndSavesEditsThroughTheServer() throws Exception {
        signIn("9090900107");
        ProfileActivity a = open(ProfileActivity.class, null);
        assertEquals("Forms Chemist", text(a, R.id.settings_name));
        assertEquals("forms@example.com", text(a, R.id.settings_email));
        assertEquals("Forms Store", text(a, R.id.settings_store_name));
        assertEquals("411002", text(a, R.id.settings_pincode));
        assertEquals(phone, text(a, R.id.settings_phone_number));
        assertEditing(a, false);

        // The same button first switches to edit mode and later saves.
        tap(a, R.id.settings_save);
        assertEditing(a, true);
        type(a, R.id.settings_name, "Not Kept");
        tap(a, R.id.settings_cancel);
        assertEditing(a, false);
        // Cancel puts the stored name back, dropping "Not Kept".
        assertEquals(Utils.getUserName(a), ((EditText) a.findViewById(R.id.settings_name)).getText().toString());

        tap(a, R.id.settings_save);
        type(a, R.id.settings_name, "Ravi Kulkarni");
        type(a, R.id.settings_email, "ravi@store.in");
        type(a, R.id.settings_pincode, "411038");
        tap(a, R.id.settings_save);
        // Waiting for "Updated" means the server's reply has arrived; the stored values are
        // checked only after it.
        Ui.waitUntil(() -> snack(a).equals("Updated"));
        assertEditing(a, false);
        assertEquals("Ravi Kulkarni", Utils.getUserName(a));
        assertEquals("ravi@store.in", Utils.getUserEmail(a));
        assertEquals("411038", Utils.getStorePincode(a));

        // getOTP for the phone returns the server's record of the user, which shows the edit
        // reached the server and that the store name, not among the edited fields, is unchanged.
        JSONObject onServer = reply(DCApiAdapter.getService().getOTP(phone)).getJSONObject("data");
        assertEquals("Ravi Kulkarni", onServer.getString("name"));
        assertEquals("ravi@store.in", onServer.getString("email"));
        assertEquals("411038", onServer.getString("store-pincode"));
        assertEquals("Forms Store", onServer.getString("store-name"));
    }

    @Test
    public void profileChecksEachFieldAndKeepsEditingWhenTheServerRefuses() throws Exception {
        signIn("9090900108");
        ProfileActivity a = open(ProfileActivity.class, null);
        tap(a, R.id.settings_save);
        // Each case makes one field invalid, and focus[i] names the field that must take focus for
        // case i.
        String[][] cases = {
                {"Ravi", "ravi@", "411038", "Please enter valid Email"},
                {"Rav", "ravi@store.in", "411038", "Name must be at least 4 characters"},
                {"Ravi", "ravi@store.in", "4110", "Pincode must be at least 6 characters"},
        };
        int[] focus = {R.id.settings_email, R.id.settings_name, R.id.settings_pincode};
        for (int i = 0; i < cases.length; i++) {
            String[] c = cases[i];
            type(a, R.id.settings_name, c[0]);
            type(a, R.id.settings_email, c[1]);
            type(a, R.id.settings_pincode, c[2]);
            tap(a, R.id.settings_save);
            assertEquals(c[3], snack(a));
            // The message labels which case failed.
            assertTrue(c[3], a.findViewById(focus[i]).hasFocus());
        }
        assertEditing(a, true);

        // Done on the pincode saves; the server refuses a number it can't take and the edit stays
        Utils.setPhoneNumber(a, "90909");
        // Storing a five-digit phone number makes the next save fail on the server with
        // invalid-number.
        type(a, R.id.settings_pincode, "411038");
        ((EditText) a.findViewById(R.id.settings_pincode)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The refusal is shown as the server's own error text, and pressing Done on the pincode
        // has saved just as the save button does.
        Ui.waitUntil(() -> snack(a).equals("invalid-number"));
        assertEditing(a, true);
        // The stored values keep the sign-in data, since the refused save writes nothing back.
        assertEquals("Forms Chemist", Utils.getUserName(a));
        assertEquals("411002", Utils.getStorePincode(a));
    }

    @Test
    public void aboutUsShowsTheServersThreeTextsWithTheVersion() throws Exception {
        signIn("9090900109");
        DCApiAdapter.ReapService api = DCApiAdapter.getService();
        // The expected texts are fetched with the same key before the screen opens, so the test
        // does not fix the server's wording itself.
        String[] expected = {
                reply(api.getAboutUs(apiKey)).getString("data"),
                reply(api.getTermsAndConditions(apiKey)).getString("data"),
                reply(api.getPrivacyPolicy(apiKey)).getString("data"),
        };
        AboutUsActivity a = open(AboutUsActivity.class, null);
        TabLayout tabs = a.findViewById(R.id.sliding_tabs);
        ViewPager pager = a.findViewById(R.id.viewpager);
        TabPagerAdapter pages = (TabPagerAdapter) pager.getAdapter();
        String[] titles = {"ABOUT US", "T & C", "PRIVACY"};
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], String.valueOf(tabs.getTabAt(i).getText()));
            // Selecting a tab moves the pager, and a page's view may only exist after that, so the
            // wait covers both the view and its version text.
            tabs.getTabAt(i).select();
            // Copied into an effectively final local so the lambda can capture it.
            int page = i;
            Ui.waitUntil(() -> pages.getItem(page).getView() != null
                    && !text(pages.getItem(page).getView(), R.id.app_version).isEmpty());
            assertEquals(i, pager.getCurrentItem());
            View shown = pages.getItem(i).getView();
            assertEquals(expected[i], text(shown, R.id.agreement_text));
            assertEquals("Version 3.1", text(shown, R.id.app_version));
        }
    }

    /**
     * Overload of text for a page's view rather than an activity.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
