/*
 * Callback for a request whose success result is a parsed JSON object, or an error message, or a
 * retry by request code.
 */
package com.fensavan.chemistsolution.ui.interfaces;

import org.json.JSONObject;

public interface ServerCallback {
    void onSuccess(JSONObject result);

    void onError(String message);

    void onTryAgain(int requesteCode);
}
