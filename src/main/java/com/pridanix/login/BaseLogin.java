/*
 * Builds a signed login or registration request from the caller's parameters plus device
 * identifiers and sends it. An accepted response updates the shared user state, stores the account
 * locally and opens whatever follow-up screens the response codes and UserParam settings call for.
 * A subclass's callLogin must assign activity before calling loginLogic, because the request setup
 * and both callbacks use it. loginLogic keeps password and fromAuto in fields, overwriting them on
 * each call; the success callback, notifyLoginSuccess and the exit dialog read them later. logout
 * sends a similarly signed token request and, on success, removes floating views and clears the
 * logged-in flags.
 */
package com.pridanix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.qq.gdt.action.GDTAction;
import com.evtelin.sdk.TrackingEntry;
import com.pridanix.dialog.Callback;
import com.pridanix.dialog.ExitDialog;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.dialog.SaveDialog;
import com.pridanix.activity.AgreementActivity;
import com.pridanix.activity.GuestRegistActivity;
import com.pridanix.activity.IdentifyActivity;
import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.SetUsernameActivity;
import com.pridanix.bean.UserInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.sdk.Online;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.ToastUtil;
import com.pridanix.util.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses only choose the endpoint URL in callLogin; all request building and response handling
 * is shared here.
 */
public abstract class BaseLogin {
    /**
     * Set by callLogin and used for device lookups, the package name, the failure toast and
     * finish() after a login.
     */
    public Activity activity;

    /**
     * A new floating view is created on every accepted login; logout finds such views through the
     * decor view, not through this field.
     */
    private FloatView_util floatView;

    /**
     * Plain password taken from the passwordsee entry and shown to guests in SaveDialog; it is
     * reset to empty on each loginLogic call.
     */
    private String password = "";

    /**
     * True when the request carried a fromAuto key; the login activity is then left open on
     * success, and on failure LoginActivity is started.
     */
    private boolean fromAuto = false;


    public String getChannel(final Context context) {
        return TrackingEntry.getInstance().getSubPackageChannel(context);
    }

    /**
     * Implementations must assign activity and then pass the chosen endpoint to loginLogic.
     */
    public abstract void callLogin(Activity activity, HashMap<String, Object> param);


    public void loginLogic(final String url, final HashMap<String, Object> param) {
        // Both marker keys are removed from param before signing, so they are neither sent nor
        // covered by the signature.
        password = "";
        if (param.containsKey("passwordsee")) {
            password = (String) param.get("passwordsee");
            param.remove("passwordsee");
        }
        fromAuto = false;
        if (param.containsKey("fromAuto")) {
            fromAuto = true;
            param.remove("fromAuto");
        }
        String productcode = UserParam.getProductCode();
        String uniqueid = SdkUtils.getImei(activity);
        String equipmentname = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentos = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
        // All device and app fields must be in the map before getSign, because the signature is
        // computed over the entries present at that point.
        param.put("product_code", productcode);
        param.put("time", System.currentTimeMillis());
        param.put("uniqueid", uniqueid);
        param.put("mac", SdkUtils.getMac());
        param.put("idfa", "");
        param.put("os", "android");
        param.put("device_id", UserParam.getPushId());
        param.put("package_name", SdkUtils.getPackageName(activity));
        param.put("oaid", SdkUtils.getOaid(activity.getApplicationContext()));
        param.put("equipmentname", equipmentname);//机器名
        param.put("equipmentos", equipmentos);//机器的操作系统
        param.put("package_code", Sdk.getInstance().getChannel(activity));
        param.put("version", "2.0.7");
        param.put("uuid", SdkUtils.getUuid(activity));
        param.put("imei", SdkUtils.getImei(activity));
        param.put("androidid", SdkUtils.getAndroidid(activity));
        String sign = SdkUtils.getSign(param);

        // sign is added only after it is computed, so it is not part of its own input.
        param.put("sign", sign);

        // Runs when the response arrives; a missing code or msg key throws JSONException, which is
        // only printed, so no later step runs.
        HttpUtil.sendGetRequest(url, param, new HttpRequestTask(activity) {
            @Override
            public void callbackSuccess(JSONObject paramObject) {

                Log.e("TAG", "loginsuccess-----------code=" + paramObject.optInt("code"));
                try {
                    int code = paramObject.getInt("code");
                    String msg = paramObject.getString("msg");

                    // Codes 0, 5002, 5008 and 5200 all count as a completed login; any other code
                    // takes the failure branch.
                    if (code == 0 || code == 5002 || code == 5008 || code == 5200) {
                        // On the register endpoint, 5008 also shows msg in a tip dialog, and the
                        // login still continues.
                        if (url.equals(ApiUrls.registerUrl) && code == 5008) {
                            NetworkTipDialog networkTipDialog = new NetworkTipDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(User.getInstance().getActivity(), "whale_dialog"), new Callback() {
                                @Override
                                public void onClick() {

                                }
                            });
                            networkTipDialog.setTips(msg);
                            networkTipDialog.show();
                        }
                        if (url.equals(ApiUrls.registerUrl)) {

                        }
                        JSONObject data = paramObject.getJSONObject("data");
                        // Called before the other data keys are read, so the listener is notified,
                        // and the activity possibly finished, even if a later key is missing.
                        notifyLoginSuccess(data);
                        //标识用户状态
                        User.getInstance().setHasLogined(true);
                        Sdk.getInstance().setCanAutoLogin(false);
                        // Only code 0 starts the heartbeat; the other accepted codes skip it.
                        if (code == 0) {
                            Online.getInstance().start(User.getInstance().getActivity(), UserParam.getHeartbeat());
                        }
                        String uid = data.getString("uid");
                        String token = data.getString("token");
                        String nickname = data.getString("nickname");
                        String openid = data.getString("open_id");
                        String identity = data.getString("identity");
                        String source = data.getString("source");
                        String realname = data.getString("realname");
                        // The local account key is open_id followed by source, for example open_id
                        // abc with source GUEST gives abcGUEST.
                        String id = openid + source;
                        // && binds tighter than ||, so the user counts as identified when identity
                        // and realname are both non-empty, or whenever the request's source was
                        // GUEST.
                        if (!identity.equals("") && !realname.equals("") || param.get("source").equals("GUEST")) {
                            UserParam.setHasRealIdentified(true);
                        } else {
                            UserParam.setHasRealIdentified(false);
                            //注册后实名认证也是从这里跳转
                            if (UserParam.getNeedIdentify() == 5) {
                                Intent intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "register");
                                intent.putExtras(bundle);
                                User.getInstance().getActivity().startActivity(intent);

                            }
                        }

                        UserParam.setIdentity(identity);
                        UserParam.setOpenid(openid);
                        UserParam.setSource(source);
                        UserParam.setId(id);
                        int is_guest = data.getInt("is_guest");
                        UserParam.setIsGuest(is_guest);
                        String userName;
                        // Guests are named by nickname and others by open_id; this name is the one
                        // stored in UserParam and the account row.
                        if (is_guest == 1) {
                            userName = nickname;
                        } else {
                            userName = openid;
                        }
                        // A guest request shows SaveDialog with the user name and the captured
                        // plain password.
                        if (param.get("source").equals("GUEST")) {
                            SaveDialog saveDialog = new SaveDialog(User.getInstance().getActivity(),ResourceUtil.getStyleId( User.getInstance().getActivity(), "whale_dialog"));
                            saveDialog.setData(userName, password);
                            saveDialog.show();
                        }
                        String time = System.currentTimeMillis() + "";
                        UserParam.setUid(uid);
                        UserParam.setUserName(userName);
                        UserParam.setToken(token);
                        // The local row stores the request's password entry, not the passwordsee
                        // value.
                        saveAccount(id, uid, userName, token, nickname, openid, is_guest + "", time, (String) param.get("password"));
                        floatView = new FloatView_util(User.getInstance().getActivity());
                        floatView.setTag(10010);
                        floatView.show();
                        //判断是否实名认证

                        if ((UserParam.getNeedIdentify() == 1 || UserParam.getNeedIdentify() == 4) && identity.equals("") || (UserParam.getNeedIdentify() == 1 || UserParam.getNeedIdentify() == 4) && realname.equals("")) {
                            // Reached when needIdentify is 1 or 4 and identity or realname is
                            // empty: guests go to SetUsernameActivity, everyone else to
                            // IdentifyActivity.
                            if (UserParam.getSource().equals("GUEST")) {
                                Intent intent = new Intent(User.getInstance().getActivity(), SetUsernameActivity.class);
                                intent.putExtra("from", "login");
                                User.getInstance().getActivity().startActivity(intent);
                            } else {
                                Intent intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "login");
                                intent.putExtras(bundle);
                                User.getInstance().getActivity().startActivity(intent);
                            }
                        }
                        // action must be present in data; the value register marks a fresh
                        // registration and suppresses several follow-up screens below.
                        String action = data.getString("action");
                        if (UserParam.getNeedIdentify() == 5) {

                            // With needIdentify 5, code 5002 opens GuestRegistActivity for guests
                            // or IdentifyActivity otherwise. It then returns, skipping the
                            // agreement screen, analytics, the needIdentify 3 check and
                            // recordLoginDate.
                            if (code == 5002) {
                                Intent intent;
                                Bundle bundle;
                                if (UserParam.getSource().equals("GUEST")) {
                                    intent = new Intent(User.getInstance().getActivity(), GuestRegistActivity.class);
                                    bundle = new Bundle();
                                    bundle.putString("from", "rename");
                                } else {
                                    intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                    bundle = new Bundle();
                                    bundle.putString("from", "login");
                                }
                                intent.putExtras(bundle);
                                User.getInstance().getActivity().startActivity(intent);
                                return;
                            }
                            // For an identified user who did not just register, 5200 shows
                            // ExitDialog, whose button calls logout. The login activity is
                            // finished unless the login came from auto login.
                            if (code == 5200 && UserParam.isHasRealIdentified() && !action.equals("register")) {
                                ExitDialog mExitDialog = new ExitDialog(User.getInstance().getActivity(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        logout();
                                    }
                                }, null, msg);
                                mExitDialog.show();
                                mExitDialog.setHidden(true);
                                if (!fromAuto) {
                                    activity.finish();
                                }
                            }
                            // youngster and is_realname_registration are required only on this
                            // needIdentify 5 path; if either is missing, the rest of the callback
                            // is skipped.
                            JSONObject youngster = data.getJSONObject("youngster");
                            int is_youngster = youngster.getInt("is_youngster");
                            int is_realname_registration = data.getInt("is_realname_registration");
                            // When all four conditions hold, the youngster tip text is shown.
                            // Otherwise, a user without identity or realname is sent to
                            // IdentifyActivity, unless this was a registration.
                            if (code == 0 && is_youngster == 1 && !action.equals("register") && is_realname_registration == 1) {
                                String lang_login_tips = youngster.getString("lang_login_tips");
                                NetworkTipDialog networkTipDialog = new NetworkTipDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(User.getInstance().getActivity(), "whale_dialog"), new Callback() {
                                    @Override
                                    public void onClick() {

                                    }
                                });
                                networkTipDialog.setTips(lang_login_tips);
                                networkTipDialog.show();
                                //是否在登录之后显示实名认证
                            } else if ((identity.equals("") || realname.equals("")) && !action.equals("register")) {
                                Intent intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("from", "login");
                                intent.putExtras(bundle);
                                User.getInstance().getActivity().startActivity(intent);
                            }
                        }
                        // The agreement screen opens when the agreement flag is 1 and the stored
                        // agree value for this account id is not 1.
                        if (UserParam.getAgreement() == 1 && SdkUtils.getAgree(User.getInstance().getActivity(), id) != 1) {
                            Intent intent = new Intent(User.getInstance().getActivity(), AgreementActivity.class);
                            User.getInstance().getActivity().startActivity(intent);
                        }

                        // A registration is reported to the tracking SDK, and to each ad analytics
                        // SDK whose UserParam flag is 1.
                        if (action.equals("register")) {
                            TrackingEntry.getInstance().regist(User.getInstance().getActivity(), uid);
                            if (UserParam.getToutiao() == 1) {
                                GameReportHelper.onEventRegister("wechat"
                                        , true);
                            }
                            if (UserParam.getGdt() == 1) {
                                GDTAction.logAction("REGISTER");
                            }
                        }
                        if (UserParam.getToutiao() == 1) {
                            AppLog.setUserUniqueID(uid);
                        }
                        // Login reporting runs on its own thread, so the callback continues
                        // without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TrackingEntry.getInstance().login(User.getInstance().getActivity(), uid);
                            }
                        }).start();

                        // Under needIdentify 3, an unidentified user is prompted only when
                        // isTodayFirstLogin is true; guests go to SetUsernameActivity and others
                        // to IdentifyActivity.
                        if (UserParam.getNeedIdentify() == 3 && SdkUtils.isTodayFirstLogin(activity)) {
                            if (!UserParam.isHasRealIdentified()) {
                                if (UserParam.getSource().equals("GUEST")) {
                                    Intent intent = new Intent(User.getInstance().getActivity(), SetUsernameActivity.class);
                                    intent.putExtra("from", "login");
                                    User.getInstance().getActivity().startActivity(intent);
                                } else {
                                    Intent intent = new Intent(User.getInstance().getActivity(), IdentifyActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", "login");
                                    intent.putExtras(bundle);
                                    User.getInstance().getActivity().startActivity(intent);
                                }
                            }
                        }

                        // Runs only on the accepted path that does not return early for 5002.
                        recordLoginDate();
                    } else {
                        // Failure: the listener receives msg, a toast shows it, and an auto login
                        // falls back to LoginActivity.
                        PridaNix.getInstance().getLoginNotifier().onFailed(msg, "");
                        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                        if (fromAuto) {
                            Intent intent = new Intent(User.getInstance().getActivity(), LoginActivity.class);
                            User.getInstance().getActivity().startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void callbackError(String error) {
                // Transport errors only notify the listener; no toast is shown and no fallback
                // screen opens.
                Log.e("TAG", "callbackError-----------error=" + error);
                PridaNix.getInstance().getLoginNotifier().onFailed(error, "");
            }
        });
    }

    /**
     * Tries an insert first. If the insert throws for any reason, it updates the time, token and
     * password of the row with this id instead, leaving username, nickname, openid and agree
     * unchanged.
     */
    private void saveAccount(String id, String uid, String userName, String token, String nickName, String openid, String isGuest, String time, String passwordMd5) {
        AccountDbHelper mAccountDbHelper = new AccountDbHelper(User.getInstance().getActivity());
        SQLiteDatabase db = mAccountDbHelper.getReadableDatabase();
        // New rows always start with agree '0'.
        String excuteSql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid,agree) values(?,?,?,?,?,?,?,?,?,'0')";
        Log.e("Login", "excuteSql:" + excuteSql);
        try {
            db.execSQL(excuteSql, new Object[]{id, uid, userName, token, nickName, isGuest, time, passwordMd5, openid});
            Log.e("Login", "excuteSql:success");
        } catch (Exception e) {
            Log.e("Login", "excuteSql:fail");
            db.execSQL("update account_table set time = ?,token=?,password=? where id = ?", new Object[]{time, token, passwordMd5, id});
        }
        // Closed after either the insert or the update path completes.
        db.close();
    }

    /**
     * Builds UserInfo with open_id as the user name. H5 games get the whole data JSON as a string;
     * all other games get the UserInfo object.
     */
    private void notifyLoginSuccess(JSONObject data) {
        try {
            String uid = data.getString("uid");
            String token = data.getString("token");
            String openId = data.getString("open_id");
            UserInfo userInfo = new UserInfo();
            userInfo.setUid(uid);
            userInfo.setToken(token);
            userInfo.setUserName(openId);
            // data is modified in place, so the caller's object also carries device_id and
            // package_name afterwards.
            data.put("device_id", UserParam.getPushId());
            data.put("package_name", SdkUtils.getPackageName(activity));
            if (UserParam.isIsH5Game()) {
                PridaNix.getInstance().getLoginNotifier().onH5Success(data.toString());
            } else {
                PridaNix.getInstance().getLoginNotifier().onSuccess(userInfo);
            }

            // The activity is finished here, before the caller starts any follow-up activity from
            // User's activity; auto logins keep it open.
            if (!fromAuto) {
                activity.finish();
                Log.e("Time", " ac.finish() after " + System.currentTimeMillis());
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
    }

    private void recordLoginDate() {
        // Formats the current day in the default time zone and locale, as four-digit year, month
        // and day joined by hyphens.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(new Date());

        SharedPreferences sharedPreferences = activity.getSharedPreferences("LastLoginTime", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("LoginTime", currentDate);
        // apply writes asynchronously and does not report failure.
        editor.apply();
    }

    /**
     * Builds a signed request like loginLogic's, but with the stored token and no account fields.
     * It uses User's activity, because it runs from ExitDialog after the login activity may have
     * finished.
     */
    private void logout() {
        HashMap<String, Object> param = new HashMap<>();
        String productcode = UserParam.getProductCode();
        String equipmentname = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentos = SdkUtils.getBase64(SdkUtils.getDeviceVersion());

        param.put("product_code", productcode);
        param.put("time", System.currentTimeMillis());
        param.put("uniqueid", SdkUtils.getImei(User.getInstance().getActivity()));
        param.put("mac", SdkUtils.getMac());
        param.put("idfa", "");
        param.put("oaid", SdkUtils.getOaid(User.getInstance().getActivity().getApplicationContext()));
        param.put("token", UserParam.getToken());
        param.put("os", "android");
        param.put("equipmentname", equipmentname);//机器名称
        param.put("equipmentos", equipmentos);//操作系统版本
        param.put("version", "2.0.7");
        // The channel comes from SdkUtils.getChannel here, whereas loginLogic uses Sdk's
        // getChannel.
        param.put("package_code", SdkUtils.getChannel(User.getInstance().getActivity()));
        param.put("uuid", SdkUtils.getUuid(User.getInstance().getActivity()));
        param.put("imei", SdkUtils.getImei(User.getInstance().getActivity()));
        param.put("androidid", SdkUtils.getAndroidid(User.getInstance().getActivity()));
        String sign = SdkUtils.getSign(param);
        param.put("sign", sign);

        HttpUtil.sendGetRequest(ApiUrls.tokenLogoutUrl, param, new HttpRequestTask(User.getInstance().getActivity()) {
            @Override
            public void callbackSuccess(JSONObject paramObject) {

                try {
                    int code = paramObject.getInt("code");
                    String msg = paramObject.getString("msg");
                    // On code 0, each FloatView_util child of the decor view is destroyed, the
                    // auto-login and logged-in flags are cleared, and the logout listener is
                    // notified.
                    if (code == 0) {
                        FrameLayout mContainer = (FrameLayout) User.getInstance().getActivity().getWindow().getDecorView();
                        for (int i = 0; i < mContainer.getChildCount(); i++) {
                            if (mContainer.getChildAt(i) instanceof FloatView_util) {
                                FloatView_util floatView_util = (FloatView_util) mContainer.getChildAt(i);
                                floatView_util.destroy();
                            }
                        }
                        Sdk.getInstance().setCanAutoLogin(false);
                        User.getInstance().setHasLogined(false);
                        PridaNix.getInstance().getLogoutNotifier().onSuccess();
                    } else {
                        // Any other code only shows msg; the user stays logged in.
                        ToastUtil.showToast(User.getInstance().getActivity(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Errors are ignored: no toast and no listener call.
            @Override
            public void callbackError(String error) {

            }
        });
    }

}
