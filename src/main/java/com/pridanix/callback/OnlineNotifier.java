/*
 * Single-method callback whose start takes no arguments and returns nothing.
 */
package com.pridanix.callback;

public interface OnlineNotifier {
    /**
     * 在线时长的回调
     */
    void start();
}
