/*
 * Shows the "mine" screen: a web view loading the user's card page with the saved token, above a
 * view pager holding a single tab. initView finds the views, then sets up the web view and then
 * the pager. Scripts in the loaded page call back into this fragment through the bridge object
 * "android" to open the card editor, the QR code, sharing and authorization screens. Links stay in
 * the web view only when their scheme, host and port match the card page's own. Any other link is
 * handed to whichever app handles ACTION_VIEW.
 */
package com.lorbeno.uluc.enterprise.mine

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.flyco.tablayout.SlidingTabLayout
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.baseui.BaseFragment
import com.lorbeno.uluc.enterprise.business.search.H5Activity
import com.lorbeno.uluc.enterprise.home.CardEntity
import com.lorbeno.uluc.enterprise.home.FileChooseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.home.cardauth.CardAuthActivity
import com.lorbeno.uluc.enterprise.more.MyQRCodeActivity
import com.lorbeno.uluc.enterprise.utils.SPUtil

class FragmentMine : BaseFragment(), View.OnClickListener {
    lateinit var rightTextView: TextView
    lateinit var titleTextView: TextView
    lateinit var viewPager: ViewPager
    private var tableLayout: SlidingTabLayout? = null
    lateinit var webView: WebView
    /**
     * The token from SPUtil is appended right after "token=" to form the address that is loaded.
     * isPortalUrl also parses this value as the reference origin.
     */
    private val url = "https://testportal.example/user-crad/#/my_card?token="
    private val editorUrl =
        "https://testportal.example/user-crad/#/editor?token="
    /**
     * mFragments and mTitles are parallel lists: position i in one pairs with position i in the
     * other, and MyPagerAdapter reads both.
     */
    private val mFragments = ArrayList<Fragment>()
    private val mTitles = ArrayList<String>()
    private var mAdapter: MyPagerAdapter? = null

    override fun onClick(view: View) {
        when (view.id) {
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        bind<View>(R.id.left_back).visibility = View.GONE

        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.text = "我的"

        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        initWebView()
        initViewPager()
    }

    private fun initViewPager() {
        viewPager = bind<View>(R.id.id_stickynavlayout_viewpager) as ViewPager
        tableLayout = bind<View>(R.id.id_stickynavlayout_indicator) as SlidingTabLayout
        mTitles.add("个人信息")
        // The title and the fragment are added together so both lists keep the same length. The
        // adapter takes its count from mFragments and indexes mTitles with the same position.
        mFragments.add(FragmentMineItem())

        // childFragmentManager makes this fragment the owner of the pager's pages.
        mAdapter = MyPagerAdapter(childFragmentManager)
        viewPager.adapter = mAdapter
    }

    private fun initWebView() {
        webView = bind<View>(com.holdingfuture.flutterapp.R.id.webView) as WebView

        if (Build.VERSION.SDK_INT > 21) {
            webView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webView.settings.blockNetworkImage = false
        val webSetting = webView.settings
        // With LOAD_NO_CACHE, every load is fetched from the network instead of a stored copy.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        webSetting.javaScriptEnabled = true
        webSetting.defaultTextEncodingName = "UTF-8"
        webSetting.domStorageEnabled = true //开启本地DOM存储
        webSetting.setSupportZoom(true) //设置可以支持缩放
        if (Build.VERSION.SDK_INT >= 21) {
            webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        webSetting.displayZoomControls = false
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webSetting.useWideViewPort = true //设置此属性，可任意比例缩放。大视图模式
        webSetting.loadWithOverviewMode = true //和setUseWideViewPort(true)一起解决网页自适应问题
        webSetting.textSize = WebSettings.TextSize.NORMAL
        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = webViewClient()
        // Page scripts can call the @JavascriptInterface methods below as window.android. WebView
        // runs these calls on its own background thread, not the UI thread.
        webView.addJavascriptInterface(this, "android")
        webView.loadUrl(url + SPUtil.getToken())
    }

    /**
     * Compares the target's scheme, host and port with the card page's own. The base has no
     * explicit port, so Uri.getPort gives -1. A target on the same host with port 8443 is
     * therefore rejected. A target with no host, such as a tel: link, returns false before any
     * comparison.
     */
    private fun isPortalUrl(target: String): Boolean {
        val base = Uri.parse(url)
        val uri = Uri.parse(target)
        val host = uri.host ?: return false
        return base.scheme.equals(uri.scheme, ignoreCase = true) &&
            host.equals(base.host, ignoreCase = true) &&
            base.port == uri.port
    }

    @JavascriptInterface
    fun addCard() {
        // Opens the editor page with only the token, for creating a new card.
        var editor: String = editorUrl + SPUtil.getToken()
        H5Activity.goActivity(activity, "新增名片", editor, null, null)
    }

    @JavascriptInterface
    fun editCard(cardId: String) {
        // The card id follows the token as a "cardid" parameter, so the editor page opens that
        // card.
        var editor: String = editorUrl + SPUtil.getToken() + "&cardid=" + cardId
        H5Activity.goActivity(activity, "名片编辑", editor, null, null)
    }

    @JavascriptInterface
    fun cardQrcode(cardId: String) {
        var intent = Intent(activity, MyQRCodeActivity::class.java)
        intent.putExtra("cardId", cardId)
        startActivity(intent)
    }

    @JavascriptInterface
    fun shareCard(organizationId: String, cardId: String) {
        var intent = Intent(activity, FileChooseActivity::class.java)
        intent.putExtra("orgId", organizationId)
        intent.putExtra("cardId", cardId)
        startActivity(intent)
    }

    @JavascriptInterface
    fun auth(cardData: String) {
        val bundle =
            Bundle()
        // The JSON from the page is parsed into a CardEntity and passed under "cardEntity". The
        // cast on the next line requires the host activity to be a BaseActivity.
        bundle.putParcelable("cardEntity", JsonUtil.parseObject(cardData, CardEntity::class.java))
        (activity as BaseActivity).lunchActivityNoFinish(CardAuthActivity::class.java, bundle)
    }

    inner class webViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            // Both branches return true, so WebView never follows a link by itself. Portal links
            // are reloaded in place, and all others are sent out as ACTION_VIEW.
            if (isPortalUrl(url)) {
                view.loadUrl(url)
                return true
            }
            try {
                // When no app can handle the link, ActivityNotFoundException is caught and the tap
                // does nothing.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
            }
            return true
        }

        override fun onPageFinished(webView: WebView, s: String) {
        }

        override fun onReceivedSslError(
            view: WebView,
            handler: SslErrorHandler,
            error: SslError
        ) {
            // Any certificate error cancels the load instead of continuing to show the page.
            handler.cancel()
        }
    }

    inner class WebChromeClient : android.webkit.WebChromeClient()

    private inner class MyPagerAdapter constructor(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {
        override fun getCount(): Int {
            return mFragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            // Titles come from mTitles at the same position that getItem uses for mFragments.
            return mTitles[position]
        }

        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

    }

    override fun getRootLayoutId(): Int {
        return R.layout.fragment_mine_new
    }
}
