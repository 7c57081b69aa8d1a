/*
 * Callback with a single no-argument method signalling a successful outcome.
 */
package com.pridanix.callback;

public interface CoinNotifier {
    void onSuccess();
}
