package com.pridanix.sdk;

import android.app.Activity;

/**
 * The game's activity that the SDK's screens and dialogs attach to, and whether a player is in.
 */
public class User {

    private static User instance;

    private Activity activity;
    private boolean hasLogined;

    public static synchronized User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean isHasLogined() {
        return hasLogined;
    }

    public void setHasLogined(boolean hasLogined) {
        this.hasLogined = hasLogined;
    }
}
