/* Stand-in for Tencent Bugly's CrashReport: nothing is uploaded; a caught exception is logged and
   kept in a static list for tests. */
package com.tencent.bugly.crashreport;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CrashReport {
    private static final List<Throwable> posted = new ArrayList<Throwable>();

    public static synchronized void postCatchedException(Throwable throwable) {
        Log.w("CrashReport", "caught exception (not uploaded: no Bugly here)", throwable);
        posted.add(throwable);
    }

    /** Test hook: a copy of the exceptions posted so far. */
    public static synchronized List<Throwable> getPostedExceptions() {
        return new ArrayList<Throwable>(posted);
    }

    /** Test hook: forget the posted exceptions. */
    public static synchronized void reset() {
        posted.clear();
    }
}
