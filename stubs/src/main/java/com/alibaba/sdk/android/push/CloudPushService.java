/* Stand-in for the Aliyun push SDK's CloudPushService (what PushServiceFactory.getCloudPushService()
   returns): only register is used. */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {
    void register(Context context, CommonCallback callback);
}
