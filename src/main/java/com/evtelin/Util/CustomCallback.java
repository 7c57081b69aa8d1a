package com.evtelin.Util;

/**
 * The outcome of one custom event: the server's code and msg, or an error.
 */
public interface CustomCallback {
    void onSuccess(int code, String msg);

    void onError(int code, String message);
}
