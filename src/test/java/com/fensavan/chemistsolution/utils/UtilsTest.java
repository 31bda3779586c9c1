/*
 * Checks Utils helpers and RecyclerOnScrollListener in isolation. The tests cover field validation
 * messages, server error translation, expanding a drug's schemes into products, search-term
 * highlighting, date formatting and the load-more trigger. Robolectric supplies the Context and
 * Android text classes some of these need. Each test builds its own inputs and shares no state
 * with the others.
 */
package com.fensavan.chemistsolution.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.style.StyleSpan;

import com.fensavan.chemistsolution.model.Product;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** The message a check throws, or null when the value passes. */
    private static String rejection(Runnable check) {
        // A check signals failure by throwing IllegalArgumentException, whose message is the text
        // to show. Any other exception escapes and fails the test.
        try {
            check.run();
            return null;
        } catch (IllegalArgumentException e) {
            return e.getMessage();
        }
    }

    @Test
    public void fieldChecksRejectWithTheMessageToShow() {
        // A single space counts as empty.
        assertEquals("Please enter Name", rejection(() -> Utils.validateTextField(" ", "Name", false, true, -1, 4, -1)));
        // Three letters fail the minimum of 4 given in the sixth argument.
        assertEquals("Name must be at least 4 characters", rejection(() -> Utils.validateTextField("Ram", "Name", false, true, -1, 4, -1)));
        // A letter in an OTP fails the digits-only check even though the length is 4.
        assertEquals("Please enter valid OTP", rejection(() -> Utils.validateTextField("12a4", "OTP", true, false, -1, 4, -1)));
        assertEquals("Please enter valid Email", rejection(() -> Utils.emailValidator("ram@")));
        assertNull(rejection(() -> Utils.validateTextField("Ram Kumar", "Name", false, true, -1, 4, -1)));
        assertNull(rejection(() -> Utils.validateTextField("4821", "OTP", true, false, -1, 4, -1)));
        assertNull(rejection(() -> Utils.emailValidator("ram@store.in")));
    }

    @Test
    public void translateErrorMakesServerCodesReadable() {
        assertEquals("Please enter a valid mobile number", Utils.translateError("invalid-number"));
        assertEquals("Invalid OTP. Please try again", Utils.translateError("invalid-otp"));
        assertEquals("Please check your internet connection", Utils.translateError("network-error"));
        assertEquals("User blocked", Utils.translateError("user-blocked"));
        // A message with no translation comes back unchanged.
        assertEquals("Server down", Utils.translateError("Server down"));
    }

    @Test
    public void addSchemesAddsOneProductPerScheme() {
        List<Product> list = new ArrayList<>();
        // Two schemes, keyed 7 and 9, plus an x entry whose value is not an object. Two products
        // result, so that entry adds none.
        String schemes = "{\"7\": {\"scheme\": \"10+1\", \"end-date\": \"2016-12-31\", \"is-fav\": \"true\"},"
                + " \"9\": {\"scheme\": \"5+1\", \"end-date\": \"2016-11-30\", \"is-fav\": \"false\"}, \"x\": 3}";
        Utils.addSchemes("42", "Dolo", "Micro", "Dolo 650", "30", "15 Tablets", "RX", "Tablet",
                list, schemes, false, 0, false);
        assertEquals(2, list.size());
        // Products follow the JSON order, and each scheme's own is-fav string sets the flag.
        assertEquals("10+1", list.get(0).getScheme());
        assertTrue(list.get(0).isFav());
        assertEquals("5+1", list.get(1).getScheme());
        // The second product's serial is 1, one past the first.
        assertEquals(1, list.get(1).getSerial());
        // Every product keeps the drug id passed in.
        assertEquals("42", list.get(1).getDrugId());
    }

    @Test
    public void highlightMarksEveryMatchInAnyCase() {
        // Matching ignores case: PARA is found at 0, and again at 12, after Paracetamol and a
        // space.
        Spannable s = Utils.getHighlightedString(RuntimeEnvironment.getApplication(), "Paracetamol Para", "PARA");
        StyleSpan[] spans = s.getSpans(0, s.length(), StyleSpan.class);
        assertEquals(2, spans.length);
        assertEquals(0, s.getSpanStart(spans[0]));
        assertEquals(12, s.getSpanStart(spans[1]));
        // An empty search term marks nothing.
        assertEquals(0, Utils.getHighlightedString(RuntimeEnvironment.getApplication(), "Paracetamol", "")
                .getSpans(0, 11, StyleSpan.class).length);
    }

    @Test
    public void storedTimesReadBack() {
        Date now = Utils.getCurrentDateFromString(Utils.getCurrentTime());
        // Formatting the current time and parsing it back must land within two seconds of the
        // clock, so the two formats agree.
        assertTrue(Math.abs(now.getTime() - System.currentTimeMillis()) < 2000);
        // The notification format uses a 12-hour clock and drops the seconds, so 14:05:09 shows as
        // 02:05 PM.
        assertEquals("21 Mar 2016, 02:05 PM", Utils.getNotificationFormattedDate("2016-03-21 14:05:09"));
        // An empty string parses to null rather than throwing.
        assertNull(Utils.getFirstDateFromString(""));
    }

    @Test
    public void scrollListenerLoadsOnceAtTheEnd() {
        final int[] first = {0};
        // A layout that always reports 10 visible rows out of 40, with the first visible row set
        // through first[0].
        LinearLayoutManager layout = new LinearLayoutManager(RuntimeEnvironment.getApplication()) {
            @Override public int getChildCount() { return 10; }
            @Override public int getItemCount() { return 40; }
            @Override public int findFirstVisibleItemPosition() { return first[0]; }
        };
        final List<Integer> pages = new ArrayList<>();
        RecyclerOnScrollListener listener = new RecyclerOnScrollListener(layout) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                pages.add(currentPage);
            }
        };
        // At the top, with rows 0 to 9 of 40 showing, nothing loads.
        listener.onScrolled(null, 0, 10);
        assertTrue(pages.isEmpty());
        // Rows 28 to 37 are now showing, near the end of the 40.
        first[0] = 28;
        listener.onScrolled(null, 0, 10);
        // A second scroll at the same spot does not load again, and the one load asks for page 1.
        listener.onScrolled(null, 0, 10);
        assertEquals(1, pages.size());
        assertEquals(1, (int) pages.get(0));
    }
}
