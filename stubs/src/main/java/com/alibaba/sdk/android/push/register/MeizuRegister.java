/* Stand-in for the Aliyun push SDK's Meizu channel registration: no Meizu push here; it only
   records the app id and key it was given. */
package com.alibaba.sdk.android.push.register;

import android.content.Context;

public class MeizuRegister {
    private static volatile String appId;
    private static volatile String appKey;

    public static void register(Context context, String meizuAppId, String meizuAppKey) {
        appId = meizuAppId;
        appKey = meizuAppKey;
    }

    /** Test hook: the app id of the last register call (null if none). */
    public static String getAppId() {
        return appId;
    }

    /** Test hook: the app key of the last register call (null if none). */
    public static String getAppKey() {
        return appKey;
    }
}
