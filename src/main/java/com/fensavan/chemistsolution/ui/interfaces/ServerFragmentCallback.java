/*
 * Same callbacks as a JSON server callback, plus a getRootView method through which the
 * implementer supplies a View.
 */
package com.fensavan.chemistsolution.ui.interfaces;

import android.view.View;

import org.json.JSONObject;

public interface ServerFragmentCallback {
    void onSuccess(JSONObject result);

    void onError(String message);

    void onTryAgain(int requesteCode);

    View getRootView();
}
