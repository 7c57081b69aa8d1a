/*
 * Response callback with three outcomes: success, failure with a message, or cancel.
 */
package com.pridanix.callback;

public interface OnWxResponseListener {
    void onSuccess();

    void onFail(String message);

    void onCancel();
}
