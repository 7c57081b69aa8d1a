/* Stand-in for Tencent Bugly's CrashReport: nothing is uploaded; a caught exception is only
   logged. */
package com.tencent.bugly.crashreport;

import android.util.Log;

public class CrashReport {
    public static void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception (not uploaded: no Bugly here)", throwable);
    }
}
