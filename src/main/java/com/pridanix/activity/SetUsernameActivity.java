/*
 * Lets the current user, identified by the token in UserParam, set an account name and password.
 * submitUsername validates the form, then sends a signed GET to ApiUrls.renameUrl with device
 * identifiers. On success it copies the returned identity into UserParam, writes a new row to the
 * local account_table, deletes the row stored under the id read in initData, and then routes on
 * the intent's from extra. When the need-identify level is 4 and the screen came from login, the
 * back and close buttons are hidden and the back key is consumed.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.dialog.Callback;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.sdk.User;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SetUsernameActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText confirmPwdEdit;
    private ImageView accountDeleteView;
    private ImageView pwdSeeView;
    private ImageView confirmSeeView;
    private Button commitButton;
    private String account;
    private String password;
    private String confirmPassword;
    /**
     * Id of the account as it was when the screen opened. deleteAccount removes that row after the
     * renamed account is stored.
     */
    private String userId;

    private boolean pwdVisible = false;
    private boolean confirmVisible = false;

    /**
     * Inserts a row for the renamed account, and if the insert throws, updates the time, token and
     * password of the existing row with that id instead. The password column stores the MD5 of the
     * password field typed on this screen, not a parameter.
     */
    private void saveAccount(String userId,String uid,String userName, String token, String nickName, String openid, String guest, String loginTime) {
        AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance().getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid"
                + ") values(?,?,?,?,?,?,?,?,?)";

        Log.e("Login", "excuteSql:" + sql);
        try {
            db.execSQL(sql, new Object[]{userId, uid, userName, token, nickName, guest, loginTime, SdkUtils.getMD5(password), openid});
            Log.e("Login", "excuteSql:success");
        } catch (Exception e) {
            Log.e("Login", "excuteSql:fail");
            db.execSQL("update account_table set time = ?,token=?,password=? where id = ?",
                    new Object[]{loginTime, token, SdkUtils.getMD5(password), userId});
        }
        db.close();
    }
    /**
     * Deletes by the userId field set in initData, not by the id computed from the server reply.
     */
    private void deleteAccount() {
        AccountDbHelper dbHelper = new AccountDbHelper(User.getInstance().getActivity());
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "delete from account_table where id=?";
        db.execSQL(sql, new Object[]{userId});
        db.close();
    }
    /**
     * Validation stops at the first failure with a single toast, in this order: empty name, empty
     * password, empty confirmation, mismatch, account format, password format.
     */
    private void submitUsername(){
        account = accountEdit.getText().toString();
        password = pwdEdit.getText().toString();
        confirmPassword = confirmPwdEdit.getText().toString();
        if(account==null||account.equals("")){
            ToastUtil.showToast(this,"请输入用户名");
            return;
        }
        if(password==null||password.equals("")){
            ToastUtil.showToast(this,"请输入密码");
            return;
        }
        if(confirmPassword==null||confirmPassword.equals("")){
            ToastUtil.showToast(this,"请再次输入密码");
            return;
        }
        if(!confirmPassword.equals(password)){
            ToastUtil.showToast(this,"两次输入密码不一致");
            return;
        }
        if(!SdkUtils.isUserNameCorrect(account)){
            ToastUtil.showToast(this,"账号格式不对");
            return;
        }
        if(!SdkUtils.isPwdCorrect(password)){
            ToastUtil.showToast(this,"密码格式不对");
            return;
        }
        final HashMap<String, Object> paramMap = new HashMap<>();
        String productCode = UserParam.getProductCode();
        // The device model and OS version are sent Base64-encoded.
        String equipmentName = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String equipmentOs = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
        paramMap.put("product_code", productCode);
        // time is the client clock in milliseconds and is part of the signed data.
        paramMap.put("time",  System.currentTimeMillis());
        // uniqueid and imei are filled by the same SdkUtils call.
        paramMap.put("uniqueid", SdkUtils.getImei(this));
        paramMap.put("mac", SdkUtils.getMac());//mac地址
        paramMap.put("idfa", "");//idfa为iso生成的,android传空
        paramMap.put("oaid", SdkUtils.getOaid(getApplicationContext()));
        paramMap.put("open_id", account);
        paramMap.put("password", SdkUtils.getMD5(password));
        paramMap.put("re_password", SdkUtils.getMD5(confirmPassword));
        paramMap.put("source", "DEFAULT");
        paramMap.put("token", UserParam.getToken());
        paramMap.put("os", "android");
        paramMap.put("equipmentname", equipmentName);
        paramMap.put("equipmentos", equipmentOs);
        paramMap.put("version", "2.0.7");
        paramMap.put("package_code", SdkUtils.getChannel(this));//区分渠道
        paramMap.put("uuid", SdkUtils.getUuid(this));
        paramMap.put("imei", SdkUtils.getImei(this));
        paramMap.put("androidid", SdkUtils.getAndroidid(this));
        // The signature is computed over the map before sign is put in, so every other parameter
        // must be added above this line to be covered by it.
        String sign = SdkUtils.getSign(paramMap);
        paramMap.put("sign", sign);
        HttpUtil.sendGetRequest(ApiUrls.renameUrl, paramMap, new HttpRequestTask(this) {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Log.e("TAG", "loginsuccess-----------");
                try {
                    int code = paramObject.getInt("code");
                    String msg = paramObject.getString("msg");
                    // Code 5008 also counts as success. Its message is shown in a tip dialog whose
                    // button does nothing extra, and the account update still goes ahead.
                    if (code == 0 || code == 5008) {
                        if (code == 5008) {
                            NetworkTipDialog dialog = new NetworkTipDialog(
                                    User.getInstance().getActivity(), ResourceUtil.getStyleId(
                                    User.getInstance().getActivity(), "whale_dialog"),new Callback() {
                                        @Override
                                        public void onClick() {

                                        }
                            });
                            dialog.setTips(msg);
                            dialog.show();
                        }
                        // Every field is read before any UserParam setter runs, so a missing key
                        // throws JSONException into the catch below and leaves the stored state
                        // untouched.
                        JSONObject dataObject = paramObject.getJSONObject("data");
                        String uid = dataObject.getString("uid");
                        String token = dataObject.getString("token");
                        String appNick = dataObject.getString("nickname");
                        String platOpenid = dataObject.getString("open_id");
                        String source = dataObject.getString("source");
                        // The local id joins open_id and source, so open_id abc with source
                        // DEFAULT gives abcDEFAULT.
                        String userId = platOpenid + source;
                        int isGuest = dataObject.getInt("is_guest");

                        // Guests are shown by nickname and other users by open_id.
                        String userName = isGuest == 1 ? appNick : platOpenid;
                        String loginTime = System.currentTimeMillis() + "";
                        UserParam.setIsGuest(isGuest);
                        UserParam.setOpenid(platOpenid);
                        UserParam.setUserName(userName);
                        UserParam.setToken(token);
                        // An enable-charge value of 2 is raised to 1 once the account is named,
                        // and any other value is kept.
                        if (UserParam.getEnableCharge() == 2){
                            UserParam.setEnableCharge(1);
                        }

                        // Saving runs before deleting, and UserParam's id is replaced only after
                        // both, so the old row is still found by the id captured when the screen
                        // opened.
                        saveAccount(userId,uid,userName,token,appNick,platOpenid,isGuest + "",loginTime);
                        deleteAccount();
                        UserParam.setId(userId);

                        ToastUtil.showToast(SetUsernameActivity.this, "绑定成功");
                        // Only the from extra chooses a follow-up step; any other value, or none,
                        // just finishes this screen.
                        String fromWhere = SetUsernameActivity.this.getIntent().getStringExtra("from");
                        if (fromWhere != null && fromWhere.equals("identify")) {
                            //从实名制页跳过来,返回成功
                            SetUsernameActivity.this.setResult(RESULT_OK);
                        }
                        if (fromWhere != null && fromWhere.equals("login")){
                            //如果是登录页跳过来,进入实名制
                            Intent intent = new Intent(SetUsernameActivity.this, IdentifyActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("from","login");
                            intent.putExtras(bundle);
                            SetUsernameActivity.this.startActivity(intent);
                        }
                        // setResult is called before finish so the result reaches the caller.
                        SetUsernameActivity.this.finish();
                    } else {
                        // Any other code shows the server's msg and keeps the form open for
                        // another try.
                        ToastUtil.showToast(SetUsernameActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A network failure leaves the form as it is and shows no message.
            @Override
            public void callbackError(String errorMessage) {

            }
        });

    }

    @Override
    protected void initLayout() {
        setContentView("whale_set_username_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "setusername")));
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back reopens the user center before finishing, while close below only finishes.
                Intent intent = new Intent(SetUsernameActivity.this, UserCenterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetUsernameActivity.this.finish();
            }
        });
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitUsername();
            }
        });
        accountDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });
        pwdSeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each password field has its own visibility flag and eye icon, and each switches
                // on its own between plain text and masked input.
                if (!pwdVisible) {
                    pwdVisible = true;
                    pwdSeeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_open"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    pwdVisible = false;
                    pwdSeeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_close"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        confirmSeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!confirmVisible) {
                    confirmVisible = true;
                    confirmSeeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_open"));
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    confirmVisible = false;
                    confirmSeeView.setImageResource(ResourceUtil.getDrawableId(SetUsernameActivity.this, "qg_eye_close"));
                    confirmPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * && binds tighter than ||, so true is returned only for the back key at level 4. Every other
     * key, and the back key at any other level, goes to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //needIdentify为4时拦截返回键,仍然在当前界面
        return keyCode == KeyEvent.KEYCODE_BACK && UserParam.getNeedIdentify() == 4 || super.onKeyDown(keyCode, event);
    }
    @Override
    protected void initView() {
        accountEdit = (EditText) findViewById(ResourceUtil.getId(this, "set_account_edit"));
        pwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "set_pwd_edit"));
        confirmPwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "set_pwd_edit_sure"));
        accountDeleteView = (ImageView) findViewById(ResourceUtil.getId(this, "set_account_delete"));
        pwdSeeView = (ImageView) findViewById(ResourceUtil.getId(this, "set_pwd_see"));
        confirmSeeView = (ImageView) findViewById(ResourceUtil.getId(this, "set_see_sure"));
        commitButton = (Button) findViewById(ResourceUtil.getId(this, "set_commit"));
    }

    @Override
    protected void initData() {
        // Read before any rename, so deleteAccount can still find the old row after UserParam's id
        // changes.
        userId = UserParam.getId();
        if(UserParam.getNeedIdentify() == 4) {
            //从登录页跳过来时隐藏返回和关闭按钮
            String fromWhere = getIntent().getStringExtra("from");
            // Both conditions are needed, so at level 4 a screen opened from anywhere other than
            // login keeps its buttons visible.
            if (fromWhere != null && fromWhere.equals("login")) {
                backButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
            }
        }
    }
}
