/*
 * Builds endpoint URLs once, when the class loads, from UserParam.getHw(): 0 selects one host with
 * .php paths, any other value the other host with /v2 routes. Being static final, the URLs ignore
 * later changes to that value.
 */
package com.pridanix.constant;

import com.pridanix.bean.UserParam;

public class ApiUrls {

    /**
     * Must stay above the other fields, since static initializers run in text order; moved below,
     * they would concatenate null.
     */
    private static final String baseUrl = UserParam.getHw() == 0 ? "https://account.sdk-platform.example" : "https://play.sdk-platform.example";


    /**
     * Same /v2 path on either host; only the host follows the flag.
     */
    public static final String checkUpdateUrl = baseUrl + "/v2/version/checkSdkUpdate";
    public static final String initUrl = UserParam.getHw() == 0 ? baseUrl + "/appInit.php" : baseUrl + "/v2/app/init";
    public static final String logoutBehaviorUrl = baseUrl + "/v2/logout/behavior";
    public static final String privacyUrl = UserParam.getHw() == 0 ? baseUrl + "/agreement.php" : baseUrl + "/game/privacy";
    public static final String loginUrl = UserParam.getHw() == 0 ? baseUrl + "/login.php" : baseUrl + "/v2/login";
    public static final String registerUrl = UserParam.getHw() == 0 ? baseUrl + "/register.php" : baseUrl + "/v2/register";
    /**
     * With the flag at 0, ordering uses its own host rather than baseUrl.
     */
    public static final String orderUrl = UserParam.getHw() == 0 ? "https://pay.sdk-platform.example/order.php" : (baseUrl + "/v2/order");
    public static final String renameUrl = UserParam.getHw() == 0 ? baseUrl + "/rename.php" : baseUrl + "/v2/account/rename";
    public static final String profileUrl = UserParam.getHw() == 0 ? baseUrl + "/userProfile.php" : baseUrl + "/v2/account/profile";
    public static final String changePasswordUrl = UserParam.getHw() == 0 ? baseUrl + "/password/change.php" : baseUrl + "/v2/account/password";
    public static final String tokenLogoutUrl = UserParam.getHw() == 0 ? baseUrl + "/logout.php" : baseUrl + "/v2/token/logout";
    public static final String onlineUrl = baseUrl + "/v2/online";

}
