/*
 * Exit result callback: plain success, or failure with code and message.
 */
package com.pridanix.callback;

public interface ExitNotifier {

    void onSuccess();//退出成功

    void onFailed(String code, String message);//退出失败
}
