package com.pridanix.constant;

import android.app.Application;

public class ConstantKey extends Application {

    private static ConstantKey instance;

    /**
     * Created lazily on first call; the field is assigned nowhere else.
     */
    public static ConstantKey getInstance() {
        if (instance == null) {
            instance = new ConstantKey();
        }
        return instance;
    }

}
