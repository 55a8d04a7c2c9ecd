/*
 * Shows a web page, passed in the "website" extra, inside a WebView and links it with native
 * screens. onCreate picks a dark or light title bar from the URL, then initView builds the title
 * bar, a share button and its popup, and loads the page. The page calls the @JavascriptInterface
 * methods through the object named "android" to open child pages, send or share cards, delete
 * friends, show toasts or close the screen. Link clicks stay in the WebView only when they point
 * at the configured H5 host, and onActivityResult reloads or closes the page when a launched
 * screen returns RESULT_OK.
 */
package com.lorbeno.uluc.enterprise.contacts;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.ActionItem;
import com.lorbeno.uluc.enterprise.baseui.widget.TitleActionMenu.TitlePopup;
import com.lorbeno.uluc.enterprise.chat.chatim.ChatModule;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity;
import com.lorbeno.uluc.enterprise.contacts.tools.PeopleEntityQuery;
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailHelper;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.home.HomeFragment;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.more.CardExchangePrivacySetActivity;
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel;
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity;
import com.lorbeno.uluc.enterprise.utils.NetUtil;
import com.lorbeno.uluc.enterprise.utils.SPUtil;
import com.lorbeno.uluc.enterprise.utils.ShareUtils;
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.Log;
import com.lorbeno.voip.api.MessagingApi;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDetailH5Activity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private String webSite;
    private FrameLayout errorLayout;
    private String title;
    private TextView rightTextView;
    /**
     * Hidden until the page calls showMore, then opens the popup menu.
     */
    View shaBtn;//分享按钮
    TitlePopup titlePopup;
    /**
     * Result code for child pages opened by openWindow; on RESULT_OK the current page reloads to
     * pick up changes.
     */
    private static final int SET_PRIVACY_CODE = 0X1;
    /**
     * Result code for CardExchangePrivacySetActivity; on RESULT_OK this screen passes RESULT_OK to
     * its caller and closes.
     */
    private static final int SET_PRIVACY_CODE2 = 0X2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // WebView requires enableSlowWholeDocumentDraw to be called before any WebView is created,
        // so it runs before super.onCreate inflates the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        webSite = getIntent().getStringExtra("website");
        //若不是名片详情页则白底黑字
        if (!isCardPage(webSite)){
            // A theme only takes effect if set before views are created, so the light theme and
            // the darkMode flag are decided here before super.onCreate.
            setTheme(R.style.pageLightTheme);
            darkMode = false;
        }
        super.onCreate(savedInstanceState);
    }
    /**
     * Returns true only for a non-null URL containing "/card_homepage"; a null URL counts as a
     * non-card page and gets the light theme.
     */
    public static boolean isCardPage(String webSite){
        if (webSite == null){
            return false;
        }
        if(webSite.contains("/card_homepage")){
            return true;
        }
        return false;
    }

    /**
     * Starts true and is cleared in onCreate for non-card pages; initView reads it to color the
     * title bar and back icon.
     */
    boolean darkMode = true;
    public static void goActivity(Activity mActivity, String title, String website){
        Intent intent = new Intent(mActivity,UserDetailH5Activity.class);
        intent.putExtra("website",website);
        intent.putExtra("title",title);
        mActivity.startActivity(intent);
    }

    @JavascriptInterface
    public void toSetPrivacy(String exChangeInfo) {
        Bundle bundle = new Bundle();
        try {
            // The parsed object is not used, but the parse checks the JSON: malformed text throws,
            // and the privacy screen is not opened.
            JSONObject exChangeJson = new JSONObject(exChangeInfo);
            bundle.putBoolean("exchange", true);
            // Forwards the "accept" and "card_info" extras this activity was started with, along
            // with the raw exchange JSON, to the privacy screen.
            bundle.putBoolean("accept", getIntent().getBooleanExtra("accept", false));
            bundle.putString("card_info", getIntent().getStringExtra("card_info"));
            bundle.putString("exchangeInfo",exChangeInfo);
            lunchActivityForResult(CardExchangePrivacySetActivity.class, SET_PRIVACY_CODE2, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
    }

    @JavascriptInterface
    public void openWindow(String newSite)  {
        // A relative path is resolved against the H5 base URL, e.g. "card_homepage.html?id=5"
        // becomes the base URL + "/card_homepage.html?id=5".
        if (!newSite.startsWith("http")) {
            newSite = ApiManager.getInstance().getH5WebUrl() + "/" + newSite;
        }
        // Remarks pages open in the generic WebViewActivity with a fixed title rather than in a
        // new instance of this activity.
        if (newSite.contains("remarks.html")) {
            WebViewActivity.open(this, Uri.parse(newSite),"备注",false);
            return ;
        }

        // The login token is added only for the app's own H5 host and only once: "page?id=5" gains
        // "&token=…", and "page" gains "?token=…".
        if (!newSite.contains("token=") && isH5Site(newSite)) {
            newSite = newSite + (newSite.contains("?") ? "&" : "?") + "token=" + SPUtil.getToken();
        }
        Intent intent = new Intent(this, UserDetailH5Activity.class);
        intent.putExtra("website", newSite);
        // An empty title lets WebChromeClient.onReceivedTitle fill the title bar from the child
        // page's document title.
        intent.putExtra("title", "");
        startActivityForResult(intent, SET_PRIVACY_CODE);
    }

    private static boolean isH5Site(String url) {
        // A "/" is appended so the base URL parses with a host. Hosts are compared ignoring case,
        // and a URL with no host (such as mailto:) returns false.
        String h5Host = Uri.parse(ApiManager.getInstance().getH5WebUrl() + "/").getHost();
        String host = Uri.parse(url).getHost();
        return host != null && h5Host != null && host.equalsIgnoreCase(h5Host);
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ImageView backLayout = bind(R.id.left_back);
        backLayout.setOnClickListener(this);
        webSite = getIntent().getStringExtra("website");
        title = getIntent().getStringExtra("title");
        errorLayout = bind(R.id.layout_error);
        RelativeLayout titleBar = bind(R.id.titlebar);
        TextView titleText = bind(R.id.titleCenter);
        if(darkMode){
            //去掉白底黑字
            setStatusTextColor(false,this);
            ((ImageView)bind(R.id.left_back)).setImageResource(R.mipmap.back);
            titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_vip));
            titleText.setTextColor(getResources().getColor(R.color.white));
        }else{
            titleBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary_light));
            ((ImageView)bind(R.id.left_back)).setImageResource(R.mipmap.back_black);
            titleText.setTextColor(getResources().getColor(R.color.color_333333));
        }
        rightTextView = bind(R.id.titleRight);
        rightTextView.setText("");
        // Replaces the right title text with an image button. It stays gone until the page signals
        // through showMore, and taps open the popup under the title bar.
        shaBtn = HomeFragment.getAddImgBtn(getActivity(), rightTextView);
        goneView(shaBtn);
        ((ImageButton)shaBtn).setImageResource(R.mipmap.icon_purchase_new);
        shaBtn.setOnClickListener(v -> {
            showPopWindow(bind(R.id.titlebar));
        });
        rightTextView.setVisibility(View.GONE);
        titleText.setText(title);
        // initWebView must follow the bind, and the popup is created after it, so both exist
        // before the page can call showMore or a menu item is picked.
        webView = bind(com.holdingfuture.flutterapp.R.id.webView);

        initWebView();

        initPopWindow();
    }
    @JavascriptInterface
    public void showMore(String cmd){
        //其他状态都不能显示更多按钮，直到接收到js回调
        if ("1".equals(cmd)){
            // JavascriptInterface methods run on a WebView background thread, so the view change
            // is posted to the UI thread. Values other than "1" leave the button as it is.
            shaBtn.post(new Runnable() {
                @Override
                public void run() {
                    visibleView(shaBtn);
                }
            });
        }
    }
    /**
     * Argument-free variant for pages that reveal the button without a command.
     */
    @JavascriptInterface
    public void showMore(){
        shaBtn.post(new Runnable() {
            @Override
            public void run() {
                visibleView(shaBtn);
            }
        });
    }
    @JavascriptInterface
    public void toSendCard(String msgInfo){
        try {
            // optString returns "" for missing keys, so a message without a shareLogo or
            // shareTitle still builds a model. Only malformed JSON skips the share.
            JSONObject msgJson = new JSONObject(msgInfo);
            final ShareCardModel shareCardModel = new ShareCardModel();
            shareCardModel.id = "";
            shareCardModel.link = ShareUtils.linkCheck(msgJson.optString("shareUrl"));
            shareCardModel.copylink = shareCardModel.link;
            shareCardModel.title = msgJson.optString("shareTitle");
            shareCardModel.sub_title = msgJson.optString("shareText");
            // The share UI must be built on the UI thread, since this method is called from the
            // WebView's JavaScript thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WechatShareUtils.shareWeb(getActivity(), shareCardModel, webView, WechatShareUtils.base64ToBitmap(msgJson.optString("shareLogo")));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    private void initPopWindow(){
        titlePopup = new TitlePopup(getActivity(), -2, -2);
        // The dismiss listener puts the window alpha back to 1.0, undoing the dimming while the
        // popup is shown.
        titlePopup.setOnDismissListener(() -> {
            TitlePopup.setBackgroundAlpha(getActivity(), 1.0f);
        });
    }
    /**
     * 显示弹出菜单
     */
    public void showPopWindow(View view) {
        //actionItem
        if (titlePopup != null) {
            // Items are cleared and added again on each opening, so repeated taps don't stack
            // duplicate entries.
            titlePopup.cleanAction();
            titlePopup.setStyle(1);
            titlePopup.setItemOnClickListener(onitemClick);
            titlePopup.addAction(new ActionItem(getActivity(), R.string.share_card, R.mipmap.icon_menu_share_card));
            titlePopup.addAction(new ActionItem(getActivity(), R.string.remark, R.mipmap.icon_menu_remark));
            titlePopup.addAction(new ActionItem(getActivity(), R.string.delivery_card, R.mipmap.icon_menu_delivery));
            // 显示窗口
            titlePopup.show(view);
        }
    }
    private TitlePopup.OnItemOnClickListener onitemClick = new TitlePopup.OnItemOnClickListener() {
        @Override
        public void onItemClick(ActionItem item,int index) {
            // The native menu does no action of its own. It passes the picked item's index, quoted
            // as a string, to the page's onClickMoreItem function.
            webView.loadUrl("javascript:onClickMoreItem('"+index+"')");
        }
    };

    /**
     * 初始化Web开启H5支持
     */
    private void initWebView() {
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(
                    WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //允许
        webView.getSettings().setBlockNetworkImage(false);//解决图片不显示
        Log.i("webSite", webSite);
        WebSettings settings = webView.getSettings();
        // Pages are always fetched fresh while online. Offline, cached copies are used when they
        // exist.
        if (NetUtil.isNetworkAvailable(getActivity())) {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        //解决webview中localstorage一直清空的问题
        settings.setDomStorageEnabled(true);
        settings.setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        settings.setDisplayZoomControls(false);//首先要把显示缩放控件的属性设置为false
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setTextSize(WebSettings.TextSize.NORMAL);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new webViewClient());
        // Exposes this activity's @JavascriptInterface methods to page scripts as window.android.
        // Only annotated methods can be called.
        webView.addJavascriptInterface(this, "android");
        // Loading comes last so the clients and the interface are already in place for the first
        // page.
        webView.loadUrl(webSite);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and closes the activity only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }
    /**
     * Routes each link: mailto opens a mail composer, tel opens the dialer, other hosts open in an
     * external app, and the H5 host loads in place. Returning true in every case keeps WebView
     * from loading the URL itself.
     */
    class webViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("mailto:")) {
                // 如果是发送邮件，打开系统的发邮件窗口
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
            } else if (url.startsWith("tel:")) { // 如果是打电话
                // 如果是打电话的超链接，打开系统的打电话的窗口
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            } else if (!isH5Site(url)) {
                openExternal(Uri.parse(url));
            } else {
                // 在当前网页打开链接网页
                view.loadUrl(url);
            }
            return true;
        }

        /**
         * Same routing as the String overload. WebView calls this request-based form on newer API
         * levels and the String form on older ones.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,
                                                WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (uri.toString().startsWith("mailto:")) {
                // 如果是发送邮件，打开系统的发邮件窗口
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                startActivity(intent);
            } else if (uri.toString().startsWith("tel:")) { // 如果是打电话
                // 如果是打电话的超链接，打开系统的打电话的窗口
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(intent);
            } else if (!isH5Site(uri.toString())) {
                openExternal(uri);
            } else {
                // 在当前网页打开
                view.loadUrl(uri.toString());

            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            closeDialog();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a failed main page shows the error layout. Failed images or scripts on a loaded
            // page are ignored.
            if (request.isForMainFrame()) {
                errorLayout.setVisibility(View.VISIBLE);
            }
        }

        private void openExternal(Uri uri) {
            try {
                // If no app can open the link, the exception is caught and logged, and the tap
                // does nothing.
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Paired with closeDialog in onPageFinished, so a loading dialog covers each
            // navigation.
            showDialog("加载中");
        }
    }

    public class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The document title is used only when no title came in the intent, so a title from
            // goActivity is never overwritten.
            if (title != null && TextUtils.isEmpty(UserDetailH5Activity.this.title)) {
                ((TextView) bind(R.id.titleCenter)).setText(title);
            }
        }
    }

    /**
     * 点击监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                /**
                 * 返回按钮处理部分!!!
                 */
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
    public void onDelFirend() {
        EventBusCarrier eventBusCarrier = new EventBusCarrier();
        // Sets FragmentFriend.refresh and posts a "friendnchanged" EventBus event so friend lists
        // reload, then closes this page.
        FragmentFriend.refresh = true;
        eventBusCarrier.setEventType("friendnchanged");
        EventBus.getDefault().post(eventBusCarrier);
        finish();
    }
    @JavascriptInterface
    public void onDelFirend(String userID) {
        EventBusCarrier eventBusCarrier = new EventBusCarrier();
        FragmentFriend.refresh = true;
        eventBusCarrier.setEventType("friendnchanged");
        EventBus.getDefault().post(eventBusCarrier);
        finish();
        // Besides the refresh and close, also deletes the chat conversation with this user and, if
        // a local PeopleEntity exists, the friend record.
        ChatModule.deleteConversation(MessagingApi.getConversation(userID));
        PeopleEntity peopleEntity = PeopleEntityQuery.getInstance().getByID(userID);
        if (peopleEntity != null){
            DetailHelper.del_FRIEND(this, peopleEntity);
        }
    }
    @JavascriptInterface
    public void appConfirm(String msg) {
        try {
            JSONObject msgJson = new JSONObject(msg);
            // Shows only the "text" field as a toast. Malformed JSON is logged, and nothing is
            // shown.
            showToast(msgJson.optString("text"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void appToast(String msg) {
        showToast(msg);
    }
    @JavascriptInterface
    public void back() {
        finish();
    }
    @JavascriptInterface
    public void sendMessage(String userId) {
        Conversation conversation = MessagingApi.getConversation(userId);
        // Opens a chat only when MessagingApi has a conversation for the id. Otherwise the id is
        // logged, and nothing opens.
        if(conversation == null){
            Log.i(TAG,"userid:"+userId);
            return;
        }
        SingleChatImActivity.launchToSingleChatIm(this, userId, conversation.conversationFlag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if (requestCode == SET_PRIVACY_CODE && resultCode == Activity.RESULT_OK) {
            webView.reload();
        }
        if (requestCode == SET_PRIVACY_CODE2 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public int getRootLayoutId() {
        // Layout BaseActivity inflates for this screen. initView binds its title bar, error layout
        // and WebView.
        return R.layout.activity_user_detail_h5_info;
    }
}
