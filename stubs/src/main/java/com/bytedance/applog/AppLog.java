/* Stand-in for ByteDance AppLog (TouTiao tracking): it reports nowhere. init keeps the InitConfig
   in static state so tests can read it (getInitConfig); the other calls (onPause, onResume,
   setUserUniqueID, setOaidObserver) do nothing. There is no OAID provider here, so the observer is
   never called. */
package com.bytedance.applog;

import android.content.Context;

public class AppLog {
    private static InitConfig initConfig;

    public static synchronized void init(Context context, InitConfig config) {
        initConfig = config;
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void setUserUniqueID(String id) {
    }

    public static void setOaidObserver(IOaidObserver observer) {
    }

    /** Test hook: the config of the last init (null if none). */
    public static synchronized InitConfig getInitConfig() {
        return initConfig;
    }

    /** Test hook: forget the kept config. */
    public static synchronized void reset() {
        initConfig = null;
    }
}
