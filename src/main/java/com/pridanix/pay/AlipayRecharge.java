/*
 * Carries out an Alipay payment once an order exists. Success either opens WebPayActivity for an
 * http start_url or runs the Alipay SDK's payV2 on a new thread, which posts its result map to a
 * Handler as message 1. handleAlipayResult turns the result status into a toast and, unless
 * silent, into a success or failure report to the pay notifier. It then clears the handler's queue
 * and, unless silent, finishes the activity. aliPayLogic starts the same SDK path directly from an
 * order string, setting activity and silent itself. The handler is created once by whichever entry
 * point runs first, and both reuse it.
 */
package com.pridanix.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.pridanix.activity.WebPayActivity;
import com.pridanix.alipay.AlipayAuthParser;
import com.pridanix.alipay.AlipayResult;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.LogUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayRecharge extends RechargeBase{
    /**
     * Created lazily and then reused; payment threads post their results here so that handling
     * happens on the handler's thread, not on the payment thread.
     */
    private Handler mHandler;
    /**
     * Only aliPayLogic sets this. When true, toasts still appear, but the notifier is not called
     * and the activity is left open.
     */
    private boolean silent = false;
    /**
     * Message 1 carries the payV2 result map. Status "9000" counts as success; any other status,
     * including a missing one, goes to the failure branch.
     */
    private void handleAlipayResult(Message message){
        switch (message.what) {
            case 1:
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                new AlipayAuthParser((Map<String, String>) message.obj);
                AlipayResult payResult = new AlipayResult((Map<String, String>) message.obj,true);
                /**
                 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。*/
                String resultStatus = payResult.getResultStatus();
                // TextUtils.equals tolerates null, so a map without a status takes the failure
                // branch instead of throwing; for example "6001" also lands there.
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                    // paySuccess calls the notifier without checking it, so the null check here
                    // keeps that call from failing; it also needs orderNumber from the order
                    // request.
                    if(!silent && PridaNix.getInstance().getPayNotifier()!=null) {
                        paySuccess("alipay");
                    }
                } else {
                    // 判断resultStatus 为非“9000”则代表可能支付失败
                    Toast.makeText(activity, "支付失败",  Toast.LENGTH_SHORT).show();
                    if(!silent && PridaNix.getInstance().getPayNotifier()!=null) {
                        // The failure report carries only the CP order id and a fixed message,
                        // with an empty third argument.
                        PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(),"支付失败","");
                    }
                }
                break;
            case 2:
                @SuppressWarnings("unchecked")
                AlipayResult authResult = new AlipayResult((Map<String, String>) message.obj,true);
                String resultStatus2 = authResult.getResultStatus();

                // 判断resultStatus 为“9000”且result_code
                // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                if (TextUtils.equals(resultStatus2, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                    // 获取alipay_open_id，调支付时作为参数extern_token 的value
                    // 传入，则支付账户为该授权账户
                    Toast.makeText(activity,
                            "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // 其他状态值则为授权失败
                    Toast.makeText(activity,
                            "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                }
                break;
            default:
                break;
        }
        // Drops anything still queued on this handler once one result has been handled, before the
        // activity may close.
        mHandler.removeCallbacksAndMessages(null);
        // In silent mode the caller's activity stays open after the result.
        if(!silent) activity.finish();
    }


    @Override
    public void Error() {

    }
    @Override
    public void Success(JSONObject jsonObject) {
        try {
            //调用SDK启动支付
            final String payUrl = jsonObject.getString("start_url");
            if (payUrl.startsWith("http") || payUrl.startsWith("https")) {
                Log.e("alipay", "aliOrderInfo=" + payUrl);
                Intent intent = new Intent(activity, WebPayActivity.class);
                intent.putExtra("url", payUrl);
                activity.startActivity(intent);
            }else{
                try{
                    if(null == mHandler){
                        mHandler = new Handler(){
                            public void handleMessage(Message msg) {
                                handleAlipayResult(msg);
                                super.handleMessage(msg);
                            }
                        };
                    }
                    Runnable payRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // payV2 waits for the user to finish in Alipay, which is why it runs
                            // on its own thread and hands the result back through mHandler.
                            PayTask alipay = new PayTask(activity);
                            Map<String, String> result = alipay.payV2(payUrl, true);
                            Log.i("msp", result.toString());
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = result;
                            mHandler.sendMessage(msg);
                        }
                    };

                    Thread payThread = new Thread(payRunnable);
                    payThread.start();
                } catch (Exception e) {
                    Toast.makeText(activity, "支付失败", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    if(PridaNix.getInstance().getPayNotifier()!=null){
                        PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(),"Exception","");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A missing start_url ends up here and is reported as a failure with the CP order id.
            LogUtil.debug("AlipayRecharge", "JSONException");
            if(PridaNix.getInstance().getPayNotifier()!=null){
                PridaNix.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderInfo(),"JSONException","");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {

    }

    /**
     * Skips the order request; activity and silent are stored first because the runnable and
     * handleAlipayResult read the fields later, and orderInfo must already be set for failure
     * reports.
     */
    public void aliPayLogic(final Activity activity, final String payUrl, boolean silent) {
        this.activity=activity;
        this.silent=silent;
        if(null == mHandler){
            mHandler = new Handler(){
                public void handleMessage(Message msg) {
                    handleAlipayResult(msg);
                    super.handleMessage(msg);
                }
            };
        }
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the field, not the parameter; both hold the same activity because it was
                // assigned above.
                PayTask alipay = new PayTask(AlipayRecharge.this.activity);
                Map<String, String> result = alipay.payV2(payUrl, true);
                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
