package com.fensavan.chemistsolution.drugs;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import apiserver.ApiServer;

import com.fensavan.chemistsolution.TestServer;
import com.fensavan.chemistsolution.Ui;
import com.fensavan.chemistsolution.service.DCApiAdapter;
import com.fensavan.chemistsolution.ui.activities.ProductsDetailActivity;
import com.fensavan.chemistsolution.utils.Utils;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Callback;
import retrofit2.Response;

/** Shared steps of the drug, substitute and distributor tests. */
final class Drugs {

    private Drugs() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Registers the number, verifies its OTP and stores what OTPActivity stores. */
    static ApiServer signIn(String phone) throws Exception {
        Ui.setUp();
        ApiServer server = TestServer.start();
        DCApiAdapter.ReapService api = DCApiAdapter.getService();
        api.attemptRegistration("ravi kumar", "r@example.com", "Ravi Medicals", "411001", phone, null, "", "d").execute();
        String key = new JSONObject(api.verifyOTP(phone, server.lastOtp(phone), "d").execute().body().string())
                .getJSONObject("data").getString("api-key");
        Utils.setApiKey(app(), key);
        Utils.setPhoneNumber(app(), phone);
        Utils.setUserName(app(), "ravi kumar");
        Utils.setStoreName(app(), "Ravi Medicals");
        Utils.setStorePincode(app(), "411001");
        Utils.setLicenseNumber(app(), "MH-1");
        return server;
    }

    static ProductsDetailActivity detail(String id) {
        return Ui.open(ProductsDetailActivity.class, new Intent(app(), ProductsDetailActivity.class)
                .putExtra("key-drug-id", id).putExtra("key-is-substitute", false));
    }

    /**
     * Scrolls to the last row until the list holds count rows 15 times: a page asked twice, or an
     * empty page past the end, would change the count for good.
     */
    static void scrollTo(RecyclerView list, int count) {
        int[] seen = {0};
        Ui.waitUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return list.getAdapter().getItemCount() == count && ++seen[0] > 15;
        });
    }

    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        Ui.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Hands the screen a reply as if the server had sent it. */
    static void reply(Callback<ResponseBody> screen, String json) {
        screen.onResponse(null, Response.success(ResponseBody.create(MediaType.parse("application/json"), json)));
        Ui.waitUntil(() -> true);
    }

    /** Each insert that the list's adapter reports past its own end, as "start+count". */
    static List<String> badInserts(RecyclerView list) {
        List<String> bad = new ArrayList<>();
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                if (start + count > list.getAdapter().getItemCount()) {
                    bad.add(start + "+" + count);
                }
            }
        });
        return bad;
    }

    static void waitFeedback(ApiServer server, String kind, String field, String value) {
        Ui.waitUntil(() -> server.feedback(kind).stream().anyMatch(f -> value.equals(f.get(field))));
    }
}
