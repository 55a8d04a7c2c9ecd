/*
 * Shows a web page in a WebView under a custom title bar, and lets the user save or share an image
 * of the whole page. goActivity passes the URL and title as extras. initView reads them back,
 * configures the WebView through initWebView and loads the URL. Both the save and share buttons
 * capture the page with getViewBitmap. saveBitmap writes that capture as a JPEG to external
 * storage, and shareImages hands it to WechatShareUtils. The page itself can call back() through
 * the "android" JavaScript bridge to post an update event and close the screen.
 */
package com.lorbeno.uluc.enterprise.more;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel;
import com.lorbeno.uluc.enterprise.utils.NetUtil;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils;
import com.lorbeno.voip.api.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class MyQrCodeH5Activity extends BaseActivity implements View.OnClickListener {
    /**
     * The path is fixed when the activity object is constructed: the external storage root plus
     * the current user ID, so every save by the same user overwrites one file.
     */
    File file = new File(Environment.getExternalStorageDirectory(),
            SPUtil.getUserID() + "_qrcode.jpg");
    private TextView rightTextView;
    private WebView webView;
    private FrameLayout errorLayout;
    private String webSite;
    private String title;
    private boolean setDefault = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This must run before any WebView is created, hence before super.onCreate. Without it,
        // later Android versions draw only the visible part of the page, and getViewBitmap would
        // capture blank bands.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * The URL goes under "website" and the title under "title", the same keys that initView reads;
     * the content argument is not put into the intent.
     */
    public static void goActivity(Activity context, String title, String s, String content) {
        Intent intent = new Intent(context, MyQrCodeH5Activity.class);
        intent.putExtra("website", s);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_my_qrcode_info;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);

        webSite = getIntent().getStringExtra("website");
        title = getIntent().getStringExtra("title");
        errorLayout = (FrameLayout) bind(R.id.layout_error);

        setStatusTextColor(false, this);
        /*设置状态栏字体颜色*/
        RelativeLayout rl = (RelativeLayout) bind(R.id.titlebar);
        ((ImageView) bind(R.id.left_back)).setImageResource(R.mipmap.back);
        ((TextView) bind(R.id.titleCenter)).setTextColor(getResources().getColor(R.color.colorPrimary_light));
        rl.setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));

        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setText("");
        rightTextView.setOnClickListener(this);
        rightTextView.setVisibility(View.GONE);

        ((TextView) bind(R.id.titleCenter)).setText("二维码");
        // The WebView and the two action buttons use ids from the com.holdingfuture.flutterapp R
        // class, not this package's R.
        webView = (WebView) bind(com.holdingfuture.flutterapp.R.id.webView);
        initWebView();
        bind(com.holdingfuture.flutterapp.R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getViewBitmap returns null before the page has a laid-out size; in that case the
                // click does nothing.
                Bitmap bitmap = getViewBitmap(webView);
                if (bitmap != null)
                    shareImages(bitmap);
            }
        });
        bind(com.holdingfuture.flutterapp.R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null capture makes saveBitmap return false, so the failure toast is shown.
                if (saveBitmap(getViewBitmap(webView)))
                    showToast("保存成功");
                else
                    showToast("保存失败");
            }
        });
    }

    private void shareImages(Bitmap bitmap) {
        // The share card uses the app name plus a suffix as its title, a fixed subtitle, and the
        // loaded URL as its link.
        ShareCardModel shareCardModel = new ShareCardModel();
        shareCardModel.title = getString(R.string.app_name)+"名片分享";
        shareCardModel.sub_title = "长按识别二维码图案，收下我的名片";
        shareCardModel.copylink = webSite;
        WechatShareUtils.shareWeb(getActivity(), shareCardModel, webView, bitmap);
    }

    // 保存图片到文件并通知媒体库扫描
    private boolean saveBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        try {
            // Any earlier capture for this user is removed before writing the new one.
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(file);
            try {
                // The stream is closed in the finally block, so it is released even if compress or
                // flush throws.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            } finally {
                out.close();
            }
            // The bitmap cannot be drawn after recycling, but each click builds a new capture, so
            // nothing reuses it.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // The media scanner broadcast makes the new JPEG show up in gallery apps.
            Uri uri = Uri.fromFile(file);
            Intent intent = new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            sendBroadcast(intent);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 获取网页截屏
     */
    Bitmap getViewBitmap(WebView webViews) {

        // Builds a bitmap as tall as the whole rendered page by scrolling the WebView band by band
        // and drawing each band into its own strip of one canvas.
        int h = 0;
        Bitmap bitmap;
        // 获取webview实际高度
        h = (int) (webViews.getContentHeight() * webViews.getScale());
        // Both sizes are zero before layout or before content arrives; creating a bitmap with them
        // would throw.
        if (h <= 0 || webViews.getWidth() <= 0) {
            return null;
        }
        // 创建对应大小的bitmap
        bitmap = Bitmap.createBitmap(webViews.getWidth(), h,
                Bitmap.Config.RGB_565);

        final Canvas canvas = new Canvas(bitmap);

        // With h = 3000 and a view 1200 px tall, top goes 1800, 600, then 0 (because 600 < 1200).
        // That draws the bands 1800–3000, 600–1800 and 0–1200, and leaves the WebView scrolled to
        // the top.
        int top = h;
        int height = webViews.getHeight();
        int width = webViews.getWidth();
        while (top > 0) {
            if (top < height)
                top = 0;
            else
                top -= height;
            canvas.save();
            // The clip keeps each pass from overwriting the bands already drawn with content
            // rendered at a different scroll offset.
            canvas.clipRect(0, top, width, top + height);
            webViews.scrollTo(0, top);
            webViews.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }


    /**
     * A resId of -1 clears all compound drawables; any other id is set as a 25 dp square left
     * drawable.
     */
    private void setDrawableft(TextView tv, int resId, Context mContext) {
        if (resId == -1) {
            tv.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(resId);
            /// 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, ScreenUtils.dp2px(getActivity(), 25.0F), ScreenUtils.dp2px(getActivity(), 25.0F));
            tv.setCompoundDrawables(drawable, null, null, null);
        }
    }

    private void initWebView() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        Log.i("webSite", webSite);
        WebSettings settings = webView.getSettings();
        // The cache mode is chosen once, from the network state at setup: when online the cache is
        // bypassed, and when offline only cached content is used.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，重新加载数据
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);//不使用网络加载，只读取本地缓存
        }
        // JavaScript is required for the page to reach the "android" bridge and back().
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true); //支持缩放
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDisplayZoomControls(false); //隐藏webview缩放按钮
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true); // 关键点
        settings.setLoadWithOverviewMode(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());
        // This exposes the activity to page scripts as window.android; only methods annotated with
        // @JavascriptInterface, here back(), can be called.
        webView.addJavascriptInterface(this, "android");
        webView.loadUrl(webSite);
    }

    /**
     * Replaces the title bar text with the page's own title whenever the page reports one; a null
     * title leaves the text unchanged.
     */
    public class WebChromeClient extends android.webkit.WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (title != null) {
                ((TextView) bind(R.id.titleCenter)).setText(title);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key first steps back through the WebView history, and closes the screen
        // only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                // The title bar back arrow follows the same rule, but calls finish directly
                // instead of the default back handling.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
        }
    }

    @JavascriptInterface
    public void back() {
        // Called from page JavaScript on a WebView background thread. It posts an "h5cardupdate"
        // event through EventBus so subscribers can refresh, then closes this screen.
        EventBusCarrier carrier = new EventBusCarrier();
        carrier.setEventType("h5cardupdate");
        EventBus.getDefault().post(carrier);
        finish();
    }

    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mailto: and tel: links open the system mail and dialer apps. Any other URL loads in
            // the same WebView, and returning true stops the WebView from loading it a second
            // time.
            if (url.startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            } else if (url.startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            } else {
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * On API 24 and later the WebView calls this overload, which applies the same routing to
         * the request's Uri.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            if (url.toString().startsWith("mailto:")) {
                startActivity(new Intent(Intent.ACTION_SENDTO, url));
            } else if (url.toString().startsWith("tel:")) {
                startActivity(new Intent(Intent.ACTION_DIAL, url));
            } else {
                view.loadUrl(url.toString());
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Closes the loading dialog that onPageStarted opened.
            closeDialog();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only failures of the main document show the error layout; failed images or scripts
            // inside the page do not.
            if (request.isForMainFrame()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showDialog("加载中");
        }


    }
}
