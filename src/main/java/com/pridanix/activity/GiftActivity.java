/*
 * Builds a full-screen WebView page in code, with a centred spinner, and loads a gift page whose
 * URL carries the user's uid, openid and product code. Layout, orientation and WebView settings
 * are all set up in onCreate, so the BaseActivity hooks are left empty. The spinner follows page
 * start and finish events, SSL errors abort the load, and mixed content is refused where the
 * platform supports that setting. A JavaScript object is registered before the first load so the
 * page can call returnGame to close the screen.
 */
package com.pridanix.activity;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.custom.ActivityAssist;
import com.custom.CustomEntry;
import com.pridanix.bean.UserParam;

public class GiftActivity extends BaseActivity {
	RelativeLayout rootLayout;
	private WebView webView;
	private String url;
	private ProgressBar progressBar;
	private WebSettings webSettings = null;

	/**
	 * Left empty because the view tree is built by hand in onCreate rather than from a layout
	 * resource.
	 */
	@Override
	protected void initContentView() {

	}

	@Override
	protected void findViews() {
	}

	@Override
	protected void initData() {
	}

	/**
	 * Exposes returnGame to page scripts under the name PridaNix; it must be registered before
	 * loadUrl so the first page can see it.
	 */
	private void addJavascriptBridge() {
		// 关闭页面
		webView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void returnGame() {
				// JavaScript interface methods run on a WebView background thread, so finishing is
				// posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        GiftActivity.this.finish();
					}
				});

			}
		}, "PridaNix");

	}

	@Override
	protected void setListeners() {

	}

	/**
	 * Applies CustomEntry.screenSetting only when it is one of the four portrait or landscape
	 * constants; any other value, or null, is only logged and leaves the orientation unchanged.
	 */
	private void setScreenOrientation() {
		String msg = "";
		if (CustomEntry.screenSetting != null) {

			switch (CustomEntry.screenSetting) {
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
				case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
				case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
					setRequestedOrientation(CustomEntry.screenSetting);
					break;
				// Values such as SCREEN_ORIENTATION_UNSPECIFIED or SCREEN_ORIENTATION_SENSOR fall
				// here and are rejected.
				default:
					msg = "set screen failed ... screen_setting:" + CustomEntry.screenSetting;
					Log.e("CustomActivity", msg);
					break;
			}

		} else {
			msg = "set screen failed ... screen_setting is null";
			Log.e("CustomActivity", msg);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// 设置屏幕始终打开
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Orientation is requested before setContentView so the layout is first built in the
		// chosen orientation.
		setScreenOrientation();
		// 界面动态布局

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		rootLayout = new RelativeLayout(this);
		rootLayout.setLayoutParams(layoutParams);

		// 网页
		webView = new WebView(this);
		rootLayout.addView(webView);

		progressBar = new ProgressBar(this);
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(viewLayoutParams);
		RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBarParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		rootLayout.addView(progressBar, progressBarParams);
		// The spinner starts hidden and is shown only while a page is loading.
		progressBar.setVisibility(View.GONE);
		setContentView(rootLayout);
		ActivityAssist.assistActivity(this);

		// Query values are appended without URL encoding, so they are sent exactly as UserParam
		// returns them.
		url= "https://h5.gamesdk.example/gift/?uid="+UserParam.getUid()
				+"&openid="+UserParam.getOpenid()
				+"&pdCode="+UserParam.getProductCode();
		Log.e("url", "url=" + url);

		webSettings = webView.getSettings();
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptEnabled(true);
		// With LOAD_NO_CACHE every visit fetches the page from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 隐藏原生的缩放控件
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(true);// 支持viewport
		webSettings.setSupportZoom(false);// 不支持缩放
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕大小
		webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式；

		/**
		 * h5开发  不允许混合模式
		 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop this call does not exist, so older devices keep the WebView's default
            // mixed-content behaviour.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the spinner again once any page, including a redirect target, finishes
				// loading.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.e("TAG", "onReceivedSslError----------" + error.getPrimaryError());
				// Cancelling the handler aborts the load on any certificate error; the error code
				// is only logged.
				handler.cancel();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning the default lets the WebView itself follow links and redirects inside
				// this view.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		// 从h5跳转回游戏
		addJavascriptBridge();
		// 加载页面
		webView.loadUrl(url);
	}
}
