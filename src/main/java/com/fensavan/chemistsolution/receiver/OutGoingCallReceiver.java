/*
 * On each outgoing call, compares the dialed number with the distributor record stored as JSON
 * through Utils. On a match it sends a DISTRIBUTOR CALL analytics event, starts CallLogService
 * with the distributor id and clears the stored record. A later call to the same number is
 * therefore not logged again.
 */
package com.fensavan.chemistsolution.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fensavan.chemistsolution.service.CallLogService;
import com.fensavan.chemistsolution.utils.AnalyticsHelper;
import com.fensavan.chemistsolution.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OutGoingCallReceiver extends BroadcastReceiver {

    public OutGoingCallReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        Log.d(OutGoingCallReceiver.class.getSimpleName(), intent.toString() + ", call to: " + number);
        String strCallJson = Utils.getCallLogJson(context);
        try {
            JSONObject o = new JSONObject(strCallJson);
            String distId = o.getString("Distributor Id");
            String callNumber = o.getString("Distributor Phone");
            // This is an exact string comparison, so a dialed number with a prefix or spaces that
            // the stored phone lacks does not match. Any missing key, or the empty string left
            // after a match, throws JSONException and nothing is logged.
            if (callNumber.equals(number)) {
                // Alternating key/value pairs for the analytics event.
                String[] params = new String[]{
                        "Distributor Id", o.getString("Distributor Id"),
                        "Distributor Name", o.getString("Distributor Name"),
                        "Distributor Phone", o.getString("Distributor Phone"),
                        "Source", o.getString("Source"),
                        "Is Favorite", o.getString("Is Favorite"),
                        "Company Name", o.getString("Company Name"),
                        "Drug Name", o.getString("Drug Name"),
                        "Drug ID", o.getString("Drug ID"),
                        "Drug Type", o.getString("Drug Type"),
                };
                AnalyticsHelper.getInstance().sendEvent("DISTRIBUTOR CALL", params);
                Intent i = new Intent(context, CallLogService.class);
                i.putExtra("distributor-id", distId);
                context.startService(i);
                Utils.setCallLogJson(context, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
