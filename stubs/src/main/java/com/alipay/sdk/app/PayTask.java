/* Stand-in for the Alipay SDK's PayTask (billing): there is no Alipay here, so payV2 always answers
   unpaid: resultStatus "6001" (cancelled), result "", memo saying so. Only a test's own call to
   setNextResult changes the next answer (used once, then cleared); main code never calls it.
   The last orderInfo given is kept for tests (getLastOrderInfo). */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> nextResult;
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> preset;
        synchronized (PayTask.class) {
            lastOrderInfo = orderInfo;
            preset = nextResult;
            nextResult = null;
        }
        if (preset != null) {
            return new HashMap<String, String>(preset);
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消: no Alipay here, nothing was paid");
        return result;
    }

    /** Test hook: the answer of the next payV2 call only (then cleared). Main code must not call this. */
    public static synchronized void setNextResult(Map<String, String> result) {
        nextResult = result == null ? null : new HashMap<String, String>(result);
    }

    /** Test hook: the orderInfo of the last payV2 call, or null. */
    public static synchronized String getLastOrderInfo() {
        return lastOrderInfo;
    }
}
