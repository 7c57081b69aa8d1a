/*
 * Initialization result callback: a message on success, message plus detail on failure.
 */
package com.pridanix.callback;

public interface InitNotifier {

    //初始化成功
    void onSuccess(String message);

    //初始化失败
    void onFailed(String message, String detail);

}
