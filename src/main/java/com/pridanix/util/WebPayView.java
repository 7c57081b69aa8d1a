package com.pridanix.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Opens a WeChat pay start page in a WebView of its own on the activity's window; the
 * weixin:// link that the page reaches is handed to WeChat.
 */
public class WebPayView {

    private final Activity activity;
    private WebView webView;

    public WebPayView(Activity activity, boolean flag) {
        this.activity = activity;
    }

    public void showWeiXinView(String url) {
        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                if (link.startsWith("weixin://")) {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                    } catch (Exception e) {
                        ToastUtil.showToast(activity, "您尚未安装微信，请先安装微信");
                    }
                    return true;
                }
                return false;
            }
        });
        activity.addContentView(webView, new ViewGroup.LayoutParams(1, 1));
        webView.loadUrl(url);
    }
}
