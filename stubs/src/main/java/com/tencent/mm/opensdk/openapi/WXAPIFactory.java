/* Stand-in for the WeChat OpenSDK's WXAPIFactory: there is no WeChat here. The IWXAPI it makes
   records every registered app id and every request sendReq is given (static, for tests) and sends
   nothing anywhere.
   handleIntent(intent, handler) turns the intent's extras into an answer:
     "_wxapi_command_type"          int     the answer's getType() (default 2, SendMessageToWX)
     "_wxapi_baseresp_errcode"      int     errCode (default 0, BaseResp.ErrCode.ERR_OK)
     "_wxapi_baseresp_errstr"       String  errStr
     "_wxapi_baseresp_transaction"  String  transaction
     "_wxapi_baseresp_openId"       String  openId
   It builds a SendMessageToWX.Resp with that type, calls handler.onResp(it) and returns true.
   It returns false (and calls nothing) if the intent or handler is null or the intent has neither
   "_wxapi_command_type" nor "_wxapi_baseresp_errcode". */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    public static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";

    private static final List<BaseReq> sentRequests = new ArrayList<BaseReq>();
    private static final List<String> registeredAppIds = new ArrayList<String>();

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi();
    }

    /** Test hook: a copy of every request sent through any IWXAPI, in order. */
    public static synchronized List<BaseReq> getSentRequests() {
        return new ArrayList<BaseReq>(sentRequests);
    }

    /** Test hook: the last request sent, or null. */
    public static synchronized BaseReq getLastRequest() {
        return sentRequests.isEmpty() ? null : sentRequests.get(sentRequests.size() - 1);
    }

    /** Test hook: a copy of the app ids given to registerApp, in order. */
    public static synchronized List<String> getRegisteredAppIds() {
        return new ArrayList<String>(registeredAppIds);
    }

    /** Test hook: forget the recorded requests and app ids. */
    public static synchronized void reset() {
        sentRequests.clear();
        registeredAppIds.clear();
    }

    private static final class StandInApi implements IWXAPI {
        @Override
        public boolean registerApp(String appId) {
            synchronized (WXAPIFactory.class) {
                registeredAppIds.add(appId);
            }
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            synchronized (WXAPIFactory.class) {
                sentRequests.add(req);
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null) {
                return false;
            }
            Bundle extras = intent.getExtras();
            if (extras == null
                    || (!extras.containsKey(EXTRA_COMMAND_TYPE) && !extras.containsKey(EXTRA_ERR_CODE))) {
                return false;
            }
            SendMessageToWX.Resp resp =
                    new SendMessageToWX.Resp(extras.getInt(EXTRA_COMMAND_TYPE, SendMessageToWX.COMMAND_TYPE));
            resp.errCode = extras.getInt(EXTRA_ERR_CODE, 0);
            resp.errStr = extras.getString(EXTRA_ERR_STR);
            resp.transaction = extras.getString(EXTRA_TRANSACTION);
            resp.openId = extras.getString(EXTRA_OPEN_ID);
            handler.onResp(resp);
            return true;
        }
    }
}
