/*
 * Payment callback; every outcome carries the order number, so each result maps back to its order.
 */
package com.pridanix.callback;

public interface PayNotifier {

    void onSuccess(String orderNo, String message, String state);//支付成功

    void onFailed(String orderNo, String code, String message);//支付失败

    void onCancel(String orderno);//用户取消支付

}
