/*
 * Deprecated fragment that loads a single URL into a WebView with JavaScript and DOM storage on
 * and zoom allowed without on-screen controls. getInstance stores the URL both in a field and in
 * the arguments, and initView falls back to the arguments when the field is empty, as on a
 * fragment rebuilt from them. Links open inside the same WebView, and pages with certificate
 * errors are not loaded.
 */
package com.lorbeno.uluc.enterprise.home;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.holdingfuture.flutterapp.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.voip.api.Log;

@Deprecated
public class FragmentWebView extends BaseFragment {

    private WebView webView;
    private String webSite;

    @Override
    public int getRootLayoutId() {
        return com.lorbeno.uluc.enterprise.R.layout.fragment_webview;
    }

    public static FragmentWebView getInstance(String webSite) {
        FragmentWebView fragWebview = new FragmentWebView();
        Bundle args = new Bundle();
        args.putString("webSite", webSite);
        fragWebview.setArguments(args);
        fragWebview.webSite = webSite;
        return fragWebview;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webView = bind(R.id.webView);
        // Only getInstance sets the field, so a fragment recreated by the system gets the URL from
        // its arguments instead.
        if (webSite == null && getArguments() != null) {
            webSite = getArguments().getString("webSite");
        }
        initWebView();
    }


    /**
     * Loads the given URL once the view exists; called before initView it does nothing, and the
     * URL is not kept.
     */
    public void setReload(String webSite) {
        if (null != webView){
            webView.loadUrl(webSite);
        }
    }
    private void initWebView() {
        Log.i("webSite",webSite);
        WebSettings mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setDomStorageEnabled(true);// 设置适应Html5
        mWebSettings.setSupportZoom(true);
        mWebSettings.setDisplayZoomControls(false);// 隐藏webview缩放按钮
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // A wide viewport together with overview mode scales the page out to fit the screen width.
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());
        webView.loadUrl(webSite);
    }


    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded in this WebView, and returning true keeps the system from
            // handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Refuse pages with invalid certificates
            handler.cancel();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }
    }

    /**
     * Adds nothing to the platform client; setting it gives the WebView the default chrome
     * behavior.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {
    }
}
