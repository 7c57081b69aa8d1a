/* Stand-in for the Aliyun push SDK's Huawei channel registration: no Huawei push here; it only
   records that it was asked. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class HuaWeiRegister {
    private static volatile boolean registered;

    public static void register(Context context) {
        registered = true;
    }

    /** Test hook: whether register was called. */
    public static boolean isRegistered() {
        return registered;
    }
}
