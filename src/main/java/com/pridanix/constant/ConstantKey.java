package com.pridanix.constant;

import android.app.Application;

public class ConstantKey extends Application {

    private static ConstantKey instance;

    /**
     * The instance the system created, set in onCreate; null until then.
     */
    public static ConstantKey getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

}
