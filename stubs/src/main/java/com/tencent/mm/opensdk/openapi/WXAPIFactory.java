/* Stand-in for the WeChat OpenSDK's WXAPIFactory: there is no WeChat here. The IWXAPI it makes
   sends nothing anywhere: registerApp only answers true; sendReq keeps the request it is given
   (static, the last one only, for tests: getLastRequest).
   handleIntent(intent, handler) turns the intent's extras into an answer:
     "_wxapi_baseresp_errcode"      int     errCode (BaseResp.ErrCode.ERR_OK = 0, ...)
     "_wxapi_baseresp_transaction"  String  transaction
   It builds a SendMessageToWX.Resp with them, calls handler.onResp(it) and returns true.
   It returns false (and calls nothing) if the intent or handler is null or the intent has no
   "_wxapi_baseresp_errcode". */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    private static BaseReq lastRequest;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi();
    }

    /** Test hook: the last request sent through any IWXAPI, or null. */
    public static synchronized BaseReq getLastRequest() {
        return lastRequest;
    }

    /** Test hook: forget the last request. */
    public static synchronized void reset() {
        lastRequest = null;
    }

    private static final class StandInApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            synchronized (WXAPIFactory.class) {
                lastRequest = req;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null || !extras.containsKey(EXTRA_ERR_CODE)) {
                return false;
            }
            SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
            resp.errCode = extras.getInt(EXTRA_ERR_CODE);
            resp.transaction = extras.getString(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
