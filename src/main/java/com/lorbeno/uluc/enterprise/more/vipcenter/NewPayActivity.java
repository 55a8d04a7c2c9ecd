/*
 * Runs a payment page in a WebView and hands payment steps to the Alipay and WeChat SDKs.
 * goActivity passes the address, title and order id; initView reads them, and initWebView
 * configures and loads the page. Every navigation goes through shouldOverrideUrlLoading, which
 * adds an appid parameter and lets the Alipay PayTask try to take the URL; if it does not, the
 * WebView loads it. Page script can call wechatPay, which asks the server for payment parameters
 * for the stored orderId and passes the reply to the WeChat SDK.
 */
package com.lorbeno.uluc.enterprise.more.vipcenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.pay.weixin.WXPay;
import com.lorbeno.voip.api.Log;

public class NewPayActivity extends BaseActivity implements View.OnClickListener {


    private TextView rightTextView;
    private WebView webView;
    private String webSite;
    private String title;
    private String orderId;

    /**
     * orderId travels in the Intent because wechatPay later sends it to the server instead of
     * anything the page passes in.
     */
    public static void goActivity(Activity activity, String title, String website, String orderId){
        Intent intent = new Intent(activity, NewPayActivity.class);
        intent.putExtra("website", website);
        intent.putExtra("title", title);
        intent.putExtra("orderId", orderId);
        activity.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        webSite = getIntent().getStringExtra("website");
        title = getIntent().getStringExtra("title");
        orderId = getIntent().getStringExtra("orderId");

        bind(R.id.left_back).setOnClickListener(this);
        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setVisibility(View.GONE);
        ((TextView)bind(R.id.titleCenter)).setText(title);


        webView = this.bind(com.holdingfuture.flutterapp.R.id.webView);
        initWebView();
    }


    @Override
    public int getRootLayoutId() {
        return R.layout.activity_organization_info;
    }


    private void initWebView(){
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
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
        webView.addJavascriptInterface(this,"android");
        webView.loadUrl(webSite);
    }


    public class WebChromeClient extends android.webkit.WebChromeClient {

    }

    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String url) {
            // Appends appid with & when the URL already has a query and with ? otherwise, e.g.
            // pay?x=1 becomes pay?x=1&appid=... and pay becomes pay?appid=...
            final String payUrl = url+(url.contains("?") ? "&" : "?")+"appid="+"YOUR_ALIPAY_APP_ID";
            Log.e("\u652f\u4ed8url",payUrl);
            final PayTask task = new PayTask(NewPayActivity.this);
            // payInterceptorWithUrl reports whether the SDK took over the URL. Its callback moves
            // to the UI thread through runOnUiThread before touching the WebView, which Android
            // requires for WebView calls.
            boolean isOpen = task.payInterceptorWithUrl(payUrl, true, new H5PayCallback() {
                @Override
                public void onPayResult(final H5PayResultModel model) {
                    final String returnUrl = model.getReturnUrl();
                    // An empty return URL leaves the WebView on its current page.
                    if (!TextUtils.isEmpty(returnUrl)) {
                        NewPayActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl(returnUrl);
                            }
                        });
                    }
                }
            });
            // When the SDK did not take the URL, the WebView loads the augmented payUrl itself, so
            // the appid parameter reaches ordinary pages too.
            if(!isOpen){
                webView.loadUrl(payUrl);
            }

            // Always true, so the WebView never follows a link on its own, and every navigation
            // passes through the branch above.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            closeDialog();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Opens the dialog for each page start while getActivity is non-null; onPageFinished
            // closes it.
            if(getActivity() != null){
                showDialog("\u52a0\u8f7d\u4e2d");
            }

        }
    }

    /**
     * The back key steps through web history before leaving; the title's back button in onClick
     * does the same.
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


    /**
     * Opens a dialog and sends the meeting id through ApiManager. The callback shows a toast for
     * success, or one ending with data.msg, then closes the dialog in either case.
     */
    private void applyMeeting(String meetingId){
        showDialog("\u7533\u8bf7\u4e2d...");
        ApiManager.getInstance().meetingApplyUser(meetingId, NewPayActivity.this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if(data.success){
                    showToast("\u62a5\u540d\u4f1a\u8bae\u6210\u529f");
                }else{
                    showToast("\u62a5\u540d\u5931\u8d25\uff0c"+data.msg);
                }
                closeDialog();
            }
        });
    }

    /**
     * Same flow as applyMeeting, using exhOrgApplyUser and the exhibition id.
     */
    private void applyExhi(String exhiId){
        showDialog("\u7533\u8bf7\u4e2d...");
        ApiManager.getInstance().exhOrgApplyUser(exhiId, NewPayActivity.this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if(data.success){
                    showToast("\u62a5\u540d\u6210\u529f");
                }else{
                    showToast("\u62a5\u540d\u5931\u8d25\uff0c"+data.msg);
                }
                closeDialog();
            }
        });
    }

    /**
     * Called from page script. The callback's own data parameter hides the page's argument, so
     * only orderId shapes the request, and the full response text in allData goes to doWXPay.
     */
    @JavascriptInterface
    public void wechatPay(String data){
        ApiManager.getInstance().wechatPay(orderId, NewPayActivity.this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                doWXPay(data.allData);
            }
        });
    }

    private void doWXPay(String jsonStr){
        // init runs before getInstance on every payment, with the application context.
        WXPay.init(getApplicationContext(),"YOUR_WECHAT_APP_ID");
        WXPay.getInstance().doPay(jsonStr, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int error_code) {
                // Code 1 shows R.string.no_wx_prompt, codes 2 and 3 both show
                // R.string.payment_failed, and any other code shows nothing.
                switch (error_code) {
                    case 1:
                        showToast(R.string.no_wx_prompt);
                        break;
                    case 2:
                        showToast(R.string.payment_failed);
                        break;
                    case 3:
                        showToast(R.string.payment_failed);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast("\u53d6\u6d88\u652f\u4ed8");
            }
        });
    }


}
