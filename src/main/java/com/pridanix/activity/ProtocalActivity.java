/*
 * Shows the privacy agreement page in a WebView, with a back button that only closes the screen.
 * initData builds the page address from ApiUrls.privacyUrl plus a product_code query parameter
 * from SdkUtils, and it depends on initView having already found the WebView.
 */
package com.pridanix.activity;

import android.view.View;
import android.webkit.WebView;

import com.pridanix.constant.ApiUrls;
import com.pridanix.util.ResourceUtil;
import com.pridanix.util.SdkUtils;

public class ProtocalActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void initLayout() {
          setContentView("whale_protocal_layout");
          titleText.setText(getString(ResourceUtil.getStringId(this,
                    "protocaltitle")));
         backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void bindListeners() {

    }

    @Override
    protected void initView() {
        webView = (WebView) findViewById(ResourceUtil.getId(this, "protocal_webview"));
    }

    @Override
    protected void initData() {
        String productCode = SdkUtils.getProductCode(this);
        // The product code is appended as is, so code P1 gives privacyUrl?product_code=P1.
        String url = ApiUrls.privacyUrl + "?product_code="+productCode;
        webView.loadUrl(url);
    }
}
