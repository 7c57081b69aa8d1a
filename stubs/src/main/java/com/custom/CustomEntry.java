/* Stand-in for the customer-service add-on's CustomEntry: its FAQ page can't be had here. One
   instance per process keeps the latest activity; goToFAQ only counts the opening and shows a
   Toast. screenSetting is the orientation the add-on's pages use (null: not set). */
package com.custom;

import android.app.Activity;
import android.widget.Toast;

public class CustomEntry {
    /** Requested orientation for the add-on's pages (ActivityInfo.SCREEN_ORIENTATION_*), or null. */
    public static Integer screenSetting;

    private static CustomEntry instance;
    private static int faqOpenCount;

    private Activity activity;
    private boolean initialized;

    private CustomEntry() {
    }

    public static synchronized CustomEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new CustomEntry();
        }
        if (activity != null) {
            instance.activity = activity;
        }
        return instance;
    }

    public void init(boolean enable) {
        initialized = enable;
    }

    public void onDestroy() {
        initialized = false;
        activity = null;
    }

    public void goToFAQ(Activity activity, String uid, String userName, String roleName, String game,
                        int serverId, int vipLevel, int roleLevel, String entry, String extra) {
        synchronized (CustomEntry.class) {
            faqOpenCount++;
        }
        if (activity != null) {
            Toast.makeText(activity, "客服页面不可用 (customer service is not available here)", Toast.LENGTH_SHORT).show();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public boolean isInitialized() {
        return initialized;
    }

    /** Test hook: how many times goToFAQ was called. */
    public static synchronized int getFaqOpenCount() {
        return faqOpenCount;
    }
}
