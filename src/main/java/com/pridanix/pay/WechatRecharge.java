/*
 * Runs a WeChat payment through a web view, then queues a signed verification record when the
 * activity resumes. Success stores start_url, marks the payment as started and shows the WeChat
 * view. onResume does nothing until then. After that, it builds a sorted map of session, order and
 * device fields, signs it, adds a PayOrder to the Sdk items list and finishes the activity.
 */
package com.pridanix.pay;

import android.content.Intent;
import android.util.Log;

import com.pridanix.bean.PayOrder;
import com.pridanix.bean.UserParam;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.WebPayView;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatRecharge extends RechargeBase{
    /**
     * Becomes true only after start_url has been read, so onResume does nothing before a payment
     * page has been shown.
     */
    private boolean payStarted;
    private String startUrl;
    @Override
    public void Error() {

    }
    @Override
    public void Success(JSONObject jsonObject) {
        try {
            startUrl = jsonObject.getString("start_url");
            payStarted = true;
            new WebPayView(activity,true).showWeiXinView(startUrl);
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing start_url is reported with the exception text; the notifier is called here
            // without a null check.
            PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(), e.toString(), "");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        if(payStarted){
            Log.e("WechatNowPay", "开始验证==================");
            String uniqueid = SdkUtils.getImei(this.activity);
            final String device = SdkUtils.getDeviceModel();
            final String device_version = SdkUtils.getDeviceVersion();
            String equipmentname = SdkUtils.getBase64(device);
            String equipmentos = SdkUtils.getBase64(device_version);
            // TreeMap iterates keys in sorted order, and the whole map, apart from sign, is passed
            // to getSign.
            Map<String, Object> map = new TreeMap<>();
            map.put("product_code", UserParam.getProductCode());  //游戏编码
            map.put("token", UserParam.getToken()); //会话令牌
            map.put("order_num", orderNumber);
            map.put("equipmentname", equipmentname); //设备名称
            map.put("equipmentos", equipmentos); //设备系统
            map.put("idfa","");
            map.put("mac", SdkUtils.getMac());
            map.put("uniqueid", uniqueid);//用户设备唯一标识
            map.put("time", System.currentTimeMillis());//当前时间戳
            map.put("os", "android");//设备类型（ios/android）
            map.put("version", "2.0.7");//版本号
            map.put("uuid", SdkUtils.getUuid(this.activity));
            map.put("imei", SdkUtils.getImei(this.activity));
            map.put("androidid",SdkUtils.getAndroidid(this.activity));

            //根据参数和值生成的hash字符串，用于校验参数
            map.put("sign", SdkUtils.getSign(map));
            // The queued record pairs the order number, CP order id and amount with the signed
            // map, and the activity closes right after.
            Sdk.getInstance().items.add(new PayOrder(orderNumber,orderInfo.getCpOrderInfo(),orderInfo.getAmount(), map));
            activity.finish();
        }
    }
}
