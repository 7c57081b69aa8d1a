/*
 * Singleton the game calls for login and pay. It also stores the game's eight notifiers, which
 * other SDK code reads back through the getters. login records the game's activity in User, then
 * either logs in the first saved account through SimpleLogin or opens LoginActivity. pay puts the
 * role and the order into separate bundles as parcelables and opens RechargeActivity with them.
 */
package com.pridanix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pridanix.activity.LoginActivity;
import com.pridanix.activity.RechargeActivity;
import com.pridanix.bean.AccountInfo;
import com.pridanix.bean.GameRoleInfo;
import com.pridanix.bean.OrderInfo;
import com.pridanix.callback.CoinNotifier;
import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.InitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PayNotifier;
import com.pridanix.callback.QQShareNotifier;
import com.pridanix.callback.WechatShareNotifier;
import com.pridanix.login.SimpleLogin;
import com.pridanix.util.SdkUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The game's facade: its notifiers, login and pay.
 */
public class PridaNix {

    private static PridaNix instance;

    /**
     * Each notifier is null until its setter runs; the getters then return null, and this class
     * never checks for it.
     */
    private InitNotifier initNotifier;
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private PayNotifier payNotifier;
    private ExitNotifier exitNotifier;
    private CoinNotifier coinNotifier;
    private QQShareNotifier qqShareNotifier;
    private WechatShareNotifier wechatShareNotifier;

    public static synchronized PridaNix getInstance() {
        if (instance == null) {
            instance = new PridaNix();
        }
        return instance;
    }

    /**
     * Logs the newest saved account in without a screen while the SDK allows auto-login;
     * otherwise, or when none is saved, opens the login screen.
     */
    public void login(Activity activity) {
        // Set before both branches, so the auto-login and the login screen both find the game's
        // activity through User.
        User.getInstance().setActivity(activity);
        ArrayList<AccountInfo> accounts = SdkUtils.getAccountList(activity);
        // Auto-login needs both the SDK's permission and at least one saved account; an empty list
        // always leads to the screen.
        if (Sdk.getInstance().isCanAutoLogin() && accounts.size() > 0) {
            // Only index 0 is used; no other saved account is tried here.
            AccountInfo account = accounts.get(0);
            HashMap<String, Object> datas = new HashMap<>();
            datas.put("source", "DEFAULT");
            // The saved nickName goes as open_id together with the saved password, and fromAuto
            // true is passed to SimpleLogin with them.
            datas.put("open_id", account.nickName);
            datas.put("password", account.password);
            datas.put("fromAuto", true);
            new SimpleLogin().callLogin(activity, datas);
        } else {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        }
    }

    /**
     * Each object sits in its own bundle under its own key. A reader looks up bundle_role and then
     * roleInfo, and bundle_order and then orderInfo.
     */
    public void pay(Activity activity, GameRoleInfo roleInfo, OrderInfo orderInfo) {
        Bundle bundleRole = new Bundle();
        bundleRole.putParcelable("roleInfo", roleInfo);
        Bundle bundleOrder = new Bundle();
        bundleOrder.putParcelable("orderInfo", orderInfo);
        Intent intent = new Intent(activity, RechargeActivity.class);
        intent.putExtra("bundle_role", bundleRole);
        intent.putExtra("bundle_order", bundleOrder);
        activity.startActivity(intent);
    }

    /**
     * The getter names differ from the setter names (getmInitNotifier, getmCoinNotifyer,
     * getmQQShareNotifier, getmWechartShareNotifier), and callers must use them as spelled.
     */
    public InitNotifier getmInitNotifier() {
        return initNotifier;
    }

    public void setInitNotifier(InitNotifier initNotifier) {
        this.initNotifier = initNotifier;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public PayNotifier getPayNotifier() {
        return payNotifier;
    }

    public void setPayNotifier(PayNotifier payNotifier) {
        this.payNotifier = payNotifier;
    }

    public ExitNotifier getExitNotifier() {
        return exitNotifier;
    }

    public void setExitNotifier(ExitNotifier exitNotifier) {
        this.exitNotifier = exitNotifier;
    }

    public CoinNotifier getmCoinNotifyer() {
        return coinNotifier;
    }

    public void setCoinNotifier(CoinNotifier coinNotifier) {
        this.coinNotifier = coinNotifier;
    }

    public QQShareNotifier getmQQShareNotifier() {
        return qqShareNotifier;
    }

    public void setQQShareNotifier(QQShareNotifier qqShareNotifier) {
        this.qqShareNotifier = qqShareNotifier;
    }

    public WechatShareNotifier getmWechartShareNotifier() {
        return wechatShareNotifier;
    }

    public void setWechatShareNotifier(WechatShareNotifier wechatShareNotifier) {
        this.wechatShareNotifier = wechatShareNotifier;
    }
}
