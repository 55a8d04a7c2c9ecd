/*
 * Shows a web page in a WebView under a title bar and links the page with native screens.
 * goActivity passes the URL, title, type and id as extras. initView reads them and sets the
 * right-hand signup button from type, then initWebView configures and loads the page. The
 * WebViewClient routes links, and back presses walk the page history first. The page can call the
 * @JavascriptInterface methods through the "android" object. chooseCompany starts a company
 * search, whose result comes back through onActivityResult and is pushed into the page by
 * nativeCallToJS1.
 */
package com.lorbeno.uluc.enterprise.business.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.exhibition.ExhibitionApplyActivity;
import com.lorbeno.uluc.enterprise.home.CompanyItem;
import com.lorbeno.uluc.enterprise.home.CompanySearchActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.more.vip.VipCenterActivity;
import com.lorbeno.uluc.enterprise.utils.NetUtil;
import com.lorbeno.voip.api.Log;

import org.greenrobot.eventbus.EventBus;

public class H5Activity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private String website;
    private String title;
    /**
     * type picks the right-button label and action. id is the target sent with the signup request.
     */
    private String type, id;
    private TextView rightTextView;

    /**
     * This is the entry point: the four values travel as string extras that initView reads back.
     */
    public static void goActivity(Activity activity, String title, String website, String type, String id) {
        Intent intent = new Intent(activity, H5Activity.class);
        intent.putExtra("website", website);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        activity.startActivity(intent);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        website = getIntent().getStringExtra("website");

        title = getIntent().getStringExtra("title");
        type = getIntent().getStringExtra("type");
        id = getIntent().getStringExtra("id");
        bind(R.id.left_back).setOnClickListener(this);
        rightTextView = bind(R.id.titleRight);
        // An empty or null type hides the button. "org" and "people" get the exhibition signup
        // label, and any other value gets the meeting label.
        if (TextUtils.isEmpty(type)) {
            rightTextView.setVisibility(View.GONE);
        } else {
            rightTextView.setVisibility(View.VISIBLE);
            if ("org".equals(type) || "people".equals(type)) {
                rightTextView.setText("参展报名");
            } else {
                rightTextView.setText("会议报名");
            }
            // The listener is set only when type is non-empty, so the switch on type in onClick
            // never sees null.
            rightTextView.setOnClickListener(this);
        }
        TextView centerTextView = bind(R.id.titleCenter);
        centerTextView.setText(title);
        webView = bind(com.holdingfuture.flutterapp.R.id.webView);
        initWebView();
    }

    private void initWebView() {
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        Log.i("webSite", website);
        WebSettings webSettings = webView.getSettings();
        // While online, pages always load fresh. While offline, cached copies are used where they
        // exist.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        // Both clients must be set before loadUrl so that the first page load already goes through
        // them.
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.android.
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl(website);
    }

    /**
     * Routes links and shows a loading dialog for each page load.
     */
    class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } else if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (uri.toString().startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, uri));
            } else if (uri.toString().startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, uri));
            } else {
                view.loadUrl(uri.toString());
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog opens at each page start and closes in onPageFinished.
            showDialog("加载中");
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            closeDialog();
        }
    }


    @Override
    public void onBackPressed() {
        // Steps back through web history first and leaves the screen only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {

    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_organization_info;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                // Mirrors onBackPressed, but closes with finish() instead of the default back
                // handling.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

                break;
            case R.id.titleRight:
                // Types other than the four listed still show the button but do nothing on click.
                switch (type) {
                    case "org":
                        Bundle bundle = new Bundle();
                        bundle.putString("id", id);
                        // The org type opens the exhibition apply screen with id and keeps this
                        // page open.
                        lunchActivityNoFinish(ExhibitionApplyActivity.class, bundle);
                        break;
                    case "people":
                        applyExhi(id);
                        break;
                    case "TRAIN_MEETING":
                    case "BUSINESS_MEETING":
                        applyMeeting(id);
                        break;
                }
                break;
            default:
                break;
        }
    }


    private void applyMeeting(String id) {
        // The dialog is closed in both the success and failure branches of the callback.
        showDialog("申请中...");
        ApiManager.getInstance().meetingApplyUser(id, H5Activity.this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    showToast("报名会议成功");
                } else {
                    // On failure, the server message is appended after the failure text.
                    showToast("报名失败，" + data.msg);
                }
                closeDialog();
            }
        });
    }

    private void applyExhi(String id) {
        // Uses the same dialog and callback pattern as applyMeeting, but against the
        // exhibition-user signup call.
        showDialog("申请中...");
        ApiManager.getInstance().exhOrgApplyUser(id, H5Activity.this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                if (data.success) {
                    showToast("报名成功");
                } else {
                    showToast("报名失败，" + data.msg);
                }
                closeDialog();
            }
        });
    }

    /**
     * Page scripts call these methods on a thread that is not the main thread. This one opens the
     * VIP center and closes the page.
     */
    @JavascriptInterface
    public void jumoToPay(){
        Intent intent = new Intent(getActivity(), VipCenterActivity.class);
        startActivity(intent);
        finish();
    }

    @JavascriptInterface
    public void chooseCompany(){
        // Request code 1001 is the one onActivityResult checks for when the search returns.
        lunchActivityForResult(CompanySearchActivity.class,1001,null);
    }

    @JavascriptInterface
    public void wechatPay(String jsonParams){
        // Only shows a toast; jsonParams is not read.
        showToast("调原生微信支付");
    }

    @JavascriptInterface
    public void back(){
        // Posts an "h5cardupdate" event so that EventBus subscribers can refresh, then closes the
        // page.
        EventBusCarrier eventBusCarrier = new EventBusCarrier();
        eventBusCarrier.setEventType("h5cardupdate");
        EventBus.getDefault().post(eventBusCarrier);
        finish();
    }

    public void nativeCallToJS1(String companyId,String companyName,String logoPath) {
        // Calls the page's getCompanyName with three single-quoted arguments. A null value is
        // concatenated as the text null, so the page receives 'null'.
        webView.loadUrl("javascript:getCompanyName('"+escapeJs(companyId)+"' , '"+escapeJs(companyName)+"' , '"+escapeJs(logoPath)+"')");
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. For example, a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the chooseCompany search is handled.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            CompanyItem companyItem = data.getParcelableExtra("companyItem");
            if (companyItem != null) {
                // The chosen company's id, name and logo path are sent into the page.
                nativeCallToJS1(companyItem.organizationId, companyItem.organizationName, companyItem.logoPath);
            }

            // A non-empty companyName extra prompts the user to pick an existing organization.
            // This check runs independently of the item check above.
            String companyName = data.getStringExtra("companyName");
            if (!TextUtils.isEmpty(companyName)) {
                showToast("需要选择存在的单位");
            }

        }
    }
}
