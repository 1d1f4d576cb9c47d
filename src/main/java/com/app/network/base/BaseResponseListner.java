/*
 * Callbacks BaseExecuter uses to deliver a result. Success receives the request id and the body;
 * error receives a message and the HTTP status, or 0 or -1 when no response arrived.
 */
package com.app.network.base;

public interface BaseResponseListner {
    void onSuccess(int code, String responsestring);

    void onError(String response, int responseCode);
}
