/* Stand-in for the Aliyun push SDK's PushServiceFactory: there is no push service here. init only
   notes that it was called; register counts the call and answers onFailed, because nothing can be
   registered with a push channel that does not exist. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

public class PushServiceFactory {
    private static volatile boolean initialized;
    private static volatile int registerCount;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public void register(Context context, CommonCallback callback) {
            registerCount++;
            if (callback == null) {
                return;
            }
            if (!initialized) {
                callback.onFailed("NOT_INITIALIZED", "PushServiceFactory.init was not called");
            } else {
                callback.onFailed("NO_PUSH_SERVICE", "no Aliyun push service in this build; nothing was registered");
            }
        }
    };

    public static void init(Context context) {
        initialized = true;
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** Test hook: how many times register was called. */
    public static int getRegisterCount() {
        return registerCount;
    }
}
