/*
 * Shows a web page inside the app. initView wires the back button, title and progress bar, sets up
 * the WebView and loads the intent's url, after which the WebViewClient and WebChromeClient
 * callbacks drive the progress bar and title. The lifecycle overrides pass pause and resume to the
 * WebView and tear it down on destroy. Each one checks webView for null because the field is only
 * set in initView and is cleared in onDestroy.
 */
package com.lorbeno.uluc.enterprise.baseui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;

/**
 * In-app browser for links shared in moments. Opened with actionStart(context, url, title): the
 * "url" extra is loaded, the "title" extra is the bar title until the page reports its own.
 * http(s) links stay in the WebView; other schemes go to the app that handles them. Back goes
 * back in the page history first.
 */
public class MobileBrowserActivity extends BaseActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";

    private WebView webView;
    private TextView titleView;
    private ProgressBar progressBar;
    private String fixedTitle;

    public static void actionStart(Context context, String url, String title) {
        Intent intent = new Intent(context, MobileBrowserActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // Starting an activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_mobile_browser;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = bind(R.id.titleCenter);
        progressBar = bind(R.id.progressBar);
        webView = bind(R.id.webView);

        fixedTitle = getIntent().getStringExtra(EXTRA_TITLE);
        // fixedTitle keeps the raw extra, which may be null, and only the shown text falls back to
        // "". The empty placeholder then stays until the page reports a title.
        titleView.setText(fixedTitle == null ? "" : fixedTitle);

        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled so script-driven pages run. A wide viewport with
        // overview mode fits desktop-width pages to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom still works, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // In compatibility mode the WebView may load some http sub-resources on an https page
        // instead of blocking all of them.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the url itself. openOutside
                // returns false for null and http(s) urls, so those load in place.
                return openOutside(url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar also hides here once progress reaches 100, separately from
                // onPageFinished.
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // A title given by the caller wins over the page's own.
                if (TextUtils.isEmpty(fixedTitle) && !TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
        });

        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (!url.contains("://")) {
            url = "http://" + url;
        }
        webView.loadUrl(url);
    }

    /**
     * Non-web schemes (tel:, mailto:, app links) are handed to the system; true when handled
     * outside the WebView.
     */
    private boolean openOutside(String url) {
        if (url == null || url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // Nothing handles it: ignore the link.
        }
        // This returns true even when no app took the link, so the WebView never tries to load a
        // non-web scheme itself.
        return true;
    }

    @Override
    public void onBackPressed() {
        // canGoBack is true while the WebView has earlier history entries. Back closes the
        // activity only once there are none.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (webView != null) {
            webView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The WebView is removed from its parent, stopped and then destroyed. Nulling the
            // field makes the later lifecycle and back-press checks skip it.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
