/*
 * Collects a real name and an identity number and posts them, with device and session fields, to
 * the profile endpoint, then acts on the response code. The intent extra from, read in onCreate,
 * decides which header buttons are shown and what the left button does. When
 * UserParam.getNeedIdentify is 4 or 5, the screen is locked: both buttons are hidden on the login
 * path and Back is swallowed. Success updates the shared UserParam state, starts the heartbeat,
 * may show a remaining-time dialog, and finishes with result code 2. Code 5200 and the register
 * exit dialog both lead to logout, which clears the login state and fires the logout notifier.
 */
package com.pridanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.dialog.ExitDialog;
import com.pridanix.dialog.ValidTimeDialog;
import com.pridanix.sdk.Online;
import com.pridanix.sdk.Sdk;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.FloatView_util;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyActivity extends BaseActivity{
    private EditText realnameEdit;
    private EditText identityNoEdit;
    private Button commitButton;
    private TextView tipText;
    /**
     * Entry-point tag taken from the intent extra from; it is "" when the key is absent. The code
     * compares it against login, pay and register.
     */
    String from;

    @Override
    protected void initView() {
        setContentView("whale_identify_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "identifytitle")));
        // On the login and pay paths the left button is hidden, so its UserCenterActivity branch
        // is reached only from other entry points.
        if(from.equals("login")||from.equals("pay")){
            leftButton.setVisibility(View.GONE);
        }
        // With needIdentify 4 or 5 on login, both buttons are hidden and onKeyDown blocks Back, so
        // submitting is the only way forward.
        if (from.equals("login") && (UserParam.getNeedIdentify() == 4 || UserParam.getNeedIdentify() == 5)){
            leftButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.GONE);
        }
        // Register keeps the left button so the exit confirmation below can be reached.
        if(from.equals("register")){
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initListener() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitIdentify();
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(from.equals("register")){
                    // 从注册流程进入时，弹出确认对话框
                    ExitDialog dialog = new ExitDialog(IdentifyActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            logout();
                            finish();
                        }
                    }, getString(ResourceUtil.getStringId(IdentifyActivity.this, "identify_tip")));
                    // Replaces the button labels; the message is the same identify_tip string
                    // passed to the constructor.
                    dialog.setInfo("继续绑定", "取消", getString(ResourceUtil.getStringId(IdentifyActivity.this, "identify_tip")));
                    dialog.show();
                }
                else {
                    // Any other entry point returns to UserCenterActivity and removes this screen
                    // from the back stack.
                    Intent intent = new Intent(IdentifyActivity.this,UserCenterActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Html.fromHtml renders the font tag, so the quoted notice title shows in red.
        tipText.setText(Html.fromHtml("您好，根据国家新闻出版署<font color='#ff0000'>《关于防止未成年人沉迷网络游戏的通知》</font>规定，游戏用户需要登记如下个人信息："));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before delegating to BaseActivity.onCreate, so from is set if the base class
        // invokes initView or the listeners during creation.
        from = getIntent().getExtras().getString("from", "");

        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // needIdentify 为 4 或 5 时拦截返回键
        if (keyCode == KeyEvent.KEYCODE_BACK && (UserParam.getNeedIdentify() == 4 || UserParam.getNeedIdentify() == 5)) {
            // Returning true consumes Back. Every other case returns false without calling
            // super.onKeyDown.
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void findViews() {
        realnameEdit = (EditText) findViewById(ResourceUtil.getId(this, "identify_realname_edit"));
        identityNoEdit = (EditText) findViewById(ResourceUtil.getId(this, "identify_no_edit"));
        commitButton = (Button) findViewById(ResourceUtil.getId(this, "commit_btn"));
        tipText=(TextView) findViewById(ResourceUtil.getId(this,"tv_id"));
    }

    // 提交实名认证
    private void submitIdentify() {
        final String realname = realnameEdit.getText().toString();
        final String identityNo = identityNoEdit.getText().toString();
        // Only an exactly empty field is rejected; nothing is trimmed, so whitespace-only input is
        // sent to the server.
        if (realname == null || realname.equals("")) {
            ToastUtil.showToast(this, "请输入姓名");
            return;
        }
        if (identityNo == null || identityNo.equals("")) {
            ToastUtil.showToast(this, "请输入身份证号码");
            return;
        }

        // 请求接口
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The signature is computed over every entry put before it. Any parameter added after
        // SdkUtils.getSign would be sent unsigned.
        String productCode = UserParam.getProductCode();
        // The device model and OS version are Base64-encoded before sending.
        String equipmentname = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentos = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
        params.put("product_code", productCode);
        // Epoch milliseconds.
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", SdkUtils.getImei(this));
        params.put("mac", SdkUtils.getMac());
        // idfa is always sent empty from this Android client.
        params.put("idfa", "");
        params.put("identity", identityNo);
        params.put("oaid", SdkUtils.getOaid(this.getApplicationContext()));
        params.put("realname", realname);
        params.put("token", UserParam.getToken());
        params.put("os", "android");
        params.put("equipmentname", equipmentname);
        params.put("equipmentos", equipmentos);
        params.put("version", "2.0.7");
        params.put("uuid", SdkUtils.getUuid(this));
        params.put("imei", SdkUtils.getImei(this));
        params.put("androidid", SdkUtils.getAndroidid(this));
        String sign = SdkUtils.getSign(params);
        params.put("sign", sign);
        // The parameters are sent as a JSON body by POST. Only the success callback inspects the
        // response.
        HttpUtil.sendPostRequest(ApiUrls.profileUrl, new JSONObject(params), new HttpRequestTask(this) {
            @Override
            public void callbackSuccess(JSONObject result) {
                try {
                    // A missing code or msg throws JSONException; the catch below only prints it,
                    // so the screen stays open with no message.
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    if (code == 0) {
                        // needIdentify is reset to 0, which also stops onKeyDown from blocking
                        // Back. The heartbeat starts against the activity held by User.
                        UserParam.setIdentity(identityNo);
                        UserParam.setNeedIdentify(0);
                        UserParam.setHasRealIdentified(true);
                        Online.getInstance().start(User.getInstance().getActivity(), UserParam.getHeartbeat());
                        ToastUtil.showToast(IdentifyActivity.this, "认证成功");
                        Intent intent = new Intent();
                        // The caller receives result code 2 with an empty intent.
                        setResult(2, intent);
                        // These lookups run after state is already updated. If data or youngster
                        // is missing, the exception skips finish() and the screen stays open.
                        JSONObject data = result.getJSONObject("data");
                        JSONObject youngster = data.getJSONObject("youngster");
                        int is_youngster = youngster.getInt("is_youngster");

                        if (is_youngster == 1) {
                            // 如果是防沉迷用户
                            int is_realname_registration = data.getInt("is_realname_registration");
                            if (is_realname_registration == 1) {
                                long game_time = youngster.getLong("gametime");
                                long device_gametime = youngster.getLong("device_gametime");
                                if (game_time > 0) {
                                    // Remaining time is gametime minus device_gametime, divided by
                                    // 60 with truncation. For example, (5400 − 1800) / 60 = 60,
                                    // and 3630 / 60 = 60. A negative result is clamped to 0.
                                    long min = (game_time - device_gametime) / 60;
                                    if (min<0){
                                        min=0;
                                    }
                                    // The dialog is attached to User's activity because this one
                                    // finishes immediately afterward.
                                    ValidTimeDialog timeDialog = new ValidTimeDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(IdentifyActivity.this, "whale_dialog"));
                                    timeDialog.setInfo(youngster.getString("lang_login_tips"));
                                    timeDialog.setTime(min + "");
                                    if (min >= 0) {
                                        timeDialog.show();
                                    }
                                }
                            }
                            // Only youngster accounts record today's date as yyyy-MM-dd under
                            // WCNLoginTime in WCNLastLoginTime. apply() writes asynchronously.
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            String date = simpleDateFormat.format(new Date());
                            SharedPreferences sharedPreferences = getSharedPreferences("WCNLastLoginTime", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("WCNLoginTime", date);
                            editor.apply();
                        }

                        finish();
                    } else if (code == 5200) {
                        // This screen closes first. The dialog is then shown on User's activity,
                        // and its only action logs out; the second listener is null.
                        finish();
                        ExitDialog dialog = new ExitDialog(User.getInstance().getActivity(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 退出登录
                                logout();

                            }
                        }, null, msg);
                        dialog.show();
                        dialog.setHidden(true);
                    } else {
                        // Any other code just shows the server's msg and leaves the form for
                        // another try.
                        ToastUtil.showToast(IdentifyActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String msg) {
            }
        });
    }

    /**
     * Sends the same device and session fields as submitIdentify, without the name and identity
     * fields and with package_code from the channel. It is signed the same way and sent as a GET
     * to tokenLogoutUrl.
     */
    private void logout() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        String productCode = UserParam.getProductCode();
        String equipmentname = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentos = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
        params.put("product_code", productCode);
        params.put("time", System.currentTimeMillis());
        params.put("uniqueid", SdkUtils.getImei(this));
        params.put("mac", SdkUtils.getMac());
        params.put("idfa", "");
        params.put("oaid", SdkUtils.getOaid(this.getApplicationContext()));
        params.put("token", UserParam.getToken());
        params.put("os", "android");
        params.put("equipmentname", equipmentname);
        params.put("equipmentos", equipmentos);
        params.put("version", "2.0.7");
        params.put("package_code", SdkUtils.getChannel(this));
        params.put("uuid", SdkUtils.getUuid(this));
        params.put("imei", SdkUtils.getImei(this));
        params.put("androidid", SdkUtils.getAndroidid(this));
        String sign = SdkUtils.getSign(params);
        params.put("sign", sign);
        // The task is bound to User's activity because logout can run after this screen has
        // finished, as in the 5200 dialog.
        HttpUtil.sendGetRequest(ApiUrls.tokenLogoutUrl, params, new HttpRequestTask(User.getInstance().getActivity()) {
            @Override
            public void callbackSuccess(JSONObject result) {
                try {
                    int code = result.getInt("code");
                    String msg = result.getString("msg");
                    if (code == 0) {
                        // Scans the direct children of the host window's decor view and destroys
                        // each FloatView_util found.
                        FrameLayout layout = (FrameLayout) User.getInstance().getActivity().getWindow().getDecorView();
                        for (int i = 0; i < layout.getChildCount(); i++) {
                            if (layout.getChildAt(i) instanceof FloatView_util) {
                                FloatView_util floatView = (FloatView_util) layout.getChildAt(i);
                                floatView.destroy();
                            }
                        }

                        // Disables auto-login, marks the user as logged out, and notifies the
                        // logout listener, in that order.
                        Sdk.getInstance().setCanAutoLogin(false);
                        User.getInstance().setHasLogined(false);
                        PridaNix.getInstance().getLogoutNotifier().onSuccess();
                    } else {
                        ToastUtil.showToast(IdentifyActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String msg) {

            }
        });
    }


}
