/*
 * Share result callback with two outcomes, success and cancel, each carrying a message.
 */
package com.pridanix.callback;

public interface WechatShareNotifier {
    void onSuccess(String message);

    void onCancel(String message);
}
