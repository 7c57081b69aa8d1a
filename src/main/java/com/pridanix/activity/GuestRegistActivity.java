/*
 * Collects account, password, confirmation, real name and ID number, checks them locally, then
 * takes one of two paths. In "rename" mode, chosen by the from extra, it binds the current guest
 * to a named account. Otherwise it hands the data to SimpleLogin as a new registration. In rename
 * mode a signed request's success handler writes the returned account into UserParam, saves a new
 * local row, deletes the row of the previous id, and may show play-time dialogs before closing.
 * The from and forbid extras are read in onCreate because initData and back handling depend on
 * them.
 */
package com.pridanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.login.BaseLogin;
import com.pridanix.login.SimpleLogin;
import com.pridanix.dialog.Callback;
import com.pridanix.dialog.ExitDialog;
import com.pridanix.dialog.NetworkTipDialog;
import com.pridanix.dialog.ValidTimeDialog;
import com.pridanix.sdk.User;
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

public class GuestRegistActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText pwdEdit;
    private Button registButton;
    private EditText surePwdEdit;
    private EditText realNameEdit;
    private EditText idEdit;
    private String account;

    private String password;
    private String surePassword;
    private String name;
    private String identity;
    private TextView protocolText;
    private LinearLayout containerLayout;
    private TextView guestTipText;
    /**
     * Copied from the launching intent's from extra; "rename" selects the binding path, and any
     * other value gives plain registration.
     */
    String from;
    /**
     * Controls back handling: 1 allows normal back, 2 returns to LoginActivity, and 0 (the
     * default) or any other value ignores back.
     */
    int forbidType;

    private ImageView seeImage;
    /**
     * Tracks whether the password field currently shows plain text; seeSureImage and sureVisible
     * do the same for the confirmation field.
     */
    private boolean pwdVisible = false;
    private ImageView seeSureImage;
    private boolean sureVisible = false;

    @Override
    protected void initContentView() {
        setContentView("whale_guest_regist_layout");
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               doRegister();
            }
        });

        protocolText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestRegistActivity.this, ProtocalActivity.class);
                startActivity(intent);
            }
        });

        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestRegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });

        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GuestRegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        seeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching between TYPE_CLASS_TEXT and TYPE_CLASS_TEXT with the password
                // variation is what shows or masks the characters; the eye icon is swapped to
                // match.
                if(!pwdVisible) {
                    pwdVisible = true;
                    seeImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_open"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else {
                    pwdVisible = false;
                    seeImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_close"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);


                }

            }
        });
        seeSureImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!sureVisible) {
                    sureVisible = true;
                    seeSureImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_open"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else {
                    sureVisible = false;
                    seeSureImage.setImageResource(ResourceUtil.getDrawableId(GuestRegistActivity.this,"qg_eye_close"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT| InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * With forbidType 0 neither branch runs, so back does nothing at all.
     */
    @Override
    public void onBackPressed() {
        if(forbidType == 1) {
            super.onBackPressed();
        }else if(forbidType == 2) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The extras are read before super.onCreate so from and forbidType are already set if the
        // base class runs initData during it. getExtras() assumes the launching intent always
        // carries a bundle.
        Intent intent = getIntent();
        from = intent.getExtras().getString("from", "");
        forbidType = intent.getExtras().getInt("forbid", 0);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findViews() {
        accountEdit = ((EditText) findViewById(ResourceUtil.getId(this, "regist_account_edit")));
        pwdEdit = ((EditText) findViewById(ResourceUtil.getId(this, "regist_pwd_edit")));
        registButton = ((Button) findViewById(ResourceUtil.getId(this, "regist_btn")));
        surePwdEdit = ((EditText) findViewById(ResourceUtil.getId(this, "regist_sure_pwd_edit")));
        realNameEdit = ((EditText) findViewById(ResourceUtil.getId(this, "regist_realname_edit")));
        idEdit = ((EditText) findViewById(ResourceUtil.getId(this, "regist_id_edit")));
        protocolText = ((TextView) findViewById(ResourceUtil.getId(this, "protocal")));
        containerLayout = ((LinearLayout)findViewById(ResourceUtil.getId(this, "ll")));
        guestTipText = ((TextView) findViewById(ResourceUtil.getId(this, "guestTip")));
        seeSureImage = (ImageView) findViewById(ResourceUtil.getId(this,"guest_see_sure"));
        seeImage = (ImageView) findViewById(ResourceUtil.getId(this,"guest_see"));
    }

    /**
     * from must be non-null here; onCreate defaults it to an empty string, which selects the
     * registration branch.
     */
    @Override
    protected void initData() {
        // Rename mode makes the container invisible (it keeps its space) and keeps the guest tip
        // visible; registration mode hides the guest tip instead.
        if(from.equals("rename")) {
            registButton.setText("提交");
            containerLayout.setVisibility(View.INVISIBLE);
            titleText.setText(getString(ResourceUtil.getStringId(this, "setusername")));
        }else  {
            guestTipText.setVisibility(View.GONE);
            titleText.setText(getString(ResourceUtil.getStringId(this, "whale_regist")));
        }
    }

    /**
     * Reads all five fields into instance state; the password field is read again later by
     * saveAccount to store its hash.
     */
    private void doRegister() {
        account = accountEdit.getText().toString();
        password = pwdEdit.getText().toString();
        surePassword = surePwdEdit.getText().toString();
        name = realNameEdit.getText().toString();
        identity = idEdit.getText().toString();
        String msg;
        // Checks run in a fixed order and only the first failure's message is toasted. For
        // example, an empty real name with mismatched passwords reports only the missing name.
        // Format checks run only after every field is non-empty.
        if(account == null || account.equals("")) {
            msg = "账号不能为空";
        }else if(password == null || password.equals("")) {
            msg = "密码不能为空";
        }else if(surePassword == null || surePassword.equals("")) {
            msg = "确认密码不能为空";
        }else if(name == null || name.equals("")) {
            msg = "真实姓名不能为空";
        }else if(identity == null || identity.equals("")) {
            msg = "身份证不能为空";
        }else if(!SdkUtils.isUserNameCorrect(account)){
            msg = "账号格式不对";
        }else if(!SdkUtils.isPwdCorrect(password)) {
            msg = "密码格式不对";
        }else if(!password.equals(surePassword)) {
            msg = "密码与确认密码不一致";
        }else {
            // Rename mode sends the bind request itself. The other branch delegates to
            // SimpleLogin, and both end with return so the toast below is skipped.
            if(from.equals("rename")) {
                HashMap<String, Object> param = new HashMap<>();
                String productCode = UserParam.getProductCode();
                String equipMentName = SdkUtils.getBase64(SdkUtils.getDeviceModel());
                String equipMentOS = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
                param.put("product_code", productCode);
                param.put("time", System.currentTimeMillis());
                param.put("uniqueid", SdkUtils.getImei(this));
                param.put("mac", SdkUtils.getMac());
                param.put("idfa", "");
                param.put("oaid", SdkUtils.getOaid(this.getApplicationContext()));
                param.put("identity", identity);
                param.put("realname", name);
                param.put("open_id", account);
                param.put("password", SdkUtils.getMD5(password));
                param.put("re_password", SdkUtils.getMD5(surePassword));
                param.put("source", "DEFAULT");
                param.put("token", UserParam.getToken());
                param.put("os", "android");
                param.put("equipmentname", equipMentName);
                param.put("equipmentos", equipMentOS);
                param.put("version", "2.0.7");
                param.put("package_code", SdkUtils.getChannel(this));
                param.put("uuid", SdkUtils.getUuid(this));
                param.put("imei", SdkUtils.getImei(this));
                param.put("androidid", SdkUtils.getAndroidid(this));
                // The signature is computed over every entry put so far, so sign has to be added
                // last and is not part of its own input.
                String sign = SdkUtils.getSign(param);
                param.put("sign", sign);
                String url = ApiUrls.renameUrl;
                // The map is wrapped as a JSONObject body; callbackError leaves the form open and
                // shows nothing.
                HttpUtil.sendPostRequest(url, new JSONObject(param), new HttpRequestTask(this) {
                    @Override
                    public void callbackError(String errorMsg) {

                    }

                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        Log.e("TAG", "loginsuccess-----------");
                        try {

                            int code = paramObject.getInt("code");
                            String msg = paramObject.getString("msg");
                            // Codes 0 and 5008 both count as success; 5008 only adds a tip dialog
                            // before the same success steps.
                            if (code != 0 && code != 5008) {
                                // Code 5003 shows an exit dialog whose button finishes the
                                // activity held by User. This screen is closed at once, yet the
                                // returned data is still applied and saved below.
                                if (code == 5003) {
                                    // The dialog is built on User's activity rather than this one,
                                    // which is finishing right after.
                                    ExitDialog dialog = new ExitDialog(User.getInstance().getActivity(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            User.getInstance().getActivity().finish();
                                        }
                                    }, null, msg);
                                    dialog.show();
                                    dialog.setHidden(true);
                                    // finish() only schedules closing, so the statements below
                                    // still run in this callback.
                                    GuestRegistActivity.this.finish();
                                    JSONObject obj = paramObject.getJSONObject("data");
                                    String uid = obj.getString("uid");
                                    String token = obj.getString("token");
                                    String nickName = obj.getString("nickname");
                                    String openId = obj.getString("open_id");
                                    // The local row id is open_id followed by source; for example
                                    // open_id "abc" with source "DEFAULT" gives "abcDEFAULT".
                                    String sourceCode = openId + obj.getString("source");
                                    int isGuest = obj.getInt("is_guest");
                                    String loginAccount = "";
                                    if (isGuest == 1) {
                                        loginAccount = nickName;
                                    } else {
                                        loginAccount = openId;
                                    }

                                    String time = System.currentTimeMillis()+"";

                                    //设置全局变量
                                    UserParam.setIsGuest(isGuest);
                                    UserParam.setOpenid(openId);
                                    UserParam.setUserName(loginAccount);
                                    UserParam.setToken(token);
                                    //实名认证信息
                                    UserParam.setIdentity(GuestRegistActivity.this.identity);
                                    UserParam.setHasRealIdentified(true);
                                    if(UserParam.getEnableCharge() == 2) {
                                        UserParam.setEnableCharge(1);
                                    }
                                    //存到数据库
                                    GuestRegistActivity.this.saveAccount(sourceCode, uid, loginAccount, token, nickName, openId, isGuest + "", time);
                                    //删除游客账号
                                    GuestRegistActivity.this.deleteAccount();
                                    // setId runs after deleteAccount on purpose. deleteAccount
                                    // removes the row for the old, guest id still held in
                                    // UserParam; swapping the order would delete the row just
                                    // saved.
                                    UserParam.setId(sourceCode);
                                } else {
                                    // Any other nonzero code only shows the server message and
                                    // leaves the form open for another try.
                                    ToastUtil.showToast(GuestRegistActivity.this, msg);
                                }
                            } else {
                                // The tip dialog's callback does nothing, so processing continues
                                // straight on with the returned data.
                                if(code == 5008) {
                                    NetworkTipDialog dialog = new NetworkTipDialog(User.getInstance().getActivity(), ResourceUtil.getStyleId(User.getInstance().getActivity(), "whale_dialog"), new Callback() {
                                        @Override
                                        public void onClick() {
                                        }
                                    });
                                    dialog.setTips(msg);
                                    dialog.show();
                                }
                                // Unlike the 5003 branch, the success path also reads identity and
                                // realname from the response; these locals shadow the outer fields
                                // inside this callback.
                                JSONObject obj = paramObject.getJSONObject("data");
                                String uid = obj.getString("uid");
                                String token = obj.getString("token");
                                String nickName = obj.getString("nickname");
                                String openId = obj.getString("open_id");
                                // sourceCode becomes the new row id and, after the delete below,
                                // the current UserParam id.
                                String sourceCode = openId + obj.getString("source");
                                String identity = obj.getString("identity");
                                String realName = obj.getString("realname");
                                int isGuest = obj.getInt("is_guest");
                                String loginAccount = "";
                                if (isGuest == 1) {
                                    loginAccount = nickName;
                                } else {
                                    loginAccount = openId;
                                }

                                String time = System.currentTimeMillis()+"";

                                //设置全局变量
                                UserParam.setIsGuest(isGuest);
                                UserParam.setOpenid(openId);
                                UserParam.setUserName(loginAccount);
                                UserParam.setToken(token);
                                //实名认证信息
                                UserParam.setIdentity(GuestRegistActivity.this.identity);
                                UserParam.setHasRealIdentified(true);
                                // An enableCharge value of 2 is raised to 1 once real-name data is
                                // present; other values are left as they are.
                                if(UserParam.getEnableCharge() == 2) {
                                    UserParam.setEnableCharge(1);
                                }
                                //存到数据库
                                GuestRegistActivity.this.saveAccount(sourceCode, uid, loginAccount, token, nickName, openId, isGuest + "", time);
                                //删除游客账号
                                GuestRegistActivity.this.deleteAccount();
                                // The order matches the 5003 branch: save the new row, delete the
                                // old id's row, then switch UserParam to the new id.
                                UserParam.setId(sourceCode);
                                ToastUtil.showToast(GuestRegistActivity.this, "绑定成功");
                                // Reads the same from extra again. The value identify hands
                                // RESULT_OK back to the caller, and login opens IdentifyActivity
                                // with from set to login.
                                String fromExtra = GuestRegistActivity.this.getIntent().getStringExtra("from");
                                if (fromExtra != null && fromExtra.equals("identify")) {
                                    GuestRegistActivity.this.setResult(RESULT_OK);
                                }
                                if (fromExtra != null && fromExtra.equals("login")) {
                                    Intent intent = new Intent(GuestRegistActivity.this, IdentifyActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("from", "login");
                                    intent.putExtras(bundle);
                                    GuestRegistActivity.this.startActivity(intent);
                                }
                                // 未成年人防沉迷：提示剩余游戏时间并记录登录日期
                                if (UserParam.getNeedIdentify() == 5) {
                                    // Runs only when needIdentify is 5. It also needs is_youngster
                                    // to be 1 and non-empty identity and realname in the response
                                    // before any dialog or date is recorded.
                                    JSONObject youngster = obj.getJSONObject("youngster");
                                    // identity here is the response value, since the local
                                    // declared above shadows the field.
                                    if (youngster.getInt("is_youngster") == 1
                                            && !identity.equals("") && !realName.equals("")) {
                                        if (obj.getInt("is_realname_registration") == 1) {
                                            long gameTime = youngster.getLong("gametime");
                                            long deviceGameTime = youngster.getLong("device_gametime");
                                            if (gameTime > 0L) {
                                                // Integer division by 60 turns the difference into
                                                // leftMinutes. For example, gametime 5400 with
                                                // device_gametime 1800 gives 60, while 1800 with
                                                // 5400 gives -60, clamped to 0.
                                                long leftMinutes = (gameTime - deviceGameTime) / 60L;
                                                if (leftMinutes < 0L) {
                                                    leftMinutes = 0L;
                                                }
                                                ValidTimeDialog timeDialog = new ValidTimeDialog(User.getInstance().getActivity(),
                                                        ResourceUtil.getStyleId(GuestRegistActivity.this, "whale_dialog"));
                                                timeDialog.setInfo(youngster.getString("lang_login_tips"));
                                                timeDialog.setTime("" + leftMinutes);
                                                if (leftMinutes >= 0L) {
                                                    timeDialog.show();
                                                }
                                            }
                                        }
                                        // Today's date is saved whenever the youngster checks
                                        // pass, even if no time dialog was shown.
                                        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
                                        SharedPreferences.Editor editor = GuestRegistActivity.this.getSharedPreferences("WCNLastLoginTime",
                                                Context.MODE_PRIVATE).edit();
                                        editor.putString("WCNLoginTime", today);
                                        editor.apply();
                                    }
                                }
                                // Closes the form only on the success path; the 5003 branch has
                                // already finished it.
                                GuestRegistActivity.this.finish();
                            }

                        } catch (JSONException e) {
                            // A missing or mistyped response field stops processing at that point,
                            // and whatever UserParam or database changes were already made stay in
                            // place.
                            e.printStackTrace();
                        }




                    }
                });
            }else {
                // Registration mode sends the MD5 hash as password and also the entered text as
                // passwordsee. The regist flag of 1 tells SimpleLogin to register, and it handles
                // the response.
                BaseLogin base = new SimpleLogin();
                HashMap<String, Object> param = new HashMap<>();
                param.put("open_id", account);
                param.put("password", SdkUtils.getMD5(password));
                param.put("passwordsee",password);
                param.put("source", "DEFAULT");
                param.put("identity", identity);
                param.put("realname", name);
                param.put("regist", 1);
                base.callLogin(this, param);

            }
            // Returning here keeps the validation toast from firing after a request has been sent.
            return;
        }
        // msg is always assigned at this point, since every failing branch above sets it.
        ToastUtil.showToast(this, msg);
    }

    /**
     * Inserts a row keyed by id with the MD5 of the password field; guestValue is stored as text
     * such as "0" or "1".
     */
    private void saveAccount( String id, String uid, String username, String token, String nickname, String openid,String guestValue ,String time) {
        SQLiteDatabase db = new AccountDbHelper(User.getInstance().getActivity()).getReadableDatabase();
        String sql = "insert into account_table(id,uid,username,token,nickname,isguest,time,password,openid) values(?,?,?,?,?,?,?,?,?)";
        Log.e("Login","excuteSql:"+sql);

        // If the insert throws, for example because a row with this id already exists, the
        // existing row gets the new time, token and password hash instead.
        try {
            db.execSQL(sql, new Object[]{id, uid, username, token, nickname, guestValue, time, SdkUtils.getMD5(password), openid});
            Log.e("Login","excuteSql:success");
        } catch (Exception e) {
            // An exception from this update is not caught here and reaches the caller, leaving the
            // database open.
            Log.e("Login","excuteSql:fail");
            sql = "update account_table set time = ?,token=?,password=? where id = ?";
            db.execSQL(sql, new Object[]{time, token, SdkUtils.getMD5(password), id});
        }
        db.close();

    }

    /**
     * Deletes the row matching the current UserParam id; the callers rely on it still holding the
     * previous account's id.
     */
    private void deleteAccount() {
        SQLiteDatabase db=new AccountDbHelper(User.getInstance().getActivity()).getReadableDatabase();
        db.execSQL("delete from " + "account_table" + " where id=?", new Object[]{UserParam.getId()});
        db.close();
    }


}
