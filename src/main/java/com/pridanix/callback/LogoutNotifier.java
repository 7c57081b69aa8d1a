/*
 * Logout result callback: plain success, or failure carrying a code and message.
 */
package com.pridanix.callback;

public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String code, String message);
}
