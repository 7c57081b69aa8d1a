/*
 * Drives the login screen. It fills the fields from locally saved accounts, lets the user pick or
 * delete an account from a drop-down popup, and sends either an account login or a one-tap guest
 * login through SimpleLogin. The popup, its adapter and the delete dialog all read and change the
 * same accountList. setTextByAccountData records which password came from storage, so login() can
 * tell an untouched stored value from newly typed text. When no live main activity is registered
 * with User, the login and guest buttons open the demo MainActivity instead of logging in. Most
 * steps, lifecycle callbacks included, also send a timestamped tracking event.
 */
package com.pridanix.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.bugly.crashreport.CrashReport;
import com.evtelin.sdk.TrackingEntry;
import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.UserParam;
import com.pridanix.login.BaseLogin;
import com.pridanix.login.SimpleLogin;
import com.pridanix.sdk.User;
import com.pridanix.sdk.PridaNix;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;
import com.pridanix.util.ToastUtil;
import com.pridanix.widget.MaxListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private EditText accountEdit;
    private Button loginButton;
    private Button playButton;
    private TextView registText;
    private ImageView accountDropButton;
    private EditText pwdEdit;
    private ImageView pwdEyeButton;
    private ImageView accountClearButton;
    /**
     * Tracks the password field's current mode. It starts false to match the masked field, and
     * togglePwdVisible flips it together with the input type and the eye icon.
     */
    private boolean pwdVisible = false;
    /**
     * Stays null until the drop-down is first opened with at least one saved account, and is
     * reused after that.
     */
    private PopupWindow accountPopup;
    /**
     * Saved accounts loaded in initData. The adapter, item clicks and deleteLogic all index into
     * this same list, so a position in the popup is a position here.
     */
    private ArrayList<AccountInfo> accountList;

    private MaxListView accountListView;
    private AccountAdapter accountAdapter;
    private ImageView pwdClearButton;
    private LinearLayout accountLayout;
    private String accountName;
    private String password;
    private String savedPassword; //下拉账号存的密码摘要
    /**
     * Holds the request object of the most recent guest login.
     */
    private BaseLogin loginRequester;
    /**
     * Time in milliseconds of the last login click that got past the debounce check. Ignored
     * clicks do not update it.
     */
    private long lastClickTime; //上次点击的时间

    @Override
    protected void initLayout() {
        // titleText, backButton and cancelButton are inherited views. Both buttons are hidden
        // here, so the title bar offers no way back.
        setContentView("whale_login_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this,"whale_login")));
        backButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);

        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("time", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reports that the login view was shown, with the current time in milliseconds as a string
        // in the "time" field.
        TrackingEntry.getInstance().customEvent(this, "", "show LoginView",paramObject.toString());

    }

    @Override
    protected void initViews() {
        loginButton = (Button) findViewById(ResourceUtil.getId(this, "login_btn"));
        playButton = (Button) findViewById(ResourceUtil.getId(this, "play_btn"));
        pwdEyeButton = (ImageView) findViewById(ResourceUtil.getId(this, "pwd_see"));
        accountDropButton = (ImageView) findViewById(ResourceUtil.getId(this, "account_drop"));

        accountEdit = (EditText) findViewById(ResourceUtil.getId(this, "login_account_edit"));
        pwdEdit = (EditText) findViewById(ResourceUtil.getId(this, "login_pwd_edit"));

        registText = (TextView) findViewById(ResourceUtil.getId(this, "regist_text"));
        accountClearButton = (ImageView) findViewById(ResourceUtil.getId(this, "account_clear"));
        pwdClearButton = (ImageView) findViewById(ResourceUtil.getId(this, "pwd_clear"));

        accountLayout = (LinearLayout) findViewById(ResourceUtil.getId(this, "rl_username"));


        // When this setting equals exactly 4, the guest-play button is hidden, leaving only
        // account login and registration.
        if (UserParam.getNeedIdentify()==4){
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void bindListeners() {

        registText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject paramObject = new JSONObject();
                try {
                    paramObject.put("time", "" + System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TrackingEntry.getInstance().customEvent(LoginActivity.this, "", "Regist click",paramObject.toString());
                // Opens registration and finishes this screen, so it is not left beneath
                // RegistActivity.
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, RegistActivity.class);
                startActivity(intent);
                finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled at once so repeated taps cannot start another guest request. Nothing in
                // this class re-enables it except the failure branch below.
                playButton.setEnabled(false);
                JSONObject paramObject = new JSONObject();
                try {
                    paramObject.put("time", "" + System.currentTimeMillis());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TrackingEntry.getInstance().customEvent(LoginActivity.this, "", "fastRegist click", paramObject.toString());
                // With a null or finishing main activity there is nothing to log in for, so the
                // demo MainActivity is started by class name and this screen is closed instead.
                if (User.getInstance().getActivity() == null || User.getInstance().getActivity().isFinishing() ){
                    TrackingEntry.getInstance().customEvent(LoginActivity.this, "", "MainActivity is finisihed", paramObject.toString());
                    try {
                        Class<?> cls = Class.forName("com.pridanix.demo.MainActivity");
                        Intent intent = new Intent(LoginActivity.this, cls);
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException exception) {
                        exception.printStackTrace();
                        // If the class is missing, the error goes to the crash reporter and the
                        // button is enabled again so the user can retry.
                        CrashReport.postCatchedException(exception);
                        playButton.setEnabled(true);
                    }
                }else{
                    // Each guest attempt gets a fresh random six-character password. Its MD5
                    // digest goes in "password" and the plain text in "passwordsee".
                    String pwd = SdkUtils.createRandom(false, 6);
                    //直接请求游客登陆接口
                    HashMap<String, Object> datas = new HashMap<>();
                    datas.put("source", "GUEST");
                    datas.put("password", SdkUtils.getMD5(pwd));
                    datas.put("passwordsee", pwd);
                    loginRequester = new SimpleLogin();
                    loginRequester.callLogin(LoginActivity.this, datas);

                }
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: an accepted click at 5000 ms sets lastClickTime. A click at 5800 ms is
                // dropped (800 ≤ 1000), and one at 6001 ms goes through (1001 > 1000).
                if (System.currentTimeMillis() - lastClickTime <= 1000) { //防止1s内重复点击
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                //如果已经断开连接到了主界面,则登陆自动进入到主界面
                if (User.getInstance().getActivity() == null || User.getInstance().getActivity().isFinishing() ){
                    // Same runtime lookup as the guest button. On a missing class only the crash
                    // report is sent, and the return keeps login() from running either way.
                    try {
                        Class<?> cls = Class.forName("com.pridanix.demo.MainActivity");
                        Intent intent = new Intent(LoginActivity.this, cls);
                        startActivity(intent);
                        finish();
                    } catch (ClassNotFoundException exception) {
                        exception.printStackTrace();
                        CrashReport.postCatchedException(exception);
                    }
                    return;
                }
                login();
            }
        });

        accountClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                accountEdit.setText("");
            }
        });

        pwdClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdEdit.setText("");
            }
        });
        accountDropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "-----------------------");
                toggleAccountPopup();
            }
        });
        pwdEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePwdVisible();
            }
        });
        // Both buttons report a cancelled login through the SDK's login notifier, although
        // initLayout has hidden them.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PridaNix.getInstance().getLoginNotifier().onCancel();
            }
        });
    }

    @Override
    protected void initData() {
        // Requires initViews to have run, because setTextByAccountData writes into the edit
        // fields. When saved accounts exist, the first entry is filled in.
        accountList = SdkUtils.getAccountList(this);
        if (accountList.size()>0){
            setTextByAccountData(accountList.get(0));
        }
    }


    /**
     * Reads both fields and stops with a toast when either is empty. Otherwise it sends a
     * "DEFAULT" source login with the account name as open_id.
     */
    private void login(){
        accountName = accountEdit.getText().toString();
        password = pwdEdit.getText().toString();
        if (accountName == null || accountName.equals("")){
            ToastUtil.showToast(this,"请输入账号");
            return;
        }
        if (password == null || password.equals("")){
            ToastUtil.showToast(this,"请输入密码");
            return;
        }
        BaseLogin baseLogin = new SimpleLogin();
        HashMap<String, Object> datas = new HashMap<>();
        datas.put("source", "DEFAULT");
        datas.put("open_id", accountName);
        // A password still equal to the stored value from setTextByAccountData is sent as is;
        // anything typed is hashed first. Example: picking an account whose stored value is D
        // leaves the field as D, so D is sent; typing "abc123" instead sends MD5("abc123").
        datas.put("password", password.equals(savedPassword) ? password : SdkUtils.getMD5(password));
        datas.put("passwordsee", password);
        baseLogin.callLogin(LoginActivity.this, datas);
    }


    /**
     * Switches the password field between plain and masked input and swaps the eye icon to match.
     */
    private void togglePwdVisible() {
        if (!pwdVisible) {
            pwdVisible = true;
            pwdEyeButton.setImageResource(ResourceUtil.getDrawableId(this,"qg_eye_open"));
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        } else {
            pwdVisible = false;
            pwdEyeButton.setImageResource(ResourceUtil.getDrawableId(this,"qg_eye_close"));
            // The sum sets the text class plus the password variation: 1 + 128 = 129, the same as
            // a bitwise OR because the bits do not overlap.
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Opens or closes the account drop-down under the account row. The first call builds the
     * popup, but returns without doing anything when there are no saved accounts, so the popup is
     * never created for an empty list.
     */
    private void toggleAccountPopup() {
        if(accountPopup!=null){
            if(!accountPopup.isShowing()){
                accountPopup.showAsDropDown(accountLayout);
            }else{
                accountPopup.dismiss();
            }
        }else{
            if (accountList == null || accountList.size() <= 0) {
                return;
            }
            showAccountPopup();
            // A newly built popup is not yet showing, so this branch opens it.
            if(!accountPopup.isShowing()){
                accountPopup.showAsDropDown(accountLayout);
            }else{
                accountPopup.dismiss();
            }
        }


    }

    /**
     * Builds the popup and its list view but does not show it; the caller shows it right after.
     */
    private void showAccountPopup(){
        accountAdapter = new AccountAdapter();
        accountListView = new MaxListView(this);
        accountListView.setFocusable(false);
        accountListView.setAdapter(accountAdapter);
        accountListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        accountListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        accountListView.setVerticalScrollBarEnabled(false);
        accountListView.setHorizontalScrollBarEnabled(false);
        //设置listview的最大高度
        accountListView.setListViewHeight(accountLayout.getHeight()*3);
        // Takes the account row's width. The row's size is known only after layout, and this runs
        // from a click, by which time layout is done.
        accountPopup = new PopupWindow(accountListView, accountLayout.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        accountPopup.setFocusable(true);
        accountPopup.setOutsideTouchable(true);
        accountPopup.setAnimationStyle(0);
        // A background drawable together with outside-touchable lets a tap outside the popup close
        // it.
        accountPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        accountListView.setDivider(getResources().getDrawable(ResourceUtil.getDrawableId(this,"whale_divider_line")));
        accountListView.setDividerHeight(SdkUtils.dip2px(this,1.0F));
        accountListView.setBackgroundDrawable(getResources().getDrawable(ResourceUtil.getDrawableId(this,"whale_edit_popview_bg")));
        accountAdapter.notifyDataSetChanged();
        accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                accountPopup.dismiss();
            }
        });
        // Picking an entry copies its name and stored password into the fields, which also sets
        // savedPassword, then closes the popup.
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AccountInfo accountInfo = accountList.get(position);
                setTextByAccountData(accountInfo);
                accountPopup.dismiss();
            }
        });

    }

    /**
     * Shows accountList directly, so the popup reflects removals once notifyDataSetChanged is
     * called.
     */
    private class AccountAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return accountList.size();
        }

        @Override
        public Object getItem(int position) {
            return accountList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AccountInfo account = accountList.get(position);
            ViewHolder holder;
            // Each row is inflated once and reused through the ViewHolder stored as its tag. A
            // reused row keeps its child views but gets new text.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(LoginActivity.this).inflate(ResourceUtil.getLayoutId(LoginActivity.this, "whale_account_item"), null);
                holder.clearButton = (ImageView) convertView.findViewById(ResourceUtil.getId(LoginActivity.this, "btn_clear"));
                holder.userNameText = (TextView) convertView.findViewById(ResourceUtil.getId(LoginActivity.this, "user_name"));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.userNameText.setText(account.nickName);
            // The listener is set again on every bind because a recycled row may now stand for a
            // different position and account.
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("LoginActivity", "clear click i=" + position);
                    new LoginDeleteDialog(LoginActivity.this, ResourceUtil.getStyleId(LoginActivity.this, "whale_dialog"), account, position).show();
                }
            });
            return convertView;
        }
    }
    /**
     * Caches one row's name label and delete icon so getView avoids repeated lookups.
     */
    class ViewHolder {
        private TextView userNameText;
        private ImageView clearButton;
    }

    /**
     * Confirms deleting one saved account. The context must be an Activity because the full
     * constructor casts it.
     */
    public class LoginDeleteDialog extends Dialog {

        private Activity activity;

        private TextView cancelButton;
        private TextView sureButton;

        public LoginDeleteDialog(@NonNull Context context) {
            super(context);
        }

        /**
         * The adapter passes in the account and its list position so the confirm button can hand
         * both to deleteLogic.
         */
        public LoginDeleteDialog(@NonNull Context context, int themeResId, final AccountInfo account, final int position) {
            super(context, themeResId);
            activity = (Activity) context;
            setContentView(ResourceUtil.getLayoutId(context, "whale_delete_layout"));
            // Taps outside do not close the dialog; the user must press cancel or confirm.
            setCanceledOnTouchOutside(false);
            cancelButton = (TextView) findViewById(ResourceUtil.getId(activity,"delete_cancel"));
            sureButton = (TextView) findViewById(ResourceUtil.getId(activity,"delete_sure"));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            sureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes first and dismisses afterwards, so the list and fields are already
                    // updated when the dialog closes.
                    deleteLogic(account,position);
                    dismiss();
                }
            });
            setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Removes the account's row from the local table by its id, then drops it from accountList at
     * position and refreshes the popup. An SQL failure is only logged, and the in-memory removal
     * still happens. It needs accountAdapter, which exists once the popup has been built.
     */
    public void deleteLogic(AccountInfo account, int position) {
        SQLiteDatabase database = new AccountDbHelper(this).getReadableDatabase();
        String sql = "delete from account_table where id=?";
        Log.e("Login", "excuteSql:" + sql);
        try {
            database.execSQL(sql, new Object[]{account.id});
            Log.e("Login", "excuteSql:success");
        } catch (Exception e) {
            Log.e("Login", "excuteSql:fail");
        }
        database.close();
        // position must still match the account's index in accountList, as it does when the dialog
        // was opened from the current list.
        accountList.remove(position);
        // If accounts remain, the first one is loaded into the fields. Deleting the last one
        // leaves the fields as they were.
        accountAdapter.notifyDataSetChanged();
        //如果账号还有
        if (accountList.size()>0){
            //取出第一个
            setTextByAccountData(accountList.get(0));
        }
    }

    /**
     * Fills both fields from a saved account and remembers its password, so login() sends that
     * value unhashed if the user leaves it alone.
     */
    public void setTextByAccountData(AccountInfo account){
        accountEdit.setText(account.nickName);
        pwdEdit.setText(account.password);
        savedPassword = account.password;
    }
    @Override
    public void onBackPressed() {
        //禁用返回键的实现
    }

    /**
     * Sends a "LoginActivity finish" tracking event after the normal finish. The register, guest
     * and main-screen jumps all go through this.
     */
    @Override
    public void finish() {
        super.finish();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("time", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity finish",paramObject.toString());
    }
    private static final String TAG = "LoginActivity";
    /**
     * The lifecycle callbacks below log to logcat, and all but onPause also send a timestamped
     * tracking event.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("time", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity onDestroy",paramObject.toString());
        Log.e(TAG, "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("time", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity onResume",paramObject.toString());
        Log.e(TAG, "onResume");
    }

    @Override
    protected void onStop() {
        super.onStop();
        JSONObject paramObject = new JSONObject();
        try {
            paramObject.put("time", "" + System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TrackingEntry.getInstance().customEvent(this, "", "LoginActivity onStop",paramObject.toString());
        Log.e(TAG, "onStop");
    }
}
