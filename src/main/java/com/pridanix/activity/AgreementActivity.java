/*
 * Shows the privacy agreement page in a WebView and offers no way out except the agree button.
 * Reject only shows a toast and back is ignored. Agree marks the current account row as agreed in
 * the local account table, then closes the screen.
 */
package com.pridanix.activity;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.pridanix.db.AccountDbHelper;
import com.pridanix.bean.UserParam;
import com.pridanix.constant.ApiUrls;
import com.pridanix.sdk.User;
import com.pridanix.util.ResourceUtil;

public class AgreementActivity extends BaseActivity {
    private WebView webView;
    private Button rejectButton;
    private Button agreeButton;

    @Override
    protected void initContentView() {
        setContentView("whale_agreement_layout");
        titleText.setText(getString(ResourceUtil.getStringId(this, "protocaltitle")));
        leftButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
    }

    @Override
    protected void setListeners() {
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(AgreementActivity.this, ResourceUtil.getStringId(AgreementActivity.this, "agree_tip"), Toast.LENGTH_LONG).show();
            }
        });
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets agree to '1' on the row whose id is the current UserParam id. A failure is
                // swallowed, but the database is still closed and the activity still finishes, so
                // the user is never held on this page after tapping agree.
                SQLiteDatabase db = new AccountDbHelper(User.getInstance().getActivity()).getReadableDatabase();
                String sql = "update account_table set agree = '1' where id = ?";
                try {
                    db.execSQL(sql, new Object[]{UserParam.getId()});
                    Log.e("Login","excuteSql:success");
                } catch (Exception e) {
                }
                db.close();
                finish();
            }
        });
    }

    @Override
    protected void findViews() {
        webView =  ((WebView)findViewById(ResourceUtil.getId(this, "agree_webview")));
        rejectButton = ((Button)findViewById(ResourceUtil.getId(this, "agree_reject")));
        agreeButton = ((Button)findViewById(ResourceUtil.getId(this, "agree_agree")));
    }

    @Override
    protected void initData() {
        webView.loadUrl(ApiUrls.privacyUrl);
    }

    /**
     * Back is suppressed so the page can only be left by agreeing.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
    }
}
