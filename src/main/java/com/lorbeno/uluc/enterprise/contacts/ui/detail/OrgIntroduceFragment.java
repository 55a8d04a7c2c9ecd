/*
 * Shows a web page for an organisation inside a WebView. getInstance stores the address both in a
 * field and in the arguments, and initView restores it from the arguments after the system
 * recreates the fragment. initWebView sets up JavaScript, DOM storage, zoom and wide-viewport
 * layout, then loads the address. Link clicks stay in the same WebView, and a page with an SSL
 * error is not loaded.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.holdingfuture.flutterapp.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.voip.api.Log;

public class OrgIntroduceFragment extends BaseFragment {


    @Override
    public int getRootLayoutId() {
        return com.lorbeno.uluc.enterprise.R.layout.fragment_org_introduce;
    }

    private WebView webView;
    private String webSite;

    /**
     * The address is put in the arguments as well as in the field, because only the arguments
     * survive recreation.
     */
    public static OrgIntroduceFragment getInstance(String webSite){
        OrgIntroduceFragment orgIntroduceFragment = new OrgIntroduceFragment();
        Bundle args = new Bundle();
        args.putString("webSite", webSite);
        orgIntroduceFragment.setArguments(args);
        orgIntroduceFragment.webSite = webSite;
        return orgIntroduceFragment;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // The view id comes from the imported R class, while the layout uses the fully qualified
        // enterprise R; both must describe the same view.
        webView = (WebView) bind(R.id.webView);
        if (webSite == null && getArguments() != null) {
            webSite = getArguments().getString("webSite");
        }

        initWebView();

    }

    /**
     * Does nothing before initView has bound the WebView, and a URL passed that early is not kept
     * for later.
     */
    public void setUrl(String url){
        if (webView != null){
            webView.loadUrl(url);
        }
    }


    private void initWebView(){
        Log.i("webSite",webSite);
        WebSettings webSettings=webView.getSettings();


        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");

        webSettings.setDomStorageEnabled(true);
        //缩放
        webSettings.setSupportZoom(true);
        //隐藏缩放工具
        webSettings.setDisplayZoomControls(false);
        //布局方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置可自由缩放
        webSettings.setUseWideViewPort(true);
        // Together with setUseWideViewPort, this zooms out so the full page width fits the screen
        // at first load.
        webSettings.setLoadWithOverviewMode(true);
        //设置文字大小
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);


        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());

        webView.loadUrl(webSite);

    }


    public class WebChromeClient extends android.webkit.WebChromeClient {

    }

    class webViewClient extends WebViewClient {
        @Override
        //重写此方法，当点击普通链接的时候能够加载数据
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // cancel() stops loading the page when its certificate fails, so the WebView shows no
            // content for that address.
            handler.cancel();
        }

    }


}
