/*
 * Callback contract for a network request: success with the response text, optionally with its
 * URL, an error message, or a retry by request code.
 */
package com.fensavan.chemistsolution.ui.interfaces;

public interface NetworkCallback {
    void onSuccess(String result);
    void onSuccess(String url, String result);
    void onError(String message);
    void onTryAgain(int requesteCode);
}
