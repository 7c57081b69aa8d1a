/*
 * Downloads an APK from a URL on a new thread into the app's external Downloads files directory.
 * It then posts back through the given handler either an install intent for the file or a failure
 * toast. The handler decides which thread runs install and the failure toast; the download itself
 * never runs on it.
 */
package com.pridanix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new APK on a background thread into the app's external storage, then starts
 * its install through the handler.
 */
public class ApkDownloader {

    private final Activity activity;
    private final Handler handler;

    public ApkDownloader(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void downNewApk(final String url) {
        // Shown on the caller's thread before the download thread starts.
        ToastUtil.showToast(activity, "正在下载新版本");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception during the download, including a failed connection, goes to
                    // the catch below and ends in the failure toast instead of install.
                    final File apk = download(url);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("ApkDownloader", url, e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(activity, "下载失败，请稍后重试");
                        }
                    });
                }
            }
        }).start();
    }

    private File download(String url) throws Exception {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        dir.mkdirs();
        // The file is named after the URL's last path segment, so a URL ending in /game.apk saves
        // as game.apk. A URL with no segment saves as update.apk, and an existing file of that
        // name is overwritten.
        String name = Uri.parse(url).getLastPathSegment();
        File apk = new File(dir, name == null ? "update.apk" : name);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getInputStream throws for an HTTP error status, so a 404 ends in the failure toast
            // before any file is created.
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(apk);
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            out.close();
            in.close();
        } finally {
            connection.disconnect();
        }
        return apk;
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the file through a file URI with the package-archive type, which hands it to the
        // system installer.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
