/* Stand-in for the customer-service add-on's CustomEntry: its FAQ page can't be had here. One
   instance per process; init and onDestroy do nothing; goToFAQ only counts the opening and shows
   a Toast. screenSetting is the orientation the add-on's pages use (null: not set). */
package com.custom;

import android.app.Activity;
import android.widget.Toast;

public class CustomEntry {
    /** Requested orientation for the add-on's pages (ActivityInfo.SCREEN_ORIENTATION_*), or null. */
    public static Integer screenSetting;

    private static CustomEntry instance;
    private static int faqOpenCount;

    private CustomEntry() {
    }

    public static synchronized CustomEntry getInstance(Activity activity) {
        if (instance == null) {
            instance = new CustomEntry();
        }
        return instance;
    }

    public void init(boolean enable) {
    }

    public void onDestroy() {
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

    /** Test hook: how many times goToFAQ was called. */
    public static synchronized int getFaqOpenCount() {
        return faqOpenCount;
    }
}
