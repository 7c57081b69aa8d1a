/* Stand-in for ByteDance AppLog (TouTiao tracking): it reports nowhere. It records in static state
   the InitConfig, the user id and the events (lifecycle and GameReportHelper reports) so tests can
   read them. There is no OAID provider here, so the observer is only kept, never called. */
package com.bytedance.applog;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    private static InitConfig initConfig;
    private static String userUniqueId;
    private static IOaidObserver oaidObserver;
    private static final List<String> events = new ArrayList<String>();

    public static synchronized void init(Context context, InitConfig config) {
        initConfig = config;
        events.add("init");
    }

    public static synchronized void onPause(Context context) {
        events.add("onPause");
    }

    public static synchronized void onResume(Context context) {
        events.add("onResume");
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static synchronized void setOaidObserver(IOaidObserver observer) {
        oaidObserver = observer;
    }

    static synchronized void recordEvent(String event) {
        events.add(event);
    }

    /** Test hook: the config of the last init (null if none). */
    public static synchronized InitConfig getInitConfig() {
        return initConfig;
    }

    /** Test hook: the last user id set (null if none or cleared). */
    public static synchronized String getUserUniqueID() {
        return userUniqueId;
    }

    /** Test hook: the last OAID observer set (null if none). */
    public static synchronized IOaidObserver getOaidObserver() {
        return oaidObserver;
    }

    /** Test hook: a copy of the recorded events, e.g. "init", "onResume", "onPause",
        "register:wechat:true". */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /** Test hook: forget everything recorded. */
    public static synchronized void reset() {
        initConfig = null;
        userUniqueId = null;
        oaidObserver = null;
        events.clear();
    }
}
