/*
 * Shows a web page in an embedded WebView, using the URL passed as the "website" intent extra.
 * initView binds the title bar and then calls initWebView, which turns on JavaScript and DOM
 * storage, allows zoom without on-screen controls, fits pages to the screen width and loads the
 * URL. Links clicked inside the page are loaded in the same WebView by the inner webViewClient,
 * and the back button closes the screen.
 */
package com.lorbeno.uluc.enterprise.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.voip.api.Log;

public class OrganizationInfoActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;

    /**
     * URL from the intent, loaded as-is by initWebView.
     */
    private String webSite;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_organization_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webSite = getIntent().getStringExtra("website");
        bind(R.id.left_back).setOnClickListener(this);
        bind(R.id.titleRight).setVisibility(View.GONE);
        TextView titleTextView = bind(R.id.titleCenter);
        titleTextView.setText("单位介绍");
        webView = bind(com.holdingfuture.flutterapp.R.id.webView);

        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        Log.i("webSite", webSite);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8"); //设置编码格式
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportZoom(true);    //支持缩放
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自适应屏幕
        // Together with overview mode, the page is laid out at its wide viewport and then zoomed
        // out to fit the screen width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);//设置字体大小
        // This subclass adds no overrides, so the platform's default chrome behaviour applies.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());
        webView.loadUrl(webSite);
    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重写此方法表明点击网页里面的链接还是在当前的webview里跳转，不跳到浏览器那边
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * Empty subclass of the platform client, used only by initWebView.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
        }
    }
}
