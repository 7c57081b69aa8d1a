/*
 * Receives either a parsed reply's fields or the failure of one request.
 */
package com.evtelin.Util;

public interface ResponseCallback {
    void onFinish(int code, String msg, String data);

    void onError(Exception e);
}
