/* Stand-in for the WeChat OpenSDK's IWXAPI: the app's handle on WeChat. The one WXAPIFactory makes
   keeps the last request sent and reads answers from intent extras (keys listed in WXAPIFactory). */
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
