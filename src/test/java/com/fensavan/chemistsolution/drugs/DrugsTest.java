/*
 * Checks the drug screens against the local API server, all signed in as one number before each
 * test. It covers search results with their paging, highlighting and hand-off; the dashboard lists
 * and suggestions; the detail with its composition, share and substitutes tabs; and the empty
 * cases that send feedback or an email. Several tests hand Drugs.reply hand-written JSON for a
 * screen's own Retrofit callback, to check how pages, prices, schemes and contents are parsed. The
 * helpers read texts under a view, check bold ranges and wait for the detail's two tabs before
 * choosing the second.
 */
package com.fensavan.chemistsolution.drugs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import com.fensavan.chemistsolution.R;
import com.fensavan.chemistsolution.Ui;
import com.fensavan.chemistsolution.ui.activities.DashboardActivity;
import com.fensavan.chemistsolution.ui.activities.ProductsDetailActivity;
import com.fensavan.chemistsolution.ui.activities.SearchResultActivity;
import com.fensavan.chemistsolution.ui.fragments.ProductsFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** ProductsFragment, SearchFragment, ProductsDetailActivity, CompositionActivity, SubstitutesFragment. */
@RunWith(RobolectricTestRunner.class)
public class DrugsTest {

    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        // Signs in afresh before each test; the server is kept to look up the feedback the screens
        // send.
        server = Drugs.signIn("9000007101");
    }

    private static SearchResultActivity results(String query) {
        return Ui.open(SearchResultActivity.class,
                new Intent(Drugs.app(), SearchResultActivity.class).putExtra("key-search-query", query));
    }

    /** The text, checked to be bold exactly from..to. */
    private static String bold(View view, int from, int to) {
        CharSequence text = ((TextView) view).getText();
        for (int i = 0; i < text.length(); i++) {
            // Each character index i must carry a StyleSpan exactly when from <= i < to; for
            // Pyrolin 500 Tablet with 3..4, only index 3, the o matched by the query, may be bold.
            // The cast fails if the text has no spans.
            assertEquals(i >= from && i < to, ((Spanned) text).getSpans(i, i + 1, StyleSpan.class).length > 0);
        }
        return text.toString();
    }

    private static String texts(Activity activity, int id) {
        return Ui.texts(activity.findViewById(id)).toString();
    }

    /** The drug's detail, once the reply set up its two tabs, on the substitutes tab. */
    private static ProductsDetailActivity substitutes(ProductsDetailActivity detail) {
        TabLayout tabs = (TabLayout) detail.findViewById(R.id.tabs);
        // Waits for both tabs, which the drug reply sets up, before selecting the second.
        Ui.waitUntil(() -> tabs.getTabCount() == 2);
        assertEquals("SUBSTITUTES", tabs.getTabAt(1).getText().toString());
        tabs.getTabAt(1).select();
        return detail;
    }

    @Test
    public void resultsPageOnceAtTheEndHighlightAndOpenTheDrug() {
        // "o": 16 drugs, pages of 10 and 6, then an empty page that ends the paging quietly
        SearchResultActivity activity = results("o");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.products_list);
        List<String> badInserts = Drugs.badInserts(list);
        // A page requested twice, or an insert reported past the end, would show up in badInserts
        // once the list settles at 16.
        Drugs.scrollTo(list, 16);
        assertEquals("[]", badInserts.toString());
        // The empty page past the end must not bring up the no-result view.
        assertFalse(Ui.texts(activity.getWindow().getDecorView()).contains("INFORM US"));
        View row = Drugs.row(list, 0);
        assertEquals("Pyrolin 500 Tablet", bold(row.findViewById(R.id.txtTitle), 3, 4));
        assertEquals("Rs.14", ((TextView) row.findViewById(R.id.txtMrp)).getText().toString());

        row.findViewById(R.id.main_view).performClick();
        Intent next = Ui.nextScreen(activity);
        assertEquals("D1001", next.getStringExtra("key-drug-id"));
        // The default is true, so false here proves the extra was set, not missing.
        assertFalse(next.getBooleanExtra("key-is-substitute", true));

        // turned, the screen keeps one list
        ActivityController<SearchResultActivity> turned = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(Drugs.app(), SearchResultActivity.class).putExtra("key-search-query", "o")).setup();
        // Recreating the activity as on a rotation must leave one child in the fragment container,
        // not a second fragment added on top of the restored one.
        turned.recreate();
        Ui.waitUntil(() -> true);
        assertEquals(1, ((ViewGroup) turned.get().findViewById(R.id.search_result_fragment_container)).getChildCount());
    }

    @Test
    public void noResultReportsTheSearchAndADummyReportsTheBrand() {
        SearchResultActivity activity = results("qqzx");
        View root = activity.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.texts(root).contains("INFORM US"));
        root.findViewById(R.id.error_button).performClick();
        // No result reports the query followed by (No Brand); a dummy drug further down reports
        // its name followed by (Brand).
        Drugs.waitFeedback(server, "search-failures", "search-string", "qqzx (No Brand)");
        Ui.waitUntil(() -> Ui.texts(root).contains("Ravi you are awesome! Thanks for informing us"));

        activity = results("Zentrova");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.products_list);
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("[Zentrova, Estrel Remedies]", Ui.texts(Drugs.row(list, 0)).toString());
        Drugs.row(list, 0).findViewById(R.id.main_view).performClick();
        Intent next = Ui.nextScreen(activity);
        assertTrue(next.getBooleanExtra("key-drug-dummy", false));
        Drugs.waitFeedback(server, "search-failures", "search-string", "Zentrova (Brand)");
    }

    @Test
    public void dashboardListsPageAndSuggestionsFollowTheQuery() {
        DashboardActivity dashboard = Ui.open(DashboardActivity.class, new Intent(Drugs.app(), DashboardActivity.class));
        // The dashboard's drug and distributor lists each page until 26 and 25 rows stay put.
        Drugs.scrollTo((RecyclerView) dashboard.findViewById(R.id.products_list), 26);
        Drugs.scrollTo((RecyclerView) dashboard.findViewById(R.id.distributor_list), 25);

        EditText query = (EditText) ((ViewGroup) dashboard.findViewById(R.id.search_view)).getChildAt(0);
        ListView suggestions = (ListView) dashboard.findViewById(R.id.search_list);
        query.setText("mox");
        // Waits for the laid-out rows too, because getChildAt below reads visible children, not
        // adapter items.
        Ui.waitUntil(() -> suggestions.getCount() == 3 && suggestions.getChildCount() == 3);
        // Bold 0..3 covers Mox, the three letters that match the query mox.
        assertEquals("Moxarin 500 Capsule", bold(suggestions.getChildAt(0).findViewById(R.id.item_name), 0, 3));
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertEquals("D1013", Ui.nextScreen(dashboard).getStringExtra("key-drug-id"));

        query.setText("zentrova");
        Ui.waitUntil(() -> suggestions.getCount() == 1 && suggestions.getChildCount() == 1);
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        assertTrue(Ui.nextScreen(dashboard).getBooleanExtra("key-drug-dummy", false));
        // The feedback keeps the query as typed, in lower case, unlike the search-results path
        // above.
        Drugs.waitFeedback(server, "search-failures", "search-string", "zentrova (Brand)");

        query.setText("qqzy");
        View search = dashboard.findViewById(R.id.search_fragment_container);
        Ui.waitUntil(() -> Ui.texts(search).contains("INFORM US"));
        search.findViewById(R.id.error_button).performClick();
        Drugs.waitFeedback(server, "search-failures", "search-string", "qqzy (No Brand)");
        // After informing, the search container is hidden and the field emptied.
        Ui.waitUntil(() -> search.getVisibility() == View.GONE && query.getText().length() == 0);
    }

    @Test
    public void pagesParseSchemesAndPricesAndDropAPageWithAMissingKey() {
        SearchResultActivity activity = results("qqzw");
        View root = activity.getWindow().getDecorView();
        Ui.waitUntil(() -> Ui.texts(root).contains("INFORM US"));
        // The fragment is looked up by the tag search-product so replies can be handed to its
        // callback directly.
        ProductsFragment fragment = (ProductsFragment) activity.getSupportFragmentManager().findFragmentByTag("search-product");
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.products_list);
        String drug = ",\"manufacturer\":\"M\",\"brand-name\":\"B\",\"pack-form\":\"\",\"rx-type\":\"\",\"product-type\":\"T\"}";
        // X2 lacks the mrp key, and the whole page is dropped: the count stays 0, though X1 alone
        // is complete.
        Drugs.reply(fragment, "{\"status\":\"ok\",\"data\":[{\"drug-id\":\"X1\",\"name\":\"A\",\"schemes\":[],\"mrp\":\"9\""
                + drug + ",{\"drug-id\":\"X2\",\"name\":\"B\",\"schemes\":[]" + drug + "]}");
        assertEquals(0, list.getAdapter().getItemCount());
        String scheme = "{\"scheme\":\"1+1\",\"end-date\":\"2030-01-01\",\"is-fav\":\"false\"}";
        // Four rows come from this page: the junk string is skipped, X2 with two schemes gives one
        // row per scheme, a price of 0 or null shows --, and 125.50 shows as Rs.125.
        Drugs.reply(fragment, "{\"status\":\"ok\",\"data\":[\"junk\","
                + "{\"drug-id\":\"X1\",\"name\":\"Zero\",\"schemes\":null,\"mrp\":\"0\"" + drug
                + ",{\"drug-id\":\"X2\",\"name\":\"Offer\",\"mrp\":\"125.50\",\"schemes\":{\"S1\":" + scheme
                + ",\"S2\":" + scheme + "}" + drug
                + ",{\"drug-id\":\"X3\",\"name\":\"Unpriced\",\"schemes\":[],\"mrp\":null" + drug + "]}");
        Ui.waitUntil(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);
        assertEquals("[--, Zero, M, Rs.125, Offer, M, Rs.125, Offer, M, --, Unpriced, M]", Ui.texts(list).toString());
        // Rows arriving after the empty state must remove the INFORM US view.
        assertFalse(Ui.texts(root).contains("INFORM US"));
    }

    @Test
    public void detailShowsTheDrugItsCompositionAndDistributorsAndShares() throws Exception {
        ProductsDetailActivity detail = substitutes(Drugs.detail("D1023"));
        RecyclerView distributors = (RecyclerView) detail.findViewById(R.id.distributor_list);
        Ui.waitUntil(() -> distributors.getAdapter().getItemCount() == 6);
        // The composition block holds the price with its pack, the contents, then MORE.
        assertEquals("[Rs.110.00/15 Tablets, COMPOSITION, Pantoprazole (40mg), Domperidone (10mg), MORE]",
                texts(detail, R.id.rl_composition_detail));
        ((TabLayout) detail.findViewById(R.id.tabs)).getTabAt(0).select();
        assertEquals("[Pantorex DSR Tablet, Corvin Healthcare, Chronic Care, Rs.110.00/15 Tablets]",
                texts(detail, R.id.rl_product_detail));

        detail.findViewById(R.id.tv_more).performClick();
        // MORE opens a screen listing each content with its uses and side effects.
        String texts = Ui.texts(Ui.follow(Ui.nextScreen(detail)).getWindow().getDecorView()).toString();
        assertTrue(texts, texts.startsWith("[Composition, Pantoprazole (40mg), Uses, Acidity and gastric ulcers, "
                + "Side effects, Headache and diarrhoea, ")
                && texts.contains(", Domperidone (10mg), Uses, Nausea and bloating, Side effects, NA"));

        shadowOf(detail).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    @Test
    public void substitutesPageBySerialAndOpenOnASinglePage() throws Exception {
        ProductsDetailActivity detail = substitutes(Drugs.detail("D1001"));
        RecyclerView subs = (RecyclerView) detail.findViewById(R.id.productList);
        Drugs.scrollTo(subs, 11);
        View row = Drugs.row(subs, 0);
        // A substitute row shows its price, a percentage difference, the name and the maker.
        assertEquals("[Rs.12, (-17%), Feverex 500 Tablet, Belcrest Labs]", Ui.texts(row).toString());

        row.findViewById(R.id.main_view).performClick();
        Intent next = Ui.nextScreen(detail);
        assertEquals("D1002", next.getStringExtra("key-drug-id"));
        // A substitute opened this way gets a single-page detail: no tabs or pager, just its eight
        // distributors.
        assertTrue(next.getBooleanExtra("key-is-substitute", false));
        Activity single = Ui.follow(next);
        Ui.waitUntil(() -> single.findViewById(R.id.distributor_list) != null);
        Drugs.scrollTo((RecyclerView) single.findViewById(R.id.distributor_list), 8);
        assertEquals(View.GONE, single.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.GONE, single.findViewById(R.id.viewpager).getVisibility());
    }

    @Test
    public void noSubstitutesOfferAnEmailAndRepliesFillTheHeader() throws Exception {
        ProductsDetailActivity detail = substitutes(Drugs.detail("D1025"));
        View page = (View) detail.findViewById(R.id.productList).getParent();
        Ui.waitUntil(() -> Ui.texts(page).contains("SEND SUGGESTION"));
        page.findViewById(R.id.error_button).performClick();
        // The button starts a chooser whose wrapped intent is an email to support, naming the drug
        // in its text.
        Intent email = Ui.nextScreen(detail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@pharmacy-app.example", email.getDataString());
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("substitutes of Lipocard 10 Tablet"));

        // 8 contents give 6 tags; a zero price shows "--"; division NA is hidden
        String info = "{\"status\":\"ok\",\"data\":{\"D1025\":{\"name\":\"N\",\"brand-name\":\"B\",\"manufacturer\":\"M\","
                + "\"rx-type\":\"RX\",\"product-type\":\"T\",\"contents\":[";
        String content = ",{\"content\":\"C\",\"uses\":\"U\"}";
        // The leading junk entry is skipped before the eight contents are counted.
        Drugs.reply(detail, info + "\"junk\"" + content.repeat(8) + "],\"mrp\":\"0\",\"pack-form\":\"10 Tablets\",\"division\":\"NA\"}}}");
        assertEquals("[--, COMPOSITION, C, C, C, C, C, C, MORE]", texts(detail, R.id.rl_composition_detail));
        assertEquals(View.GONE, detail.findViewById(R.id.company_division).getVisibility());
        // no contents give "NA" and no "more"; a null pack form leaves the price alone
        Drugs.reply(detail, info + "],\"mrp\":\"45\",\"pack-form\":null,\"division\":\"Gen\"}}}");
        assertEquals("[Rs.45, COMPOSITION, NA]", texts(detail, R.id.rl_composition_detail));
        // A division other than NA is written into company_division by this second reply.
        assertEquals("Gen", ((TextView) detail.findViewById(R.id.company_division)).getText().toString());
    }
}
