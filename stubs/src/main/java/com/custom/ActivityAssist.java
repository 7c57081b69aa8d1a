/* Stand-in for the customer-service add-on's ActivityAssist, which keeps a page's content above
   the soft keyboard: here it just asks the window to resize for the keyboard. */
package com.custom;

import android.app.Activity;
import android.view.WindowManager;

public class ActivityAssist {
    public static void assistActivity(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
