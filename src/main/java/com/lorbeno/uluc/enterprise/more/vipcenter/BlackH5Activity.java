/*
 * Shows a web page inside a WebView under a title bar with its own colours. goActivity packs the
 * page address and title into the Intent. initView reads them back, styles the bar and then calls
 * initWebView, which configures the WebView and loads the address. The inner WebViewClient keeps
 * every link inside this WebView and ties a dialog to page loading. Both the back key and the
 * title's back button step back through web history before closing the screen.
 */
package com.lorbeno.uluc.enterprise.more.vipcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.voip.api.Log;

public class BlackH5Activity extends BaseActivity implements View.OnClickListener {


    private TextView rightTextView;
    private RelativeLayout titltLayout;
    private WebView webView;
    private String webSite;
    private String title;

    /**
     * The extra keys here must match the ones initView reads; a missing extra reads back as null.
     */
    public static void goActivity(Activity activity, String title, String website){
        Intent intent = new Intent(activity, BlackH5Activity.class);
        intent.putExtra("website", website);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webSite = getIntent().getStringExtra("website");
        title = getIntent().getStringExtra("title");
        bind(R.id.left_back).setOnClickListener(this);
        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setVisibility(View.GONE);
        titltLayout = bind(R.id.titlebar);
        setStatusTextColor(false, this);
        ((TextView)bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.colorPrimary_light));
        ((ImageView)bind(R.id.left_back)).setImageResource(R.mipmap.back);
        titltLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));
        ((TextView)bind(R.id.titleCenter)).setText(title);


        // The WebView id comes from a different package's R class, so the layout must contain a
        // view with that id, and initWebView needs this field set before it runs.
        webView = this.bind(com.holdingfuture.flutterapp.R.id.webView);
        initWebView();
    }


    @Override
    public int getRootLayoutId() {
        return R.layout.activity_organization_info;
    }


    private void initWebView(){
        // On API 22 and above this sets a mixed-content mode, but the API 21+ call further down
        // runs later, and its value is the one left in place.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        Log.i("webSite",webSite);
        WebSettings webSetting = webView.getSettings();
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("UTF-8");
        webSetting.setDomStorageEnabled(true);
        webSetting.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSetting.setDisplayZoomControls(false);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());
        // Exposes the activity's @JavascriptInterface methods to page script under the name
        // android.
        webView.addJavascriptInterface(this,"android");
        webView.loadUrl(webSite);
    }


    public class WebChromeClient extends android.webkit.WebChromeClient {

    }

    /**
     * Returning true after loadUrl keeps each link inside this WebView instead of handing it to
     * another app.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            closeDialog();
        }

        /**
         * Opens the dialog only when getActivity returns non-null; onPageFinished closes it for
         * each page.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            if(getActivity() != null){
                showDialog("\u52a0\u8f7d\u4e2d");
            }

        }
    }

    /**
     * Moves back through the page history first and leaves the screen only when no history
     * remains; onClick gives the title's back button the same behaviour.
     */
    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                }else
                    finish();
                break;


        }
    }


    @JavascriptInterface
    public void testMethod(){

    }

}
