/*
 * Shows a web page in a WebView where the user picks a company, and hands the pick back to the
 * launching activity. initView reads the page address from the "url" extra and calls initWebView,
 * which sets caching by network state and exposes this activity to page scripts as "android". The
 * page drives the flow through the annotated methods: onClickCompany returns a "companyItem"
 * result, while searchCompany opens CompanySearchActivity and onActivityResult pushes its answer
 * into the page through nativeCallToJS1. The inner clients mirror the page title, show a loading
 * dialog and send mailto and tel links to other apps.
 */
package com.lorbeno.uluc.enterprise.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.CompanyItem;
import com.lorbeno.uluc.enterprise.home.CompanySearchActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.utils.NetUtil;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;
import com.lorbeno.voip.api.Log;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCompanyH5Activity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private TextView rightTextView;
    private String webSite;
    private String title;
    /**
     * Made visible by webViewClient.onReceivedError when the page itself fails to load.
     */
    private FrameLayout errorLayout;
    private boolean setDefault = false;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_organization_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // The launching intent must carry extras with a "url" string, because initWebView loads
        // this address.
        webSite = getIntent().getExtras().getString("url");
        title = getIntent().getStringExtra("title");

        bind(R.id.left_back).setOnClickListener(this);
        setStatusTextColor(false, this);
        errorLayout = (FrameLayout) bind(R.id.layout_error);

        ((ImageView) bind(R.id.left_back)).setImageResource(R.mipmap.back);
        ((TextView) bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.colorPrimary_light));
        ((RelativeLayout) bind(R.id.titlebar)).setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));

        rightTextView = bind(R.id.titleRight);
        rightTextView.setText("");
        rightTextView.setOnClickListener(this);
        rightTextView.setVisibility(View.GONE);

        ((TextView) bind(R.id.titleCenter)).setText("");
        webView = bind(com.holdingfuture.flutterapp.R.id.webView);
        initWebView();
    }

    /**
     * A resId of -1 removes every compound drawable from tv. Any other value becomes a 25dp square
     * icon on the left. The bounds must be set first, because setCompoundDrawables draws with the
     * drawable's own bounds.
     */
    private void setDrawableft(TextView tv, int resId, Context context) {
        if (resId == -1) {
            tv.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable draw = context.getResources().getDrawable(resId);
            draw.setBounds(0, 0, ScreenUtils.dp2px(getActivity(), 25), ScreenUtils.dp2px(getActivity(), 25));
            tv.setCompoundDrawables(draw, null, null, null);
        }
    }

    private void initWebView() {
        // On API levels above 21 this mode is replaced by the MIXED_CONTENT_NEVER_ALLOW call
        // further down, so only that later value stays in effect.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(0);
        }
        webView.getSettings().setBlockNetworkImage(false);
        Log.i("webSite", webSite);
        WebSettings settings = webView.getSettings();

        // When online, the page is always fetched fresh. When offline, a cached copy is used even
        // if it is stale, and the network is tried only if no copy exists.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");

        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDisplayZoomControls(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());
        // The page reaches this activity as window.android. On API 17 and above, only the methods
        // marked @JavascriptInterface can be called from it.
        webView.addJavascriptInterface(this, "android");
        // Loading starts after all settings, clients and the bridge are in place, so the first
        // page already has them.
        webView.loadUrl(webSite);
    }


    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String titlex) {
            super.onReceivedTitle(view, titlex);
            // The title is cleared in initView. After that, each page's title replaces it, and a
            // null title leaves the previous one.
            if (titlex != null) {
                ((TextView) bind(R.id.titleCenter)).setText(titlex);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first and closes only when there is none left. The
        // left_back button in onClick behaves the same way.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @JavascriptInterface
    public void searchCompany(String resultMap) {
        // Request code 1001 is the one onActivityResult matches. The search answer goes back into
        // the page rather than to this activity's caller, and the argument from the page is not
        // used.
        lunchActivityForResult(CompanySearchActivity.class, 1001, null);
    }

    @JavascriptInterface
    public void onClickCompany(String resultMap) {
        Log.i(TAG, "onClickCompany==" + resultMap);
        try {
            JSONObject jsonObject = new JSONObject(resultMap);
            // optString returns an empty string for a missing key. For example,
            // {"id":"42","organizationName":"A"} fills both organizationId and id with "42", and
            // logoPath stays empty.
            String id = jsonObject.optString("id");
            String name = jsonObject.optString("organizationName");
            Intent intent = new Intent();
            CompanyItem companyItem = new CompanyItem();
            companyItem.organizationId = id;
            companyItem.id = id;
            companyItem.logoPath = jsonObject.optString("logoPath");
            companyItem.organizationName = name;
            intent.putExtra("companyItem", companyItem);
            setResult(RESULT_OK, intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void onFinishCallBack(String resultMap) {
        // Sets RESULT_OK without a data intent, so the caller receives no companyItem.
        setResult(RESULT_OK);
        finish();
    }

    @JavascriptInterface
    public void back() {
        // Subscribers get an "h5cardupdate" event before the activity closes. No setResult is
        // called, so the caller sees RESULT_CANCELED.
        EventBusCarrier carrier = new EventBusCarrier();
        carrier.setEventType("h5cardupdate");
        EventBus.getDefault().post(carrier);
        finish();
    }

    /**
     * Calls the page's global getCompanyName function with three string arguments by loading a
     * javascript: URL into the current page.
     */
    public void nativeCallToJS1(String companyId, String companyName, String logoPath) {
        // Values are quoted as JS string literals so quotes in them cannot break out of the call
        webView.loadUrl("javascript:getCompanyName(" + JSONObject.quote(companyId) + " , "
                + JSONObject.quote(companyName) + " , " + JSONObject.quote(logoPath) + ")");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the search that searchCompany started; cancelled searches change nothing.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            CompanyItem companyItem = data.getParcelableExtra("companyItem");
            if (companyItem != null) {
                nativeCallToJS1(companyItem.organizationId, companyItem.organizationName, companyItem.logoPath);
            } else {
                // This is the fallback when no companyItem comes back: only the name is sent, with
                // an empty id and logo. If the name is empty too, the page is not called.
                String companyName = data.getStringExtra("companyName");
                if (!TextUtils.isEmpty(companyName)) {
                    nativeCallToJS1("", companyName, "");
                }
            }
        }
    }


    class webViewClient extends WebViewClient {

        /**
         * WebView calls this overload on releases before API 24, and the request-based overload
         * below on API 24 and later. Both follow the same rules.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(url);
            }
            // Returning true stops WebView from handling the URL itself. Ordinary links are still
            // shown, because the loadUrl call above opens them in the same view.
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            if (url.toString().startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, url);
                startActivity(intent);
            } else if (url.toString().startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, url);
                startActivity(intent);
            } else {
                view.loadUrl(url.toString());
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the dialog that onPageStarted opened; the two calls pair up for every page
            // load.
            closeDialog();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failure of the main page shows errorLayout; failed images, scripts or frames
            // leave the page as it is. WebView calls this overload only on API 23 and later.
            if (request.isForMainFrame()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shows a progress dialog through the base class; onPageFinished closes it.
            showDialog("加载中");
        }

    }
}
