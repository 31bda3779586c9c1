/*
 * Runs one end-to-end pass through DCApiAdapter's Retrofit service against the ApiServer from
 * TestServer.start(). It signs in by OTP, then searches, pages through results and tries a
 * rejected key. Every step runs synchronously with Call.execute() and reads the JSON body. The
 * steps depend on their order: registration issues the OTP, and verifying that OTP yields the API
 * key that every later call carries.
 */
package com.fensavan.chemistsolution.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import apiserver.ApiServer;

import com.fensavan.chemistsolution.TestServer;

import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;

/**
 * Drives the stand-in API server through the app's own DCApiAdapter. Robolectric is needed only
 * because Retrofit builds an Android main-thread executor.
 */
@RunWith(RobolectricTestRunner.class)
public class DCApiAdapterTest {

    /**
     * Executes on the test thread and parses the body as a JSON object. The server sends its error
     * replies with status 200 too, so a rejected request still has a body to read here.
     */
    private static JSONObject reply(Call<ResponseBody> call) throws Exception {
        return new JSONObject(call.execute().body().string());
    }

    @Test
    public void signInSearchPagingAndErrors() throws Exception {
        ApiServer server = TestServer.start();
        DCApiAdapter.ReapService api = DCApiAdapter.getService();
        String phone = "9000000042";

        // sign-in: unknown number, registration issues an OTP, wrong OTP, right OTP
        assertEquals("invalid-number", reply(api.getOTP(phone)).getString("msg"));
        // The number is unknown until this registration creates it. The server then stores an OTP
        // for it, which lastOtp reads back below.
        JSONObject user = reply(api.attemptRegistration("Test Chemist", "test@example.com",
                "Test Store", "411001", phone, null, "", "device")).getJSONObject("data");
        assertEquals(phone, user.getString("mobile-number"));
        String otp = server.lastOtp(phone);
        assertTrue(otp.matches("\\d{4}"));
        // Adds one and wraps at 10000, so the guess is always a different four-digit code: 0042
        // becomes 0043, and 9999 becomes 0000.
        String wrong = String.format(Locale.ROOT, "%04d", (Integer.parseInt(otp) + 1) % 10000);
        assertEquals("invalid-otp", reply(api.verifyOTP(phone, wrong, "device")).getString("msg"));
        // The right code is removed on success, so it cannot verify twice. The returned key
        // authorises every call below.
        String key = reply(api.verifyOTP(phone, otp, "device")).getJSONObject("data").getString("api-key");

        // search: only drugs whose name or brand holds the key
        JSONObject search = reply(api.searchProducts(key, phone, "411001", "Test Store", "pYr", 0, "test"));
        // The key is echoed as sent, while matching ignores case; hence the lower-case check on
        // each drug.
        assertEquals("pYr", search.getJSONObject("meta-data").getString("key"));
        JSONArray found = search.getJSONArray("data");
        assertTrue(found.length() > 0);
        for (int i = 0; i < found.length(); i++) {
            JSONObject drug = found.getJSONObject(i);
            assertTrue((drug.getString("name") + drug.getString("brand-name")).toLowerCase().contains("pyr"));
        }

        // paging: the second page differs, a page past the end is empty
        JSONArray first = reply(api.getDrugs(key, phone, "411001", "Test Store", "test", 0)).getJSONArray("data");
        // A different first id on page 1 also needs more than PAGE_SIZE drugs in this listing.
        JSONArray second = reply(api.getDrugs(key, phone, "411001", "Test Store", "test", 1)).getJSONArray("data");
        assertEquals(ApiServer.PAGE_SIZE, first.length());
        assertNotEquals(first.getJSONObject(0).getString("drug-id"), second.getJSONObject(0).getString("drug-id"));
        // Page 99 starts at item 990. With fewer items the page is an empty array, not an error.
        assertEquals(0, reply(api.getDrugs(key, phone, "411001", "Test Store", "test", 99)).getJSONArray("data").length());

        // an unknown API key
        JSONObject denied = reply(api.getDrugs("no-such-key", phone, "411001", "Test Store", "test", 0));
        assertNotEquals("ok", denied.getString("status"));
        // The key is checked before the resource, so any path under an unknown key fails this way.
        assertEquals("invalid-api-key", denied.getString("msg"));
    }
}
