/* Stand-in for ByteDance AppLog's GameReportHelper: the register event is only recorded in AppLog's
   event list as "register:<method>:<success>". */
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
        AppLog.recordEvent("register:" + method + ":" + success);
    }
}
