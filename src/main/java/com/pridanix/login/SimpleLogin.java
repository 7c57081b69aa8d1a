/*
 * Assigns the activity, then sends the request to the register endpoint when param has a regist
 * key (removing that key first), otherwise to the login endpoint.
 */
package com.pridanix.login;

import android.app.Activity;

import com.pridanix.constant.ApiUrls;

import java.util.HashMap;

public class SimpleLogin extends BaseLogin {
    @Override
    public void callLogin(Activity activity, HashMap<String, Object> param) {
        this.activity = activity;
        String url;
        if (param.containsKey("regist")) {
            param.remove("regist");
            url = ApiUrls.registerUrl;
        } else {
            url = ApiUrls.loginUrl;
        }

        loginLogic(url, param);
    }
}
