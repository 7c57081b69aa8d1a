/*
 * Singleton that links a host game's Activity to server configuration, update prompts, push
 * services, analytics, payment and social sharing. initApplication sets up analytics and push and,
 * through initPush, reads the WeChat app id from manifest meta-data, so it is meant to run before
 * init. init checks its arguments, stores the Activity, fills UserParam and calls
 * requestInitConfig. On code 0 that request chains into checkUpdate, whose branches either call
 * the init notifier's onSuccess or open an UpdateDialog. The fields downloadUrl, deniedPermissions
 * and pendingShareImage carry state from a permission request to its callback: request 10086
 * resumes an APK download and 10087 resumes a QQ image share.
 */
package com.pridanix.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MeizuRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.custom.AppInstallChecker;
import com.custom.CustomEntry;
import com.qq.gdt.action.GDTAction;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.evtelin.sdk.TrackingEntry;
import com.pridanix.bean.PayOrder;
import com.pridanix.bean.PayWay;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.dialog.Callback;
import com.pridanix.dialog.ExitConfirmDialog;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.permission.PermissionHelper;
import com.pridanix.pay.AlipayRecharge;
import com.pridanix.util.ApkDownloader;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.LogUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.WebPayView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class Sdk implements EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks{

    /**
     * Zero-length array used only as the monitor for the double-checked creation in getInstance.
     */
    private static byte[] instanceLock = new byte[0];
    /**
     * volatile so that a thread reading a non-null value in getInstance's unlocked check sees a
     * fully built object.
     */
    public volatile static Sdk instance;
    private final String TAG = "PridaNix";

    /**
     * Static and filled by initPush from the "wechatappid" meta-data; init passes it to
     * WXAPIFactory, so it stays null if init runs before initApplication.
     */
    public static String wechatAppId;

    /**
     * Set only by init after its checks pass; the share, update and toast code all read this
     * field.
     */
    private Activity activity;

    public static boolean isStop = false;
    public static boolean exitEnabled = true;

    /**
     * Written by the UpdateDialog constructor and read by the permission callbacks, so a download
     * can resume after the storage permission is granted.
     */
    private String downloadUrl;

    //存储未完成的请求参数
    private ArrayList<Map<String, Object>> pendingRequests = new ArrayList<>();

    /**
     * Neither items nor count is touched by the methods shown here.
     */
    public ArrayList<PayOrder> items = new ArrayList<>();
    int count = 0;

    private IWXAPI wxApi;       //wx api
    /**
     * Created once by init and unregistered and nulled in onDestroy, so a later init registers a
     * new one.
     */
    private BroadcastReceiver wxRefreshReceiver;    //用于向微信sdk注册自己
    /**
     * Kept as a field so the permission callbacks for request 10086 can dismiss the dialog once
     * the download starts.
     */
    private UpdateDialog updateDialog;
    /**
     * Base64 image held while the storage permission is requested, so onRequestPermissionsResult
     * can call QQShareImage again with it for request code 10087.
     */
    String pendingShareImage;

    /**
     * Starts with the storage permission and is replaced with the still-denied subset each time a
     * permission check runs, so onPermissionsDenied re-requests only those.
     */
    private String[] deniedPermissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Defaults to true and is set back to true in onDestroy; it is read and written only through
     * isCanAutoLogin and setCanAutoLogin.
     */
    private boolean autoLogin = true;

    //得到外部存储卡目录
    private String getExternalDir() {
        // Evaluates to null when external storage is not mounted.
        File sdDir = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment.getExternalStorageDirectory() : null;
        return sdDir.toString();
    }

    //权限申请成功回调，10086为更新下载的请求
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Handles only request 10086, the update download: it builds a downloader with a Handler
        // on the calling thread, downloads from the URL stored by UpdateDialog, then closes the
        // dialog.
        Log.e("Permission", "-------onPermissionsGranted");

        if(requestCode == 10086) {
            ApkDownloader apkDownloader = new ApkDownloader(activity,new Handler());
            apkDownloader.downNewApk(downloadUrl);
            updateDialog.dismiss();
        }
    }

    /**
     * Returns false as soon as it finds one PERMISSION_DENIED entry; an empty array yields true.
     */
    private boolean allGranted(int[] grantResults) {
        for (int index = 0; index < grantResults.length; index++) {
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    //用于显示拒绝权限的情形
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Permanently denied means the system dialog no longer appears, so the user is sent to app
        // settings with a message naming the missing permissions; otherwise the same request code
        // is asked again, so the original flow resumes once the permission is granted.
        Log.e("Permission", "-------onPermissionsDenied");
        if ( EasyPermissions.somePermissionPermanentlyDenied(activity, perms)){
            deniedPermissions = PermissionHelper.getDeniedPermissions(activity, deniedPermissions);
            PermissionHelper.PermissionDialog(activity,PermissionHelper.permissionText(deniedPermissions) + "请在应用权限管理进行设置！");
        }else{
            EasyPermissions.requestPermissions(activity, PermissionHelper.permissionText(deniedPermissions), requestCode, deniedPermissions);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull  String[] permissions, @NonNull int[] grantResults) {
        // Passes the result to EasyPermissions with the activity as receiver, then handles it
        // directly: any denial shows a toast, 10087 repeats the pending QQ share and 10086 starts
        // the update download.
        Log.e("Permission", "-------onRequestPermissionsResult");
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, activity);

        if(!allGranted(grantResults)) {
            Toast.makeText(activity, "应用缺少必要权限，请点击\"权限\"，打开所需要的权限。",
                    Toast.LENGTH_LONG).show();
        } else if(requestCode == 10087) {
            QQShareImage(pendingShareImage);
        } else if(requestCode == 10086) {
            Log.e("Permission", "-------onRequestPermissionsResult success");
            ApkDownloader apkDownloader = new ApkDownloader(activity,new Handler());
            apkDownloader.downNewApk(downloadUrl);
            updateDialog.dismiss();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {
        Log.e("Permission", "-------onRationaleAccepted");
    }

    @Override
    public void onRationaleDenied(int requestCode) {
        Log.e("Permission", "-------onRationaleDenied");
    }

    //请求调用初始化配置接口
    private void requestInitConfig(final Activity context, final String productCode) {
        // Collects device identifiers, Base64-encoded model and OS strings and fixed os/version
        // values into a TreeMap, so iteration over the params follows key order. sign is put last,
        // after every other field, so it is computed over all of them.
        final String uniqueid = SdkUtils.getImei(context);
        String equipmentname = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentos = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
        String oaid = SdkUtils.getOaid(context.getApplicationContext());
        String idfa = "";

        //请求加入请求池，方法体中还有删除的
        final Map<String, Object> params = new TreeMap<>();
        params.put("product_code", productCode);
        params.put("package_code", getChannel(context));
        params.put("equipmentname", equipmentname);
        params.put("equipmentos", equipmentos);
        params.put("idfa", idfa);
        params.put("mac", SdkUtils.getMac());
        params.put("uniqueid", uniqueid);
        params.put("oaid", oaid);
        params.put("time", System.currentTimeMillis());
        params.put("os", "android");
        params.put("version", "2.0.7");
        params.put("uuid", SdkUtils.getUuid(context));
        params.put("imei", SdkUtils.getImei(context));
        params.put("androidid", SdkUtils.getAndroidid(context));
        params.put("sign", SdkUtils.getSign(params));
        // Added to pendingRequests before sending; only the success callback removes it.
        pendingRequests.add(params);

        HttpUtil.sendGetRequest(ApiUrls.initUrl, params, new HttpRequestTask(context, false) {
            @Override
            public void callbackError(String message) {
                // Transport failure is reported straight to the init notifier with an empty second
                // argument.
                PridaNix.getInstance().getmInitNotifier().onFailed(message, "");
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                //请求完成，将请求移出池
                pendingRequests.remove(params);
                LogUtil.error(TAG, data.toString());
                String msg = data.optString("msg");
                // A body with code 0 starts tracking and copies every config flag into UserParam.
                // A missing or mistyped key throws JSONException, which reports failure with the
                // server msg and the exception text. A non-zero code reports failure with msg
                // alone.
                if (data != null && data.optInt("code") == 0) {
                    //初始化统计SDK
                    TrackingEntry.getInstance().init(context, productCode);
                    try {
                        JSONObject object = data.getJSONObject("data");
                        UserParam.setEnableCharge(object.getInt("enable_charge"));
                        UserParam.setEnableRegist(object.getInt("enable_register"));
                        UserParam.setNeedIdentify(object.getInt("real_name_auth"));
                        UserParam.setAgreement(object.getInt("enable_agreement"));
                        UserParam.setEnableCustom(object.getInt("customer_service"));
                        UserParam.setCash(object.getInt("cashback_status"));
                        UserParam.setShowGift(object.getInt("show_gift"));
                        UserParam.setShowCustomer(object.getInt("show_customer_service"));
                        UserParam.setPosition(object.getString("assistive_touch_position"));
                        UserParam.setFloatOffset(object.getInt("assistive_touch_offset"));

                        //游客试玩参数
                        String tip = object.getString("lang_gametime_full");
                        int guestTime = object.getInt("guest_gametime_limit");
                        UserParam.setGuestTips(tip);
                        UserParam.setGuestTime(guestTime);

                        JSONArray array = object.getJSONArray("pay_channels");
                        //简单的从无到有初始化列表，没啥特殊处理
                        UserParam.getPayWays().clear();
                        for(int index = 0; index < array.length(); index++) {
                            JSONObject payWay = array.getJSONObject(index);
                            String pay_channel = payWay.getString("pay_channel");
                            String pay_way_name = payWay.getString("name");
                            String payment_method = payWay.getString("payment_method");
                            UserParam.getPayWays().add(new PayWay(pay_channel, pay_way_name, payment_method));
                        }

                        // Init success is not reported here; checkUpdate reports it, either at
                        // once or when the update dialog is closed. The config object is passed on
                        // as the payload of that onSuccess.
                        checkUpdate(object.toString());
                        UserParam.setHeartbeat(object.getInt("heartbeat"));
                    } catch (JSONException e) {
                        e.printStackTrace();

                        PridaNix.getInstance().getmInitNotifier().onFailed(msg, e.toString());
                        return;
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
                else {
                    PridaNix.getInstance().getmInitNotifier().onFailed(msg, "");
                }
            }
        });
    }

    private void initPush(Context context) {
        String miAppId = "";
        String miAppKey = "";
        String meizuAppId = "";
        String meizuAppKey = "";

        // -1 stays in place if the package lookup fails, so push setup is then skipped. The lookup
        // also sets the static wechatAppId as a side effect.
        int openPush = -1;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            openPush = appInfo.metaData.getInt("openPush");       //是否开启push
            wechatAppId = appInfo.metaData.getString("wechatappid");      //微信id
            appInfo.metaData.getInt("isHW");    //是否开启华为

            if(openPush == 1) {
                // Removes the literal prefix "xiaomi" from the stored value; for example
                // "xiaomi123" becomes "123".
                miAppId = appInfo.metaData.getString("miappid").replace("xiaomi","");      //小米app id
                miAppKey = appInfo.metaData.getString("miappkey").replace("xiaomi","");

                // Bundle.getInt returns 0 for a missing key, so an absent Meizu id becomes "0".
                meizuAppId = appInfo.metaData.getInt("meizuappid") + "";
                meizuAppKey = appInfo.metaData.getString("meizuappkey");
            }

            Log.e("PUSH", "push==========================================================" + openPush);
            Log.e("PUSH", "miappid==========================================================" + miAppId);
            Log.e("PUSH", "miappkey==========================================================" + miAppKey);
            Log.e("PUSH", "meizuappid==========================================================" + meizuAppId);
            Log.e("PUSH", "meizuappkey==========================================================" + meizuAppKey);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Initialises cloud push and registers each vendor channel only when openPush is 1.
        if(openPush == 1) {
            initCloudPush(context);
            MiPushRegister.register(context, miAppId, miAppKey);
            HuaWeiRegister.register(context);
            MeizuRegister.register(context, meizuAppId, meizuAppKey);

            //8.0push 要求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String id = "1";
                String description = "notification description";
                int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel mChannel = new NotificationChannel(id, "notification channel", importance);
                mChannel.setDescription(description);
                //Set whether the notification light is on or not
                mChannel.enableLights(true);
                //设置notification light color
                mChannel.setLightColor(Color.RED);
                //Set whether notifications using this channel can vibrate or not
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    //初始化云推送sdk
    private void initCloudPush(Context context) {
        // 初始化推送服务
        PushServiceFactory.init(context);

        /**
         * 初始化
         */
        PushServiceFactory.getCloudPushService().register(context, new CommonCallback() {
            // Registration only logs its outcome; nothing else waits on it.
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, "init cloudchannel success");
            }
            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void reportDevice(final Context context) {
        // Builds the same device fields as requestInitConfig, but takes the product code from
        // UserParam and adds a "data" value. That value is a JSON array text holding one object
        // with uid and time, such as [{"uid":..,"time":..}]. The sign is then computed over all of
        // it and the map is POSTed as JSON to the logout-behaviour endpoint.
        final String uniqueid = SdkUtils.getImei(context);
        String equipmentname = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentos = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
        String oaid = SdkUtils.getOaid(context);
        String idfa = "";

        final Map<String, Object> params = new TreeMap<>();
        params.put("product_code", UserParam.getProductCode());
        params.put("package_code", getChannel(context));
        params.put("equipmentname", equipmentname);
        params.put("equipmentos", equipmentos);
        params.put("idfa", idfa);
        params.put("mac", SdkUtils.getMac());
        params.put("uniqueid", uniqueid);
        params.put("oaid", oaid);
        params.put("time", System.currentTimeMillis());
        params.put("os", "android");
        params.put("version", "2.0.7");
        params.put("uuid", SdkUtils.getUuid(context));
        params.put("imei", SdkUtils.getImei(context));
        params.put("androidid", SdkUtils.getAndroidid(context));

        JSONObject inner = new JSONObject();
        try {
            inner.put("uid", UserParam.getUid());
            inner.put("time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        params.put("data", "[" + inner.toString() + "]");
        params.put("sign", SdkUtils.getSign(params));

        Log.e("Sdk", "-----------------onDestroy 开始请求打点");

        // The callback is tied to the stored activity field rather than the context argument, and
        // the response is only logged.
        HttpUtil.sendPostRequest(ApiUrls.logoutBehaviorUrl, new JSONObject(params), new HttpRequestTask(activity, false) {
            @Override
            public void callbackError(String message) {
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                Log.e("Sdk", "-----------------onDestroy 请求打点" + data.toString());
                LogUtil.error(TAG, data.toString());
                String msg = data.optString("msg");
                if (data != null && data.optInt("code") == 0) {

                } else {

                }
            }
        });
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static Sdk getInstance() {
        if(instance == null)
        {
            synchronized (instanceLock)
            {
                if(instance == null)
                    instance = new Sdk();
            }
        }

        return instance;
    }

    //版本强更弹窗
    public class UpdateDialog extends Dialog {
        /**
         * Non-static inner class, so it writes the outer downloadUrl and deniedPermissions fields
         * and shares them with the permission callbacks.
         */
        private Activity activity;
        private ImageView closeView;
        private Button sureButton;
        private LinearLayout checkLayout;
        private CheckBox checkBox;

        public UpdateDialog(@NonNull Context context) {
            super(context);
        }

        public UpdateDialog(@NonNull final Context context, int themeResId, int force, final JSONObject data, final String downloadUrl) {
            super(context, themeResId);
            this.activity = (Activity) context;
            Sdk.this.downloadUrl = downloadUrl;
            setContentView(ResourceUtil.getLayoutId(context, "whale_update_tip"));
            setCanceledOnTouchOutside(false);
            closeView = (ImageView) findViewById(ResourceUtil.getId(activity, "whale_update_close"));
            sureButton = (Button) findViewById(ResourceUtil.getId(activity, "update_sure"));
            checkLayout = (LinearLayout) findViewById(ResourceUtil.getId(activity, "tip_ll_check"));
            checkBox = (CheckBox) findViewById(ResourceUtil.getId(activity, "checkbox"));

            // force 2 removes the close button, so the only way on is to update. force 1 shows the
            // "don't remind" checkbox area, and other non-zero values show neither change.
            if (force == 2) {
                closeView.setVisibility(View.GONE);
            }

            if (force == 1) {
                checkLayout.setVisibility(View.VISIBLE);
            }

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing counts as finishing init, so the notifier gets the config data. A
                    // ticked checkbox stores today's date as yyyy-MM-dd under "UpdateTime" in the
                    // "LastUpdateTipTime" preferences.
                    PridaNix.getInstance().getmInitNotifier().onSuccess(data.toString());

                    if (checkBox.isChecked()){
                        Log.e("check","选中复选框");
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                        String date= sdf.format(new Date());

                        SharedPreferences preferences = Sdk.this.activity.getSharedPreferences("LastUpdateTipTime", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();

                        editor.putString("UpdateTime", date);
                        editor.apply();
                    }else{
                        Log.e("check","没有选中复选框");
                    }
                    dismiss();
                }
            });

            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the storage permission, request 10086 is started and the dialog
                    // stays open; the permission callbacks later download and dismiss it through
                    // the updateDialog field.
                    deniedPermissions = PermissionHelper.getDeniedPermissions(context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    if (deniedPermissions != null && deniedPermissions.length > 0) {
                        EasyPermissions.requestPermissions((Activity)context, PermissionHelper.permissionText(deniedPermissions), 10086,
                                deniedPermissions);
                    } else {
                        //下载新版本
                        ApkDownloader apkDownloader = new ApkDownloader(Sdk.this.activity,new Handler());
                        apkDownloader.downNewApk(downloadUrl);
                        dismiss();
                    }
                }
            });

            setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    //开启强更弹窗
    private void checkUpdate(final String product) {
        // Asks the server whether this channel's version needs an update; force is sent as "1" in
        // the request.
        Map<String, Object> params = new TreeMap<>();
        params.put("package_code", SdkUtils.getChannel(activity));
        params.put("version", "2.0.7");
        params.put("force", "1");
        HttpUtil.sendGetRequest(ApiUrls.checkUpdateUrl, params, new HttpRequestTask(activity, false) {
            @Override
            public void callbackError(String message) {
                // A failed check does not block the game: init is reported as successful with the
                // config data.
                PridaNix.getInstance().getmInitNotifier().onSuccess(product);
            }

            @Override
            public void callbackSuccess(JSONObject data) {
                try {
                    final JSONObject object = data.getJSONObject("data");
                    String downloadUrl = object.getString("download");
                    int force = object.getInt("force");
                    // Reply force 0 goes straight to success. force 2 always shows the dialog.
                    // force 1 shows it only when SdkUtils.isDiffDayTip returns true for the
                    // activity. Any other value, and any JSON error, also reports success.
                    if (force == 0) {
                        PridaNix.getInstance().getmInitNotifier().onSuccess(product);
                    } else if (force == 2 || (force == 1 && SdkUtils.isDiffDayTip(activity))){
                        updateDialog = new UpdateDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"), force, new JSONObject(product), downloadUrl);
                        updateDialog.show();
                    } else {
                        PridaNix.getInstance().getmInitNotifier().onSuccess(product);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    PridaNix.getInstance().getmInitNotifier().onSuccess(product);
                }
            }
        });
    }

    /**
     * 分享图片（本地图片）到QQ
     * @param imgData 图片base64
     */
    public void QQShareImage(String imgData) {
        // The QQ client check comes before anything else, so no permission prompt appears when QQ
        // is missing.
        if(!AppInstallChecker.isQQClientAvailable(activity)) {
            Toast.makeText(activity,"您尚未安装QQ，请先安装QQ",Toast.LENGTH_LONG).show();
            return;
        }

        // The image is stored before the permission check so request 10087 can replay this call
        // after the grant.
        pendingShareImage = imgData;

        deniedPermissions = PermissionHelper.getDeniedPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});

        if (deniedPermissions != null && deniedPermissions.length > 0) {
            EasyPermissions.requestPermissions(activity, PermissionHelper.permissionText(deniedPermissions), 10087,
                    deniedPermissions);
            return;
        }

        // Drops a data-URI header: "data:image/png;base64,AAAA" becomes "AAAA". Without a comma,
        // indexOf gives -1, so the start is 0 and the whole string is kept.
        imgData = imgData.substring(imgData.indexOf(",") + 1, imgData.length());
        String qqAppId = null;

        try {
            // The "qqappid" meta-data value has the literal "tencent" removed before it is used as
            // the QQ app id.
            qqAppId = activity.getApplication().getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("qqappid").replace("tencent","");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        byte[] decodedString = Base64.decode(imgData, Base64.DEFAULT);
        for(int index = 0; index < decodedString.length; index++) {
            if(decodedString[index] < 0) {
                decodedString[index] += 256;
            }
        }
        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        String path = null;
        // The PNG goes under DCIM on external storage with a millisecond timestamp plus "qq.png"
        // as its name, so repeated shares do not overwrite each other. The QQ share reads the
        // image from this local path.
        String photoPath = getExternalDir() + "/DCIM/";
        try {
            File photoFile = new File(photoPath);
            path = photoPath + System.currentTimeMillis() + "qq.png";
            File file = new File(path);
            if (!photoFile.exists()) {
                photoFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream buffer = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 90, buffer);
                buffer.flush();
            } finally {
                buffer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "分享错误", Toast.LENGTH_SHORT).show();
            return;
        }

        // On finish the share notifier gets {"status":0} through onSuccess. Both error and cancel
        // send {"status":1} through onCancel.
        Tencent tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("imageLocalUrl", path);//分享的本地图片路径
        bundle.putInt("req_type", 5);
        bundle.putInt("cflag", 2);
        tencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
                try {
                    JSONObject data = new JSONObject();
                    data.put("status", 0);
                    PridaNix.getInstance().getmQQShareNotifier().onSuccess(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(UiError uiError) {
                try {
                    JSONObject data = new JSONObject();
                    data.put("status", 1);
                    PridaNix.getInstance().getmQQShareNotifier().onCancel(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(activity, "分享错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                try {
                    JSONObject data = new JSONObject();
                    data.put("status", 1);
                    PridaNix.getInstance().getmQQShareNotifier().onCancel(data.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * 分享链接到QQ
     * @param title 标题
     * @param text 正文
     * @param url 链接
     */
    public void QQShareLink(String title, String text, String url) {
        // Same QQ check and app-id lookup as QQShareImage, but it sends a title, summary and
        // target URL and needs no storage permission or file. Every callback of its listener is
        // empty.
        if(!AppInstallChecker.isQQClientAvailable(activity)) {
            Toast.makeText(activity,"您尚未安装QQ，请先安装QQ",Toast.LENGTH_LONG).show();
            return;
        }

        String qqAppId = null;

        try {
            qqAppId = activity.getApplication().getPackageManager().getApplicationInfo(activity.getPackageName(),PackageManager.GET_META_DATA).metaData.getString("qqappid").replace("tencent","");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Tencent tencent = Tencent.createInstance(qqAppId, activity.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", text);
        bundle.putString("targetUrl", url);
        tencent.shareToQQ(activity, bundle, new IUiListener() {
            @Override
            public void onComplete(Object o) {
            }

            @Override
            public void onError(UiError uiError) {
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onWarning(int i) {

            }
        });
    }

    /**
     * 调起支付宝支付
     * @param activity
     * @param payInfo 支付信息
     * @param isH5Orders 是否是h5的订单
     */
    public void callAli(Activity activity, String payInfo, boolean isH5Orders) {
        // Hands the order string to AlipayRecharge; isH5Orders is passed through unchanged.
        AlipayRecharge alipayRecharge = new AlipayRecharge();
        alipayRecharge.aliPayLogic(activity, payInfo, isH5Orders);
    }

    /**
     * 保存分享截图
     * @param activity
     * @param imgData 图片base64
     */
    public void callSaveScreen(Activity activity, String imgData) {
        // Decodes the Base64 image the same way as QQShareImage, after stripping any data-URI
        // header. It saves the result as <millis>.png under DCIM and reports the folder or the
        // failure by toast. It does not check the storage permission itself.
        imgData = imgData.substring(imgData.indexOf(",") + 1, imgData.length());
        byte[] decodedString = Base64.decode(imgData, Base64.DEFAULT);
        for(int index = 0; index < decodedString.length; index++) {
            if(decodedString[index] < 0) {
                decodedString[index] += 256;
            }
        }
        Bitmap image = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

        String sdcard = getExternalDir();
        String photoPath = sdcard + "/DCIM/";
        try {
            File photoFile = new File(photoPath);
            String path = photoPath + System.currentTimeMillis() + ".png";
            File file = new File(path);
            if (!photoFile.exists()) {
                photoFile.mkdirs();
            }
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream buffer = new FileOutputStream(file);
            try {
                image.compress(Bitmap.CompressFormat.PNG, 90, buffer);
                buffer.flush();
            } finally {
                buffer.close();
            }
            Toast.makeText(activity, "截屏文件已保存至" + photoPath + "下", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "截屏保存失败", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * 调起微信支付
     * @param activity
     * @param url 支付参数
     */
    public void callWebPay(Activity activity, String url) {
        // Opens the payment URL in a WebPayView; the second constructor argument is fixed to true.
        WebPayView payview = new WebPayView(activity, true);
        payview.showWeiXinView(url);
    }

    /**
     * 检查网络连接
     * @param activity
     */
    public void checkNetwork(final Activity activity) {
        // Acts only when there is no active network or it is not connected. Confirming the dialog
        // opens system settings with request code 99; only API levels above 10 use the general
        // settings screen, and older ones use wireless settings.
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        if(info == null || !info.isConnected()) {
            Toast.makeText(activity, "网络连接失败", Toast.LENGTH_SHORT).show();
            NetworkTipDialog dialog = new NetworkTipDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"), new Callback() {
                @Override
                public void onClick() {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        activity.startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 99);
                    } else {
                        //10及以前
                        activity.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 99);
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * 用户点击
     */
    public void clickScreen() {
        // Forwards the tap to the tracking SDK and nothing more.
        TrackingEntry.getInstance().click();
    }

    /**
     * 退出游戏
     * @param activity
     */
    public void exit(final Activity activity) {
        // The static exitEnabled flag lets the host turn this method off entirely. A logged-in
        // user gets a confirmation dialog; anyone else finishes the activity at once.
        if(!exitEnabled) {
            return;
        }

        if (User.getInstance().isHasLogined()) {
            ExitConfirmDialog confirmDialog = new ExitConfirmDialog(activity, ResourceUtil.getStyleId(activity, "whale_dialog"));
            confirmDialog.show();
        } else {
            activity.finish();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 获得子渠道
     * @param context
     * @return
     */
    public String getChannel(Context context) {
        // The sub-channel comes from the tracking SDK and is used as package_code in the requests
        // above.
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    /**
     * 获得设备信息
     * @param activity
     * @param deviceId
     * @return json字符串
     */
    public String getInfo(Activity activity, String deviceId) {
        // Returns device and package info as JSON text with the caller's deviceId added. If a put
        // throws, the fields added so far are still returned.
        String uniqueid = SdkUtils.getImei(activity);
        String equipmentname = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentos = SdkUtils.getBase64(SdkUtils.getDeviceVersion());

        JSONObject data = new JSONObject();
        try {
            data.put("uniqueid", uniqueid);
            data.put("package_code", SdkUtils.getChannel(activity));
            data.put("mac", SdkUtils.getMac());
            data.put("idfa", "");
            data.put("os", "android");
            data.put("equipmentos", equipmentos);
            data.put("equipmentname", equipmentname);
            data.put("product_code", SdkUtils.getProductCode(activity));
            data.put("device_id", deviceId);
            data.put("package_name", SdkUtils.getPackageName(activity));
            data.put("isNative", SdkUtils.getLoadType(activity));
            data.put("sdk_version", "2.0.7");
            data.put("oaid", SdkUtils.getOaid(activity));
            data.put("uuid", SdkUtils.getUuid(activity));
            data.put("androidid", SdkUtils.getAndroidid(activity));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }

    /**
     * 获得加载类型
     * @param context
     * @return
     */
    public String getLoadType(Context context) {
        return TrackingEntry.getInstance().getLoadType(context);
    }

    /**
     * Posts the same device report that onDestroy sends.
     */
    public void inBackground(Context context){
        reportDevice(context);
    }

    /**
     * SDK初始化
     * @param activity
     * @param productCode
     * @param productKey
     * @param game
     */
    public void init(final Activity activity, String productCode, String productKey, String game) {
        //注册微信
        wxApi = WXAPIFactory.createWXAPI(activity, wechatAppId, true);
        //收到微信刷新广播时重新注册
        if (wxRefreshReceiver == null) {
            // Registered only when no receiver exists yet, so calling init again does not register
            // twice. On the refresh broadcast the app registers with WeChat again using
            // wechatAppId.
            wxRefreshReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 将该app注册到微信
                    wxApi.registerApp(wechatAppId);
                }
            };
            activity.registerReceiver(wxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        }

        if (activity == null) {
            LogUtil.error(TAG, "Activity参数不能为空");
            PridaNix.getInstance().getmInitNotifier().onFailed("Activity参数不能为空", "");
        }
        if (TextUtils.isEmpty(productCode)) {
            LogUtil.error(TAG, "productCode");
            PridaNix.getInstance().getmInitNotifier().onFailed("productCode参数不能为空", "");
            return;
        }
        if (TextUtils.isEmpty(productKey)) {
            LogUtil.error(TAG, "productKey");
            PridaNix.getInstance().getmInitNotifier().onFailed("productKey参数不能为空", "");
            return;
        }
        //读取元数据
        if (!SdkUtils.gameInfoExist(activity.getApplication())) {
            // gameInfoExist reads the config file. The two checks after it test UserParam values
            // already present before this call, because the setters below run only after the
            // checks pass.
            Toast.makeText(activity, "初始化失败！读取参数失败！请检查eyugame_config.xml参数是否配置正确!", Toast.LENGTH_LONG).show();
            PridaNix.getInstance().getmInitNotifier().onFailed("初始化失败！初始化配置文件获取错误!", "");
            return;
        }
        if(TextUtils.isEmpty(UserParam.getProductCode())) {
            Toast.makeText(activity, "初始化失败！productcode参数不能为空!", Toast.LENGTH_LONG).show();
            LogUtil.error(TAG, "初始化失败！dmappid参数不能为空");
            PridaNix.getInstance().getmInitNotifier().onFailed("初始化失败！productcode参数不能为空!", "");
            return;
        }

        if(TextUtils.isEmpty(UserParam.getGame())) {
            Toast.makeText(activity, "初始化失败！game参数不能为空!", Toast.LENGTH_LONG).show();
            LogUtil.error(TAG, "初始化失败！game参数不能为空");
            PridaNix.getInstance().getmInitNotifier().onFailed("初始化失败！game参数不能为空!", "");
            return;
        }

        // The activity is stored only after every check has passed, so a failed init keeps any
        // earlier activity.
        this.activity = activity;

        //初始化参数
        UserParam.setProductKey(productKey);
        UserParam.setProductCode(productCode);
        UserParam.setChannel(getChannel(this.activity));
        UserParam.setGame(game);
        //请求初始化配置
        requestInitConfig(activity, productCode);
        //初始化自定义的功能
        CustomEntry.getInstance(this.activity).init(true);

        Log.e("PridaNix", "1111111111111111111111111");
    }

    /**
     * SDK初始化，其中h5Game参数用于判断是否是h5游戏
     * @param activity
     * @param productCode
     * @param productKey
     * @param game
     * @param h5Game
     */
    public void init(final Activity activity, String productCode, String productKey, String game, boolean h5Game) {
        // Records the H5 flag before delegating, so it is set even if init then fails a check.
        UserParam.setIsH5Game(h5Game);
        init(activity, productCode, productKey, game);
    }

    /**
     * 在Application中调用，用于初始内部SDK
     * @param context
     */
    public void initApplication(final Context context) {
        /*****************************************头条***************************************/
        initTouTiao(context);

        /*****************************************推送***************************************/
        initPush(context);
    }

    /**
     * 初始化广点通
     * @param context
     */
    public void initGDT(final Context context) {
        Log.e("GDT", "==================================1111111111111111111111111111");

        // Initialises the GDT SDK only when game info is readable and its flag is 1; the source id
        // and key come from UserParam.
        if (SdkUtils.gameInfoExist(context)) {
            Log.e("GDT", "==================================22222222222222222222222222");
            if (UserParam.getGdt() == 1) {
                Log.e("GDT", "==================================333333333333333333333333333333");

                GDTAction.init(context, UserParam.getGdtSourceId(), UserParam.getGdtKey());
            }
        }
    }

    /**
     * 初始化头条
     * @param context
     */
    public void initTouTiao(final Context context) {
        //检查参数
        if (SdkUtils.gameInfoExist(context)) {
            //直接判断是否开启头条
            if (UserParam.getToutiao() == 1) {
                //参数使用
                String tt_appid = "" + UserParam.getTtAppid();
                // An empty or null channel becomes "default" before the analytics config is built.
                String current_channel = SdkUtils.getChannel(context);
                if(current_channel == null || current_channel.equals("")) {
                    current_channel = "default";
                }
                Log.e("TOUTIAO", "appid=" + tt_appid + ";channel=" + current_channel);

                InitConfig config = new InitConfig(tt_appid, current_channel);
                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setAbEnable(true);
                config.setAutoStart(true);

                AppLog.init(context, config);
            }
        }
    }

    /**
     * Reads the flag that onDestroy sets back to true.
     */
    public boolean isCanAutoLogin() {
        return autoLogin;
    }

    //和isCanAutoLogin配套使用
    public void setCanAutoLogin(boolean canAutoLogin) {
        // Sets the flag that isCanAutoLogin returns.
        this.autoLogin = canAutoLogin;
    }

    /**
     * The host Activity must forward onActivityResult here, or QQ share results never reach this
     * listener. This path only shows toasts and does not call the share notifier.
     */
    public void onActivityResult(int request, int result, Intent intent) {
        Tencent.onActivityResultData(request,result,intent, new IUiListener() {
            @Override
            public void onComplete(Object o) {
                Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(UiError uiError) {
                Toast.makeText(activity, "分享错误", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {
                Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onWarning(int i) {

            }
        });

    }

    public void onCreate(Context context) {
    }

    /**
     * Clears login state, stops Online and unregisters the WeChat receiver, nulling it so a later
     * init can register again. context must be an Activity because of the cast for CustomEntry. It
     * ends with the same device report as inBackground.
     */
    public void onDestroy(Context context) {
        Log.e("Sdk", "-----------------onDestroy called");

        User.getInstance().setHasLogined(false);
        getInstance().setCanAutoLogin(true);
        Online.getInstance().destroy();

        //解绑微信占位广播
        if(wxRefreshReceiver != null) {
            context.unregisterReceiver(wxRefreshReceiver);
            wxRefreshReceiver = null;
        }

        //销毁自定义的功能
        CustomEntry.getInstance((Activity)context).onDestroy();

        if (UserParam.getToutiao() == 1) {
            AppLog.setUserUniqueID(null);
        }

        reportDevice(context);
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Each tracker is paused only if it was enabled, using the same UserParam flags as onResume.
     */
    public void onPause(Context context) {
        TrackingEntry.getInstance().onPause();
        if (UserParam.getToutiao() == 1) {
            AppLog.onPause(context);
        }
    }

    /**
     * When GDT is enabled, every resume logs START_APP with length_of_stay set to 1.
     */
    public void onResume(Context context) {
        TrackingEntry.getInstance().onResume((Activity) context);
        if (UserParam.getToutiao() == 1) {
            AppLog.onResume(context);
        }

        if (UserParam.getGdt() == 1) {
            JSONObject js= new JSONObject();
            try {
                js.put("length_of_stay", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            //START_APP为激活app一定要用的行为，启动app时需要调用
            GDTAction.logAction("START_APP", js);
        }
    }

    public void onRestart(Context context) {
    }

    /**
     * Both onStart and onStop cast context to Activity, so an Activity must be passed.
     */
    public void onStart(Context context) {
        TrackingEntry.getInstance().onStart((Activity) context);

        Online.getInstance().onStart((Activity) context);
    }

    public void onStop(Context context) {
        TrackingEntry.getInstance().onStop((Activity) context);

        Online.getInstance().onStop((Activity) context);
    }

    /**
     * Strips any data-URI header, decodes the image, attaches it and sends a 100x150 PNG
     * thumbnail. The transaction id is the millisecond time plus "pic" plus the scene, e.g. scene
     * 0 gives "<millis>pic0". wxApi must have been created by init first.
     */
    public void wechatShare(String data, int scene) {
        data = data.substring(data.indexOf(",") + 1, data.length());
        if(!AppInstallChecker.isWeixinAvilible(activity)){
            Toast.makeText(activity,"您尚未安装微信，请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }

        byte[] dataString = Base64.decode(data, Base64.DEFAULT);
        for(int index = 0; index < dataString.length; index++) {
            if(dataString[index] < 0) {
                dataString[index] += 256;
            }
        }

        Bitmap bmp = BitmapFactory.decodeByteArray(dataString, 0, dataString.length);

        WXImageObject imgObj = new WXImageObject(bmp);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,100,150, true);
        // bmp is recycled only after the image object and the scaled thumbnail have been made from
        // it.
        bmp.recycle();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumbBmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        msg.thumbData = output.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis()) + "pic" + scene;
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    /**
     * 微信分享链接
     * @param url
     * @param title
     * @param description
     * @param scene
     */
    public void wechatShareLink(String url, String title, String description, int scene) {
        // The link thumbnail is the app's "icon" drawable. The transaction id is the time plus
        // "link" plus the scene, so a link share and an image share with the same scene get
        // different ids.
        if(!AppInstallChecker.isWeixinAvilible(activity)){
            Toast.makeText(activity,"您尚未安装微信，请先安装微信",Toast.LENGTH_LONG).show();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), ResourceUtil.getDrawableId(activity, "icon"));
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.PNG, 100, output);
        msg.setThumbImage(thumb);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis()) + "link" + scene;
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }
}
