/*
 * Share result callback; success and cancel each deliver only a message string.
 */
package com.pridanix.callback;

public interface QQShareNotifier {
    void onSuccess(String message);

    void onCancel(String message);
}
