/*
 * Checks distributor lists and calls against the local API server, each test signing in its own
 * phone number through Drugs.signIn so the calls and feedback the shared server records can be
 * told apart. The first test follows one call from the phone icon on a drug detail, through the
 * permission answer, the outgoing-call broadcast and CallLogService, to the server's record and
 * the CallLogActivity list. The others cover a dummy drug with no distributors, the fragment fed
 * by a company or a query, and a bad call-log reply.
 */
package com.fensavan.chemistsolution.drugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import apiserver.ApiServer;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.Ui;
import com.fensavan.chemistsolution.service.CallLogService;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.activities.CallLogActivity;
import com.fensavan.chemistsolution.ui.activities.ProductsDetailActivity;
import com.fensavan.chemistsolution.ui.activities.SearchResultActivity;
import com.fensavan.chemistsolution.ui.fragments.DistributorsFragment;
import com.fensavan.chemistsolution.utils.AlertDialogManager;
import com.fensavan.chemistsolution.utils.Utils;

import java.time.Duration;
import java.util.List;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import retrofit2.Response;

/** DistributorsFragment and its adapter, OutGoingCallReceiver, CallLogService, CallLogActivity. */
@RunWith(RobolectricTestRunner.class)
public class DistributorCallsTest {

    @Test
    public void aDrugsDistributorIsDialledAndTheMatchingCallIsLoggedAndListed() throws Exception {
        ApiServer server = Drugs.signIn("9000007301");
        ProductsDetailActivity detail = Drugs.detail("D1013");
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.distributor_list);
        // Registered before any scrolling so every insert made while paging is seen; an empty list
        // afterwards means no insert reached past the adapter's count.
        List<String> badInserts = Drugs.badInserts(list);
        Drugs.scrollTo(list, 13);
        assertEquals("[]", badInserts.toString());

        // the phone icon asks for the call permission, and dials once it is granted
        Drugs.row(list, 0).findViewById(R.id.dist_phone).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        // Drains whatever the click started before the permission was answered, so the null check
        // below shows nothing is dialled until the grant.
        shadowOf(detail).getNextStartedActivity();
        assertNull(shadowOf(detail).getNextStartedActivity());
        // Answers the request directly with the code and permissions the shadow recorded, as the
        // system would after the user allows it.
        detail.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9820000007", dial.getDataString());

        // a call to another number is not logged; the dialled one starts the service once
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        Drugs.app().sendBroadcast(call.putExtra(Intent.EXTRA_PHONE_NUMBER, "9820000014"));
        // Always true, so this just idles the main looper once to deliver the broadcast.
        Ui.waitUntil(() -> true);
        assertNull(shadowOf(Drugs.app()).getNextStartedService());
        // putExtra replaces the number in the same intent, so this and the next broadcast both
        // carry the dialled number; only one service start may come of the two.
        Drugs.app().sendBroadcast(call.putExtra(Intent.EXTRA_PHONE_NUMBER, "9820000007"));
        Drugs.app().sendBroadcast(call);
        Ui.waitUntil(() -> true);
        Intent service = shadowOf(Drugs.app()).getNextStartedService();
        assertNull(shadowOf(Drugs.app()).getNextStartedService());
        // Robolectric does not run started services by itself, so the captured intent is fed to a
        // built CallLogService; the wait then ends once the server holds a call from this user to
        // distributor T001.
        Robolectric.buildService(CallLogService.class, service).create().startCommand(0, 1);
        Ui.waitUntil(() -> server.calls().stream().anyMatch(c -> "9000007301".equals(c.get("user"))
                && "T001".equals(c.get("distributor-id"))));

        // the call log lists the server's calls, newest first with their times, by page
        for (int i = 2; i <= 11; i++) {
            // Ten more calls, T002 to T011 by String.format, join the first one, which is why the
            // log is scrolled to 11 rows.
            DCApiAdapter.getService().saveCallLog(Utils.getApiKey(detail), "9000007301", "411001", "Ravi Medicals",
                    String.format("T%03d", i), "test").execute();
        }
        RecyclerView rows = (RecyclerView) Ui.open(CallLogActivity.class, new Intent(detail, CallLogActivity.class))
                .findViewById(R.id.calllogRecyclerView);
        Drugs.scrollTo(rows, 11);
        List<String> texts = Ui.texts(Drugs.row(rows, 10));
        // With newest first, row 10 is the earliest call, the one saved through the service; its
        // second text must look like a date and a time with seconds.
        assertEquals("Shreeji Pharma Distributors", texts.get(0));
        assertTrue(texts.get(1).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("Balaji Pharma Distributors", Ui.texts(Drugs.row(rows, 0)).get(0));

        // a call from the log dials once the permission is given, not when the request broke off
        CallLogActivity log = (CallLogActivity) rows.getContext();
        Drugs.row(rows, 0).findViewById(R.id.dist_phone).performClick();
        asked = shadowOf(log).getLastRequestedPermission();
        shadowOf(log).getNextStartedActivity();
        // An empty result array is how a broken-off request arrives; it must start nothing.
        log.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[0]);
        assertNull(shadowOf(log).getNextStartedActivity());
        log.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:9820000077", shadowOf(log).getNextStartedActivity().getDataString());
    }

    @Test
    public void noDistributorsForADummyInformUsAndCloseTheDetail() throws Exception {
        ApiServer server = Drugs.signIn("9000007304");
        ProductsDetailActivity detail = Ui.open(ProductsDetailActivity.class, new Intent(Drugs.app(),
                ProductsDetailActivity.class).putExtra("key-drug-id", "D1026").putExtra("key-drug-dummy", true));
        View root = detail.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.texts(root).contains("INFORM US"));
        assertEquals(View.GONE, detail.findViewById(R.id.tabs).getVisibility());
        assertEquals("[Zentrova, Estrel Remedies]", Ui.texts(detail.findViewById(R.id.rl_product_detail)).toString());
        root.findViewById(R.id.error_button).performClick();
        // The click must send a no-distributor feedback carrying this user's phone.
        Drugs.waitFeedback(server, "no-distributor", "phone", "9000007304");
        Ui.waitUntil(() -> Ui.texts(root).contains("Ravi you are awesome! Thanks for informing us"));
        // Advances the main looper's clock by 1.5 seconds so delayed posts run; the detail must be
        // finishing by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void distributorsOfACompanyOrAQuery() throws Exception {
        Drugs.signIn("9000007305");
        // Each row is an argument key, its value and the row count expected once paging settles,
        // e.g. company C02 pages to 8 rows and query sai to 2.
        for (String[] c : new String[][]{{"key-company-id", "C02", "8"}, {"key-search-query", "sai", "2"}}) {
            // no screen lists these; SearchResultActivity without a query hosts the fragment
            SearchResultActivity host = Ui.open(SearchResultActivity.class, new Intent(Drugs.app(), SearchResultActivity.class));
            DistributorsFragment fragment = new DistributorsFragment();
            Bundle args = new Bundle();
            args.putString(c[0], c[1]);
            fragment.setArguments(args);
            // commitNow adds the fragment at once, so its distributor_list can be found on the
            // next line.
            host.getSupportFragmentManager().beginTransaction().add(R.id.search_result_fragment_container, fragment).commitNow();
            Drugs.scrollTo((RecyclerView) host.findViewById(R.id.distributor_list), Integer.parseInt(c[2]));
        }

        // a new view of the fragment shows its own progress
        SearchResultActivity host = Ui.open(SearchResultActivity.class, new Intent(Drugs.app(), SearchResultActivity.class));
        DistributorsFragment fragment = new DistributorsFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.search_result_fragment_container, fragment).commitNow();
        // Detaching and reattaching destroys the fragment's view and builds a new one, whose last
        // child must be a progress bar again.
        host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        ViewGroup view = (ViewGroup) fragment.getView();
        assertTrue(view.getChildAt(view.getChildCount() - 1) instanceof ProgressBar);
    }

    @Test
    public void aBadCallLogReplyGetsTheServerErrorOnlyWhileTheScreenIsOpen() throws Exception {
        Drugs.signIn("9000007306");
        ActivityController<CallLogActivity> controller = Robolectric.buildActivity(CallLogActivity.class,
                new Intent(Drugs.app(), CallLogActivity.class)).setup();
        CallLogActivity log = controller.get();
        View root = log.getWindow().getDecorView();
        String empty = log.getString(R.string.error_text);
        Ui.waitUntil(() -> Ui.texts(root).contains(empty));
        // A body that is not JSON, handed straight to the activity's callback, must raise the
        // Server Error dialog.
        Drugs.reply(log, "<html>");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(Ui.texts(shown.getWindow().getDecorView()).contains("Server Error"));
        AlertDialogManager.getInstance().hide();
        log.finish();
        // After finish, an HTTP 500 reply must not show a new dialog, so the latest dialog stays
        // the one already hidden.
        log.onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        Ui.waitUntil(() -> true);
        assertSame(shown, ShadowDialog.getLatestDialog());

        // the list's adapter leaves the event bus with the screen
        RecyclerView.Adapter<?> adapter = ((RecyclerView) log.findViewById(R.id.calllogRecyclerView)).getAdapter();
        controller.pause().stop().destroy();
        // Destroying the screen must unregister its list adapter from the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(adapter));
    }
}
