/*
 * Lets a logged-in user change the password. Three fields are checked locally, then a signed GET
 * request carries MD5 digests of the old, new and confirmation passwords together with device
 * identifiers and the session token. On a response with code 0, the returned user data replaces
 * the values held in UserParam, the new token and password digest are written to the local account
 * row, result code 2 is set and the screen finishes. Any other code shows the server's message.
 * The three eye buttons each flip one field between masked and plain input, each with its own
 * flag.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.util.HttpRequestTask;
import com.pridanix.util.HttpUtil;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyActivity extends BaseActivity {

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private ImageView newPwdSeeButton;
    private  ImageView oldPwdSeeButton;
    private  ImageView surePwdSeeButton;
    private Button modifyButton;

    /**
     * One flag per password field, each starting false to match masked input; the eye listeners
     * flip them independently.
     */
    private boolean newPwdVisible = false;
    private boolean surePwdVisible = false;
    private boolean oldPwdVisible = false;

    /**
     * Updates the existing local row whose id matches; if no row has that id, nothing changes. The
     * argument array follows the placeholder order time, token, password, id, so reordering either
     * side writes values into the wrong columns.
     */
    private void saveAccount(String id,String passwordMd5,String token,String time){
        SQLiteDatabase db = new AccountDbHelper(this).getReadableDatabase();
        String sql = "update account_table set time = ?,token=?,password=? where id = ?";
        db.execSQL(sql, new Object[]{time, token, passwordMd5, id});
        db.close();
    }
    /**
     * Reads the three fields and stops with a toast at the first failing check: any empty field,
     * old equal to new, or a new password that SdkUtils.isPwdCorrect rejects.
     */
    private void submitModify(){
        String oldPwd = oldPwdEdit.getText().toString();
        String newPwd = newPwdEdit.getText().toString();
        // Final because the success callback hashes it again to store the new password digest.
        final String sureNewPwd = surePwdEdit.getText().toString();
        if (oldPwd == null || oldPwd.equals("")){
            ToastUtil.showToast(this,"请输入旧密码");
            return;
        }
        if (newPwd == null || newPwd.equals("")){
            ToastUtil.showToast(this,"请输入新密码");
            return;
        }
        if (sureNewPwd ==null || sureNewPwd.equals("")){
            ToastUtil.showToast(this,"请输入确认密码");
            return;
        }
        if (oldPwd.equals(newPwd)){
            ToastUtil.showToast(this,"新旧密码不能一致");
            return;
        }
        if (!SdkUtils.isPwdCorrect(newPwd)) {
            ToastUtil.showToast(this,"新密码格式不对");
            return;
        }
        HashMap<String, Object> datas = new HashMap<>();
        String product_code = UserParam.getProductCode();
        // Device model and OS version are Base64-encoded before being sent.
        String model = SdkUtils.getBase64(SdkUtils.getDeviceModel());
        String sdkv = SdkUtils.getBase64(SdkUtils.getDeviceVersion());
        datas.put("product_code", product_code);
        datas.put("time", System.currentTimeMillis());
        datas.put("uniqueid", SdkUtils.getImei(this));
        datas.put("mac", SdkUtils.getMac());
        datas.put("idfa", "");
        // Only MD5 digests of the passwords go into the request, never the plain text. re_password
        // carries the confirmation field.
        datas.put("password",SdkUtils.getMD5(oldPwd));
        datas.put("new_password",SdkUtils.getMD5(newPwd));
        datas.put("re_password",SdkUtils.getMD5(sureNewPwd));
        datas.put("token",UserParam.getToken());
        datas.put("os", "android");
        datas.put("equipmentname", model);
        datas.put("equipmentos", sdkv);
        datas.put("version", "2.0.7");
        datas.put("package_code", SdkUtils.getChannel(this));
        datas.put("uuid", SdkUtils.getUuid(this));
        datas.put("imei", SdkUtils.getImei(this));
        datas.put("oaid",SdkUtils.getOaid(getApplicationContext()));
        datas.put("androidid",SdkUtils.getAndroidid(this));
        // The signature is computed over every entry put so far and is added last. A field added
        // after this line would not be covered by it.
        String sign = SdkUtils.getSign(datas);
        datas.put("sign",sign);
        HttpUtil.sendGetRequest(ApiUrls.changePasswordUrl, datas, new HttpRequestTask(this) {
            @Override
            public void callbackError(String error) {
            }
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                Log.e("TAG", "loginsuccess-----------paramObject=" + paramObject.toString());
                try {
                    // A missing code or msg, or a missing field inside data, throws JSONException.
                    // The exception is only printed, so nothing is saved and the screen stays
                    // open.
                    int code = paramObject.getInt("code");
                    String msg = paramObject.getString("msg");
                    if(code == 0){
                        JSONObject data = paramObject.getJSONObject("data");
                        String uid = data.getString("uid");
                        String token = data.getString("token");
                        data.getString("nickname");
                        String openid = data.getString("open_id");
                        String source = data.getString("source");
                        // The local account id is open_id followed by source; for example, "u1"
                        // and "DEFAULT" give "u1DEFAULT". saveAccount uses it to find the row.
                        String id = openid + source;
                        UserParam.setOpenid(openid);
                        UserParam.setId(id);
                        UserParam.setSource(source);
                        String time = System.currentTimeMillis() + "";
                        UserParam.setUid(uid);
                        UserParam.setUserName(openid);
                        //保存token和更新sdk中的用户信息
                        UserParam.setToken(token);

                        // Stores the digest of the confirmation field with the fresh token and the
                        // current time in milliseconds.
                        saveAccount(id,SdkUtils.getMD5(sureNewPwd),token,time);
                        ToastUtil.showToast(ModifyActivity.this,"修改成功");
                        Intent intent = new Intent();
                        // Result code 2 with an empty intent is set only on this success path,
                        // before the screen closes.
                        ModifyActivity.this.setResult(2, intent);
                        ModifyActivity.this.finish();
                    } else{
                        ToastUtil.showToast(ModifyActivity.this,msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
    @Override
    protected void initLayout() {
        // Only cancelButton is hidden; the back button stays and is wired in bindListeners.
        setContentView("whale_modify_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this,"whale_modify_pwd")));
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void initViews() {
        oldPwdEdit = (EditText)findViewById(ResourceUtil.getId(this,"old_pwd_edit"));
        newPwdEdit = (EditText)findViewById(ResourceUtil.getId(this,"new_pwd_edit"));
        surePwdEdit = (EditText)findViewById(ResourceUtil.getId(this,"sure_pwd_edit"));
        newPwdSeeButton = (ImageView)findViewById(ResourceUtil.getId(this,"new_pwd_see"));
        surePwdSeeButton = (ImageView)findViewById(ResourceUtil.getId(this,"sure_pwd_see"));
        modifyButton = (Button)findViewById(ResourceUtil.getId(this,"modify_commit"));
        oldPwdSeeButton = (ImageView)findViewById(ResourceUtil.getId(this,"old_pwd_see"));
    }

    @Override
    protected void bindListeners() {
        Log.e("ModifyActivity", "------------setListener");
        // Back opens UserCenterActivity and finishes this screen, discarding anything typed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("ModifyActivity", "------------back onClick");
                Intent intent = new Intent(ModifyActivity.this,UserCenterActivity.class);
                startActivity(intent);
                finish();
            }
        });
        modifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitModify();
            }
        });
        newPwdSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain text uses TYPE_CLASS_TEXT alone; masking adds the password variation,
                // giving 1 + 128 = 129.
                if (!newPwdVisible) {
                    newPwdVisible = true;
                    newPwdSeeButton.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    newPwdVisible = false;
                    newPwdSeeButton.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    newPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        oldPwdSeeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if (!oldPwdVisible) {
                    oldPwdVisible = true;
                    oldPwdSeeButton.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    oldPwdVisible = false;
                    oldPwdSeeButton.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    oldPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        surePwdSeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!surePwdVisible) {
                    surePwdVisible = true;
                    surePwdSeeButton.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_open"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    surePwdVisible = false;
                    surePwdSeeButton.setImageResource(ResourceUtil.getDrawableId(ModifyActivity.this,"qg_eye_close"));
                    surePwdEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
    }

    /**
     * Nothing to load, so the screen starts with empty fields.
     */
    @Override
    protected void initData() {

    }
}
