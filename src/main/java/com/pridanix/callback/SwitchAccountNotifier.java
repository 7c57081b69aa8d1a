package com.pridanix.callback;

import com.pridanix.bean.UserParam;

/**
 * Success returns a UserParam, unlike login, which returns UserInfo.
 */
public interface SwitchAccountNotifier {
    /**
     * H5 切换账号成功
     */
    void onSuccess(UserParam userParam);

    /**
     * H5 切换账号失败
     */
    void onFailed(String failCode, String failMsg);

    /**
     * H5 切换账号取消
     */
    void onCancel();
}
