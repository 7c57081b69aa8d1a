package com.pridanix.callback;

import com.pridanix.bean.UserInfo;

public interface LoginNotifier {

    /**
     * Login result delivered as a URL instead of a UserInfo.
     */
    void onH5Success(String url);

    /**
     * 登录成功的回调
     * @param userInfo UserInfo对象
     */
    void onSuccess(UserInfo userInfo);

    /**
     * 登录失败的回调
     * @param code 失败code
     * @param message 失败消息
     */
    void onFailed(String code, String message);

    void onCancel();



}
