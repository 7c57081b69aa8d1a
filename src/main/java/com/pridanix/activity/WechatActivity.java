/*
 * Receives results from the WXAPI. onCreate reads the app id from the manifest meta-data key
 * "wechatappid", creates the shared wxApi and passes it the launch intent; onNewIntent passes on
 * later intents. onResp turns the response's transaction string into a JSON result for the share
 * notifier: success reports status 0 and user cancel reports status 1. The activity closes after
 * every response.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.pridanix.login.BaseLogin;
import com.pridanix.sdk.PridaNix;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatActivity extends Activity implements IWXAPIEventHandler{
    /**
     * Static, so it is shared and is replaced each time onCreate runs.
     */
    public static IWXAPI wxApi;
    String wechatAppId;
    private static BaseLogin loginManager;

    public static void setLoginManager(BaseLogin loginManager){
        WechatActivity.loginManager = loginManager;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ApplicationInfo applicationInfo = getApplication().getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;
            wechatAppId = metaData.getString("wechatappid");
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, wechatAppId stays null and is still passed to
            // createWXAPI.
            e.printStackTrace();
        }
        wxApi = WXAPIFactory.createWXAPI(this, wechatAppId,false);
        wxApi.handleIntent(getIntent(), this);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the intent just handled.
        setIntent(intent);
        wxApi.handleIntent(intent, this);

    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        String transaction = baseResp.transaction;
        int errCode = baseResp.errCode;
        // The last character becomes the source and a substring sets the type; for example,
        // "link3" gives source "3" and type "link". "pic" is checked first, so a transaction
        // containing both gives "pic", and one containing neither gives an empty type.
        String source = transaction.substring(transaction.length()-1,transaction.length());
        String type = "";
        if (transaction.contains("pic")){
            type ="pic";
        }else if (transaction.contains("link")){
            type="link";
        }
        JSONObject resultMap = new JSONObject();
        try {
            resultMap.put("source",source);
            resultMap.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        switch (errCode){
            case BaseResp.ErrCode.ERR_OK://分享成功
                try {
                    // Status 0 marks success in the JSON passed to onSuccess.
                    resultMap.put("status",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PridaNix.getInstance().getmWechartShareNotifier().onSuccess(resultMap.toString());
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED://分享失败
                // A denied response calls no notifier; the activity just finishes, as it does for
                // any other error code.
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL://分享取消
                try {
                    // Status 1 marks a user cancel in the JSON passed to onCancel.
                    resultMap.put("status",1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PridaNix.getInstance().getmWechartShareNotifier().onCancel(resultMap.toString());
                break;
        }
        // Runs for every response, whether or not a notifier was called.
        finish();
    }
}
