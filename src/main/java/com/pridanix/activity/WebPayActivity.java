/*
 * Shows a page in a full-screen WebView that is built in code, with a progress spinner centred
 * over it, and loads the URL passed in the "url" intent extra. The WebView runs JavaScript, skips
 * the cache, has no zoom and, from Lollipop on, blocks mixed content. Its WebViewClient shows the
 * spinner between page start and page finish and stops loading on any SSL error. Links are opened
 * inside the same WebView.
 */
package com.pridanix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.custom.ActivityAssist;

public class WebPayActivity extends Activity{
    private WebView webView;
    RelativeLayout rootLayout;
    private WebSettings webSettings = null;

    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The no-title feature must be requested before any content is set, so this call comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams screen = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(screen);
        webView=new WebView(this);
        // The WebView is added before the progress bar, so the bar is drawn on top of the page.
        rootLayout.addView(webView);
        progressBar=new ProgressBar(this);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams progressBarParams=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(progressBar,progressBarParams);
        // The bar stays hidden until onPageStarted shows it.
        progressBar.setVisibility(View.GONE);
        setContentView(rootLayout);
        ActivityAssist.assistActivity(this);
        Intent intent = getIntent();
        // The URL comes only from this extra, so the caller must put it in the intent.
        String url = intent.getStringExtra("url");
        webSettings = webView.getSettings();

        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 设置支持JS
        webSettings.setJavaScriptEnabled(true);
        // 不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 禁用缩放
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        // 设置是否缩放适应页面内容
        webSettings.setLoadWithOverviewMode(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setMixedContentMode exists only from API 21, so the version check keeps older
            // devices from calling it; they keep their default mixed-content behaviour.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Hidden again when each page finishes, pairing with onPageStarted below.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Logs the primary error code before the load is cancelled.
                Log.e("TAG", "onReceivedSslError----------"+sslError.getPrimaryError());
                // 证书错误时不继续加载
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
            }

            @Override//点击超链接不用手机自带的浏览器
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The default WebViewClient returns false, which makes the WebView load the link
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.loadUrl(url);
    }
}
