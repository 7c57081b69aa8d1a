/*
 * Demo screen that registers a notifier for every SDK result, binds one button to each SDK call
 * and appends each reported result as a line of text. onCreate sets the notifiers first, then the
 * buttons, then calls initApplication and init, so init's own result already has a listener. Every
 * lifecycle step, activity result and permission result is passed to Sdk. The SDK is told of start
 * and resume after the platform's own handling, and of pause, stop and destroy before it.
 */
package com.pridanix.demo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.bean.UserInfo;
import com.pridanix.callback.CoinNotifier;
import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.InitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PayNotifier;
import com.pridanix.callback.QQShareNotifier;
import com.pridanix.callback.WechatShareNotifier;
import com.pridanix.sdk.PridaNix;
import com.pridanix.sdk.Sdk;

import java.io.ByteArrayOutputStream;

/**
 * The example game: starts the SDK, shows every result it reports, and offers each call on a
 * button.
 */
public class MainActivity extends Activity {

    /**
     * Passed to Sdk.init together with the game name string.
     */
    public static final String PRODUCT_CODE = "demo001";
    public static final String PRODUCT_KEY = "demo-key-0001";

    /**
     * Result log; each show call adds one line, and earlier lines are never cleared.
     */
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        resultText = (TextView) findViewById(R.id.result_text);
        // Must come before init below, so that init's result reaches a listener.
        setNotifiers();
        bind(R.id.btn_login, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through PridaNix, which may log in a saved account without showing any
                // screen.
                PridaNix.getInstance().login(MainActivity.this);
            }
        });
        bind(R.id.btn_pay, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        bind(R.id.btn_exit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sdk.getInstance().exit(MainActivity.this);
            }
        });
        bind(R.id.btn_wechat_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sdk.getInstance().wechatShare(sampleImage(), 0);
            }
        });
        bind(R.id.btn_qq_share, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sdk.getInstance().QQShareImage(sampleImage());
            }
        });
        bind(R.id.btn_save_screen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sdk.getInstance().callSaveScreen(MainActivity.this, sampleImage());
            }
        });
        bind(R.id.btn_check_network, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Sdk.getInstance().checkNetwork(MainActivity.this);
            }
        });

        // Starting the SDK comes last in onCreate, after every button and notifier is in place.
        Sdk.getInstance().initApplication(getApplicationContext());
        Sdk.getInstance().init(this, PRODUCT_CODE, PRODUCT_KEY, "demo-game");
    }

    /**
     * Throws NullPointerException if the layout lacks the id, because findViewById then returns
     * null.
     */
    private void bind(int id, View.OnClickListener listener) {
        findViewById(id).setOnClickListener(listener);
    }

    private void show(String line) {
        resultText.append(line + "\n");
    }

    /**
     * Builds a fixed role and a one-item order and hands both to PridaNix.pay, which opens the
     * recharge screen with them.
     */
    private void pay() {
        GameRoleInfo role = new GameRoleInfo();
        role.setGameRoleId("1001");
        role.setGameRoleName("DemoHero");
        role.setServerId("1");
        role.setServerName("Server 1");
        role.setGameUserLevel("10");
        role.setVipLevel("0");
        OrderInfo order = new OrderInfo();
        // The current time in milliseconds is appended, so each tap sends a different cp order
        // string.
        order.setCpOrderInfo("cp" + System.currentTimeMillis());
        order.setGoodsID("gem60");
        order.setGoodsName("60 Gems");
        order.setAmount(600);
        order.setCount(1);
        order.setExtrasParams("demo");
        PridaNix.getInstance().pay(this, role, order);
    }

    /**
     * A small picture as the game would hand it over: a base64 PNG data URL.
     */
    private String sampleImage() {
        // A 120 by 160 bitmap filled with a single colour. PNG is lossless, so the quality value
        // 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(30, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the base64 on one line, so the data URL holds no newline.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Each notifier only shows a line, except exit's onSuccess, which also finishes this screen.
     */
    private void setNotifiers() {
        PridaNix sdk = PridaNix.getInstance();
        sdk.setInitNotifier(new InitNotifier() {
            public void onSuccess(String message) {
                show("init ok");
            }

            public void onFailed(String message, String detail) {
                show("init failed: " + message);
            }
        });
        sdk.setLoginNotifier(new LoginNotifier() {
            public void onH5Success(String url) {
                show("login ok: " + url);
            }

            public void onSuccess(UserInfo userInfo) {
                // The text is built from getUserName and getUid; a null value shows as the word
                // null.
                show("login ok: " + userInfo.getUserName() + " uid " + userInfo.getUid());
            }

            public void onFailed(String code, String message) {
                show("login failed: " + code);
            }

            public void onCancel() {
                show("login cancelled");
            }
        });
        sdk.setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() {
                show("logged out");
            }

            public void onFailed(String code, String message) {
                show("logout failed: " + message);
            }
        });
        sdk.setPayNotifier(new PayNotifier() {
            public void onSuccess(String orderNo, String message, String state) {
                show("paid: " + orderNo);
            }

            public void onFailed(String orderNo, String code, String message) {
                show("pay failed: " + orderNo + " " + code);
            }

            public void onCancel(String orderno) {
                show("pay cancelled: " + orderno);
            }
        });
        sdk.setExitNotifier(new ExitNotifier() {
            public void onSuccess() {
                show("exit");
                // A successful exit closes the demo screen.
                finish();
            }

            public void onFailed(String code, String message) {
                show("exit failed: " + message);
            }
        });
        sdk.setCoinNotifier(new CoinNotifier() {
            public void onSuccess() {
                show("cash requested");
            }
        });
        sdk.setQQShareNotifier(new QQShareNotifier() {
            public void onSuccess(String message) {
                show("QQ share ok: " + message);
            }

            public void onCancel(String message) {
                show("QQ share cancelled: " + message);
            }
        });
        sdk.setWechatShareNotifier(new WechatShareNotifier() {
            public void onSuccess(String message) {
                show("WeChat share ok: " + message);
            }

            public void onCancel(String message) {
                show("WeChat share cancelled: " + message);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The SDK hears of the start after the platform has handled it.
        Sdk.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Sdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // The SDK hears of the pause before the platform's own onPause runs.
        Sdk.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Told before super.onStop, so the SDK can stop its own work while the screen is still
        // being stopped.
        Sdk.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The SDK gets the destroy before the platform tears the activity down.
        Sdk.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of activities started from this one arrive here, so they are passed on for the
        // SDK to see its own.
        Sdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission answers are delivered to this activity, so the SDK only sees them when they
        // are passed on here.
        Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
