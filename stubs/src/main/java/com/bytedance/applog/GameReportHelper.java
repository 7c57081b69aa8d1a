/* Stand-in for ByteDance AppLog's GameReportHelper: it reports nowhere; onEventRegister does
   nothing. */
package com.bytedance.applog;

public class GameReportHelper {
    public static void onEventRegister(String method, boolean success) {
    }
}
