/*
 * Shows a payment page in a WebView with JavaScript and DOM storage enabled, under a title bar
 * that starts with fixed text and takes the page title once one arrives. Every navigation passes
 * through open(): http and https stay in the WebView, and any other scheme is sent to the system
 * as a view intent. Back walks the web history before leaving, and the WebView is destroyed with
 * the activity.
 */
package com.lorbeno.uluc.enterprise.more;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;

/**
 * A payment web page (extra "url"); links to a payment app (alipays:, weixin:, ...) are handed
 * to that app.
 */
public class H5PayActivity extends BaseActivity {

    private WebView webView;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_h5_pay;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void initView(Bundle savedInstanceState) {
        setStatusTextColor(true, this);
        TextView title = bind(R.id.h5_pay_title);
        title.setText("支付");
        bind(R.id.h5_pay_back).setOnClickListener(v -> onBackPressed());
        webView = bind(R.id.h5_pay_web);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // Empty titles, and titles that are themselves addresses, leave the current bar
                // text in place.
                if (!TextUtils.isEmpty(pageTitle) && !pageTitle.startsWith("http")) {
                    title.setText(pageTitle);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // true stops the WebView from loading the address; false lets it load.
                return open(request.getUrl().toString());
            }
        });
        String url = getIntent().getStringExtra("url");
        // With no address the activity shows a message and closes. The return keeps loadUrl from
        // running with an empty value.
        if (TextUtils.isEmpty(url)) {
            showToast("支付地址为空");
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    private boolean open(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            showToast("未安装对应的支付应用");
        }
        // true is returned even when no app handled the intent, so the WebView never tries to load
        // a scheme it cannot show.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The null check covers a back press before initView has assigned the WebView.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
