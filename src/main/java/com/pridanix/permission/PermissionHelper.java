/*
 * Static, stateless helpers for Android runtime permissions: getDeniedPermissions finds which
 * requested permissions are not granted, permissionText turns such a list into a prompt, and
 * PermissionDialog shows a prompt in a blocking dialog that either finishes the activity or opens
 * the app's settings page.
 */
package com.pridanix.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.ArrayList;

public class PermissionHelper {

    public static void PermissionDialog(final Activity activity, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Not cancelable, so the user must press one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage(text);
        builder.setNegativeButton("算了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Opens this package's details page in system settings; the activity is not
                // finished here.
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                intent.setData(Uri.parse("package:" + activity.getPackageName()));

                activity.startActivity(intent);

            }
        });
        builder.create().show();
    }


    /**
     * Returns null both below API 23, where permissions are granted at install, and when nothing
     * is denied, so callers must null-check. E.g. {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE} with
     * only storage granted yields {READ_PHONE_STATE}.
     */
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            ArrayList<String> deniedPermissionStrings = new ArrayList<>();

            for (String permission : permissions) {

                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {

                    deniedPermissionStrings.add(permission);
                }
            }

            if (deniedPermissionStrings.size() > 0) {

                return deniedPermissionStrings.toArray(
                        new String[deniedPermissionStrings.size()]
                );

            }

        }

        return null;
    }

    /**
     * Only READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE add lines; others are skipped, so the
     * heading is returned even if none matched.
     */
    public static String permissionText(String[] permissions) {
        StringBuilder builder = new StringBuilder();

        for (String permission : permissions) {
            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                builder.append("读取设备信息权限(IMEI);\n");
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                builder.append("存储(用于存储必要信息，缓存数据);\n");
            }
        }

        return "程序运行需要如下权限：\n" + builder.toString();
    }
}
