/*
 * Registration screen where the user enters an account and password. The register button validates
 * them and passes them to SimpleLogin's callLogin with a flag marking the call as coming from
 * registration. An eye icon switches the password between masked and plain text, and the protocol
 * link opens ProtocalActivity. The back button, the close button and the hardware back key all
 * reopen LoginActivity and finish this screen.
 */
package com.pridanix.activity;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridanix.login.BaseLogin;
import com.pridanix.login.SimpleLogin;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.ToastUtil;

import java.util.HashMap;

public class RegistActivity extends BaseActivity {
    private EditText accountEdit;
    private EditText pwdEdit;
    private Button registButton;
    private TextView protocolView;
    private ImageView accountDeleteView;
    private ImageView pwdSeeView;
    private String account;
    private String password;

    /**
     * False while the password is masked, so the first tap on the eye icon reveals it.
     */
    private boolean pwdVisible = false;

    /**
     * Checks run in this order: empty account, empty password, account format, password format.
     * The first failure shows a toast and stops, so each tap gives at most one message.
     */
    private void doRegist(){
        account = accountEdit.getText().toString();
        password = pwdEdit.getText().toString();
        if(account==null||account.equals("")){
            ToastUtil.showToast(this,"账号不能为空");
            return;
        }
        if(password==null||password.equals("")){
            ToastUtil.showToast(this,"密码不能为空");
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
        BaseLogin login = new SimpleLogin();
        HashMap<String, Object> params = new HashMap<>();
        params.put("open_id", account);
        // The request carries both the MD5 digest under password and the typed text under
        // passwordsee.
        params.put("password", SdkUtils.getMD5(password));
        params.put("passwordsee", password);
        params.put("source", "DEFAULT");
        params.put("regist", 1);//是否从注册页登录
        // The login request itself is made by callLogin, with this activity as its context.
        login.callLogin(this, params);
    }

    @Override
    protected void initLayout() {
        setContentView("whale_regist_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this,"whale_regist")));
    }

    @Override
    protected void bindListeners() {
        accountDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears only the account field and leaves the password as typed.
                accountEdit.setText("");
            }
        });
        pwdSeeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TYPE_CLASS_TEXT alone shows the characters, and adding
                // TYPE_TEXT_VARIATION_PASSWORD masks them again.
                if (!pwdVisible){
                    pwdVisible = true;
                    pwdSeeView.setImageResource(ResourceUtil.getDrawableId(RegistActivity.this,"qg_eye_open"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                }else {
                    pwdVisible = false;
                    pwdSeeView.setImageResource(ResourceUtil.getDrawableId(RegistActivity.this,"qg_eye_close"));
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

            }
        });
        registButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doRegist();
            }
        });
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistActivity.this, ProtocalActivity.class);
                startActivity(intent);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is started again rather than this screen only finishing, so leaving
                // registration by any route lands on the login screen.
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }
    /**
     * Replaces the default back behaviour with the same switch to login that the back and close
     * buttons use.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(RegistActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void initView() {
        accountDeleteView = (ImageView) findViewById(ResourceUtil.getId(this,"account_delete"));
        pwdSeeView = (ImageView) findViewById(ResourceUtil.getId(this,"regist_see"));
        accountEdit = (EditText) findViewById(ResourceUtil.getId(this,"regist_account_edit"));
        pwdEdit = (EditText) findViewById(ResourceUtil.getId(this,"regist_pwd_edit"));
        registButton = (Button) findViewById(ResourceUtil.getId(this,"regist_btn"));
        protocolView = (TextView) findViewById(ResourceUtil.getId(this,"protocal"));

    }

    /**
     * Nothing to load, so the form starts empty.
     */
    @Override
    protected void initData() {

    }
}
