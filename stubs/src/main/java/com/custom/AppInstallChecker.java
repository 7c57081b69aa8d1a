/* Stand-in for the customer-service add-on's AppInstallChecker: real checks of the installed
   packages through PackageManager.getInstalledPackages(0). WeChat is "com.tencent.mm"; QQ is
   "com.tencent.mobileqq", "com.tencent.qqlite" or "com.tencent.tim". */
package com.custom;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class AppInstallChecker {
    public static boolean isWeixinAvilible(Context context) {
        return anyInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        return anyInstalled(context, "com.tencent.mobileqq", "com.tencent.qqlite", "com.tencent.tim");
    }

    private static boolean anyInstalled(Context context, String... packageNames) {
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> installed = pm == null ? null : pm.getInstalledPackages(0);
        if (installed == null) {
            return false;
        }
        for (PackageInfo info : installed) {
            for (String name : packageNames) {
                if (name.equals(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
