/*
 * Base for payment channels. pay stores the activity, order and role, fills the caller's params
 * with session, device and order fields, signs them and sends the order request. The response code
 * decides the next step: stop, ask for identity verification, show a limit dialog, or pass the
 * data object to the subclass's Success. Subclasses start their channel's payment in Success,
 * using activity, orderInfo and orderNumber set here. paySuccess reports a finished payment to the
 * notifier and the tracking library. pay, or an equivalent setup of these fields, must come before
 * Success or paySuccess.
 */
package com.pridanix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.evtelin.sdk.TrackingEntry;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.dialog.Callback;
import com.pridanix.dialog.IdentifyTipDialog;
import com.pridanix.dialog.PayLimitDialog;
import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.constant.ApiUrls;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RechargeBase {
    /**
     * Set by pay; subclasses read the CP order id and amount from it.
     */
    public OrderInfo orderInfo;
    public GameRoleInfo roleInfo; //角色信息
    /**
     * The server's order number, read from data.order_num before Success is called in both the
     * code 0 and 5100 paths; paySuccess and payment verification send it.
     */
    public String orderNumber;
    protected Activity activity; //当前活动
    public abstract void Error();//下单失败回调
    public abstract void Success(JSONObject jsonObject);//下单成功回调
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data); //activity返回值回调
    public abstract void onResume();//activity启动回调

    /**
     * Fills the caller's map in place, so keys the caller already put with the same names are
     * overwritten; any extra channel fields the caller added are sent and signed too.
     */
    public void pay(final Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo, HashMap<String,Object> params){
        this.activity = activity;
        this.orderInfo = orderInfo;
        this.roleInfo = roleInfo;
        final String device = SdkUtils.getDeviceModel();
        final String device_version = SdkUtils.getDeviceVersion();
        // Device model and OS version are sent Base64-encoded through SdkUtils.
        String equipmentname = SdkUtils.getBase64(device);
        String equipmentos = SdkUtils.getBase64(device_version);
        params.put("product_code", UserParam.getProductCode());
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", SdkUtils.getImei(activity));
        params.put("mac", SdkUtils.getMac());
        params.put("idfa","");
        // Amount in fen, sent as text; for example 600 becomes "600", which paySuccess later
        // reports as 6.0.
        params.put("money", orderInfo.getAmount()+"");    //总金额，数字货币（这里传递的单位是分）
        params.put("product_id", orderInfo.getGoodsID()); //物品ID
        params.put("product_name", orderInfo.getGoodsName());//物品名称
        params.put("product_num", orderInfo.getCount());//物品数量
        params.put("cp_order_num", orderInfo.getCpOrderInfo());//CP订单号
        params.put("role_name", roleInfo.getGameRoleName());//角色名
        params.put("token", UserParam.getToken());
        params.put("os", "android");
        params.put("oaid", SdkUtils.getOaid(activity.getApplicationContext()));
        params.put("equipmentos", equipmentos);
        params.put("equipmentname", equipmentname);
        params.put("version", "2.0.7");
        params.put("package_code", SdkUtils.getChannel(activity));
        params.put("app_server",roleInfo.getServerId());
        params.put("uuid", SdkUtils.getUuid(activity));
        params.put("imei", SdkUtils.getImei(activity));
        // These currency and account fields are sent only when the hw flag is 1.
        if (UserParam.getHw()==1) {
            params.put("currency", orderInfo.getCurrency());
            params.put("user_money", orderInfo.getUserMoney());
            params.put("user_currency", orderInfo.getUserCurrency());
            params.put("goods_id", orderInfo.getGoodsID());
            params.put("open_id", UserParam.getOpenid());
            params.put("source",UserParam.getSource());
        }
        params.put("androidid",SdkUtils.getAndroidid(activity));
        params.put("passthrough_params",orderInfo.getExtrasParams());
        // The sign is computed from the map as filled so far, so it must stay the last entry; a
        // key added after this line would not be covered by it.
        params.put("sign", SdkUtils.getSign(params));
        HttpUtil.sendGetRequest(ApiUrls.orderUrl, params, new HttpRequestTask(activity) {
            @Override
            public void callbackSuccess(final JSONObject response) {
                Log.e("TAG","Recharge------------" +  response.toString());
                try {
                    // A missing code or msg throws JSONException, which is only printed below, so
                    // the user then sees nothing.
                    int code = response.getInt("code");
                    final String msg = response.getString("msg");
                    // -55 means the session has expired: the toast asks the user to log in again
                    // and no order is started.
                    if (code == -55) {
                        Toast.makeText(activity, "登录已失效，请重新登录后充值", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // 5004 is handled only when the identify flag is 5; otherwise a 5004 falls
                    // through to the generic dialog below.
                    if (UserParam.getNeedIdentify()==5) {
                        if (code == 5004) {
                            // 需要实名制
                            IdentifyTipDialog identifyDialog = new IdentifyTipDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"), new Callback() {
                                @Override
                                public void onClick() {
                                    Intent intent;
                                    // Guests go to registration with forbid set to 1; other users
                                    // go to identity verification, marked as coming from pay.
                                    if (UserParam.getIsGuest() == 1) {
                                        intent = new Intent(activity, GuestRegistActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("from", "rename");
                                        bundle.putInt("forbid", 1);
                                        intent.putExtras(bundle);
                                    } else {
                                        intent = new Intent(activity, IdentifyActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("from", "pay");
                                        intent.putExtras(bundle);
                                    }
                                    activity.startActivity(intent);
                                }
                            });
                            identifyDialog.setTips(msg);
                            identifyDialog.show();
                            return;
                        }
                    }
                    // 5100 means the limit is exceeded, but confirming the dialog still proceeds
                    // to Success. If data is missing, Success receives null; if only order_num is
                    // missing, orderNumber keeps its old value.
                    if(code==5100){ //超过限额了  弹出层
                        PayLimitDialog payLimitDialog = new PayLimitDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"), new Callback() {
                            @Override
                            public void onClick() {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = response.getJSONObject("data");
                                    RechargeBase.this.orderNumber = jsonObject.getString("order_num");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                RechargeBase.this.Success(jsonObject);
                            }
                        });
                        payLimitDialog.setTips(msg);
                        payLimitDialog.show();
                        return;
                    }
                    // Normal path: the order number is stored before Success so the subclass can
                    // use it at once.
                    if (code == 0) {
                        final JSONObject jsonObject = response.getJSONObject("data");
                        RechargeBase.this.orderNumber = jsonObject.getString("order_num");
                        RechargeBase.this.Success(jsonObject);
                    } else {
                        // Any other code shows the server's message, and confirming the dialog
                        // closes the activity.
                        PayLimitDialog payLimitDialog = new PayLimitDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"), new Callback() {
                            @Override
                            public void onClick() {
                                activity.finish();
                            }
                        });
                        payLimitDialog.setTips(msg);
                        payLimitDialog.show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void callbackError(String error) {

            }

        });
    }

    /**
     * Reports the stored order number and CP order id, then tracks the charge in yuan; for example
     * an amount of 600 is sent as "6.0". The notifier is not null-checked here, so callers check
     * it first.
     */
    public void paySuccess(String key){
        PridaNix.getInstance().getPayNotifier().onSuccess(orderNumber, orderInfo.getCpOrderInfo(), "");
        TrackingEntry.getInstance().charge(activity, UserParam.getUid(), orderNumber, "" + orderInfo.getAmount() / 100.0);
    }

}
