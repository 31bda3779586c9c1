/*
 * Posts one call-log record to the server for the distributor id in the intent. IntentService runs
 * onHandleIntent on a worker thread, which allows the blocking call.execute(). A null body or a
 * status other than "ok" is turned into an IOException. Like JSON errors, it is only printed, and
 * the record is not retried.
 */
package com.fensavan.chemistsolution.service;

import android.app.IntentService;
import android.content.Intent;

import com.fensavan.chemistsolution.utils.Utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class CallLogService extends IntentService {
    private static final String TAG = "CallLogService";

    public CallLogService() {
        super("CallLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String distributorId = intent.getStringExtra("distributor-id");
        DCApiAdapter.ReapService service = DCApiAdapter.getService();
        Call<ResponseBody> call = null;
        try {
            call = service.saveCallLog(Utils.getApiKey(getApplicationContext()), Utils.getPhoneNumber(getApplicationContext()), Utils.getStorePincode(getApplicationContext()), Utils.getStoreName(getApplicationContext()), distributorId, "CallLogService");
            Response<ResponseBody> response = call.execute();
            ResponseBody responseBody = response.body();
            // Retrofit returns a null body for non-2xx responses, so HTTP errors take this path.
            if (responseBody == null) {
                throw new IOException("Server Error");
            }
            JSONObject json = new JSONObject(responseBody.string());
            if (!json.getString("status").equals("ok")) {
                throw new IOException("Sever Error");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }
}
