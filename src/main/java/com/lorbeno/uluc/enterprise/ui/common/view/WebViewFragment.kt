/*
 * Hosts a WebView that loads the URL from the fragment arguments and links that page to native
 * screens in both directions. onViewCreated reads the arguments, adds a token query parameter when
 * the URL is on the app's own H5 host, configures the WebView, and registers the JS bridge object
 * as "android". Page script calls methods on that bridge, and those methods start native
 * activities, several of them for results with request codes 4098–4101. onActivityResult then
 * pushes each result back into the page by loading "javascript:" URLs such as onSelectedCompany or
 * onOpenScan. Image uploads follow a separate path: WebChromeClient stores the WebView's callback
 * in uploadMessage and starts a chooser, and onActivityResult later answers that callback and
 * clears it. Builder writes the argument bundle that onViewCreated and the clients read, and
 * EventBus delivers member lists to the page while the fragment is registered.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.lorbeno.ext.bundleOf
import com.lorbeno.ext.toast
import com.lorbeno.uluc.enterprise.MainActivity
import com.lorbeno.uluc.enterprise.QrScanActivity
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.business.ChooseCompanyH5Activity
import com.lorbeno.uluc.enterprise.business.findfriend.FindFriendActivity
import com.lorbeno.uluc.enterprise.business.search.OrgListActivity
import com.lorbeno.uluc.enterprise.chat.chatim.GroupChatImActivity
import com.lorbeno.uluc.enterprise.common.Contans
import com.lorbeno.uluc.enterprise.home.CompayBean
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.response.BaseResponse
import com.lorbeno.uluc.enterprise.http.service.MiscService
import com.lorbeno.uluc.enterprise.moments.activity.MomentsShareActivity
import com.lorbeno.uluc.enterprise.more.CardExchangePrivacySetActivity
import com.lorbeno.uluc.enterprise.more.MyQrCodeH5Activity
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel
import com.lorbeno.uluc.enterprise.ui.common.model.WebViewShareParams
import com.lorbeno.uluc.enterprise.ui.friends.view.AddFriendsActivity
import com.lorbeno.uluc.enterprise.ui.friends.view.SelectMemberActivity2
import com.lorbeno.uluc.enterprise.ui.org.model.Member
import com.lorbeno.uluc.enterprise.utils.NetUtil
import com.lorbeno.uluc.enterprise.utils.SPUtil
import com.lorbeno.uluc.enterprise.utils.ShareUtils
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils
import com.lorbeno.voip.api.Log

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class WebViewFragment : AbstractFragment() {

    /**
     * Reads the "nativeTitleBar" argument. It is true when the key is absent and false when the
     * fragment has no arguments at all.
     */
    override val showTitle: Boolean
        get() = arguments?.getBoolean("nativeTitleBar", true) ?: false

    /**
     * Copied from the "enableRefresh" argument in onViewCreated. When false, page loads drive
     * showLoading/hideLoading; when true, the SwipeRefreshLayout spinner is used instead.
     */
    var enableRefresh: Boolean = false

    /**
     * Pending multi-Uri callback from onShowFileChooser. It is answered and set back to null in
     * onActivityResult for REQUEST_SELECT_FILE, or answered with null when a new chooser replaces
     * it.
     */
    var uploadMessage: ValueCallback<Array<Uri>>? = null

    /**
     * Request code for the image chooser on Lollipop and later; onActivityResult matches it to
     * route the result into uploadMessage.
     */
    val REQUEST_SELECT_FILE = 100
    /**
     * Request code checked only in the pre-Lollipop branch, which answers the single-Uri
     * mUploadMessage.
     */
    private val FILECHOOSER_RESULTCODE = 2
    private var mUploadMessage: ValueCallback<Uri>? = null
    /**
     * Absolute path of the temp JPEG handed to the camera, stored with a "file:" prefix.
     * onActivityResult strips the prefix to measure the file and parses the prefixed form into a
     * Uri.
     */
    private var mCameraPhotoPath: String? = null
    /**
     * Byte length of the camera file, measured after the chooser returns. A nonzero value means
     * the camera wrote a photo, so that file is returned instead of any gallery selection.
     */
    private var size: Long = 0

    /**
     * Fixed at true, so the camera-plus-gallery chooser path is taken in both onShowFileChooser
     * and onActivityResult instead of the FileChooserParams path.
     */
    private val chooseImageNew = true


    /**
     * This is not an override, so the host activity has to forward key events to it. Back steps
     * through WebView history; at the first page it finishes only a WebViewActivity host. The
     * press is reported as consumed in both cases, while every other key returns false.
     */
    fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (requireView().findViewById<WebView>(R.id.webView).canGoBack()) {
                requireView().findViewById<WebView>(R.id.webView).goBack()
            } else {
                if (requireActivity() is WebViewActivity) {
                    requireActivity().finish()
                }
            }
            return true
        }
        return false
    }

    /**
     * EventBus delivers posted ArrayList<Member> events here on the main thread.
     * Contans.getSelects turns the list into a string, which is passed to the page's
     * onSelectedPeople inside single quotes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDataSynEvent(carrier: ArrayList<Member>) {
        val s = Contans.getSelects(carrier)
        requireView().findViewById<WebView>(R.id.webView)
            .loadUrl("javascript:onSelectedPeople('$s')")
    }


    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }


    /**
     * Handles three things in order: the Lollipop+ image chooser, the legacy single-Uri chooser,
     * and then, for RESULT_OK only, the native screens started under codes 4097–4101, whose
     * results are written back to the page.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode == REQUEST_SELECT_FILE) {
                // This local copy shadows the property. If no callback is pending, the whole
                // method returns here; this is harmless because the request code is 100 and
                // matches none of the later branches.
                val uploadMessage = uploadMessage ?: return
                if (chooseImageNew) {
                    try {
                        // When no camera file was prepared, the !! throws and the catch only logs
                        // it, so size keeps the value from the previous chooser result.
                        val picturePath = mCameraPhotoPath!!.replace("file:", "")
                        val file = File(picturePath)
                        size = file.length()
                    } catch (e: Exception) {
                        Log.e("Error!", "Error while opening image file" + e.localizedMessage)
                    }
                    // When there is neither picker data nor a camera path, this branch does
                    // nothing and uploadMessage is left as it is.
                    if (data == null && mCameraPhotoPath == null) {
                    } else {
                        var cs: ClipData? = null
                        try {
                            // data is null when the camera returns without extras. The !! then
                            // throws, the catch logs it, and cs stays null.
                            cs = data!!.clipData
                        } catch (e: Exception) {
                            if (cs == null) {
                                Log.e("Error!", e.localizedMessage)
                            }
                        }
                        // Decides how many slots results gets. A single pick whose dataString is
                        // 34 characters long gives 34 slots, a ClipData with 3 items gives 3, and
                        // a case with neither gives 1. Slots that are never filled stay null.
                        val count =
                            if (cs == null && data != null && data.dataString != null) {
                                data.dataString!!.length
                            } else cs?.itemCount ?: 1
                        // The array starts with every entry null. If the result is not RESULT_OK,
                        // it stays that way, and the null check below turns that into a cancel.
                        var results: Array<Uri?> = arrayOfNulls(count)
                        if (resultCode == Activity.RESULT_OK) {
                            // A non-empty camera file takes precedence over anything the gallery
                            // returned, and results is replaced by a one-element array holding its
                            // file Uri.
                            if (size != 0L) {
                                if (mCameraPhotoPath != null) {
                                    results = arrayOf<Uri?>(Uri.parse(mCameraPhotoPath))
                                }
                            } else {
                                // A single gallery pick arrives as the intent data string. A
                                // multi-select arrives as ClipData, and each item's Uri fills the
                                // slot with the same index.
                                if (data!!.clipData == null) {
                                    results = arrayOf<Uri?>(Uri.parse(data.dataString))
                                } else {
                                    if (cs == null) {
                                        // cs was read from this same clipData, so it is non-null
                                        // here. The check just lets the loop below use it without
                                        // nullable calls.
                                        throw NullPointerException()
                                    }
                                    for (i in 0 until cs.itemCount) {
                                        val item = cs.getItemAt(i)
                                        results[i] = item.uri
                                    }
                                }
                            }
                        }
                        // Converts Array<Uri?> into the Array<Uri> that the callback expects. The
                        // first null entry answers the callback with null, meaning cancel, and
                        // returns. For example, a cancelled picker with count 1 gives [null],
                        // which leads to onReceiveValue(null).
                        if (this.uploadMessage != null && results.isNotEmpty()) {
                            val real = arrayOfNulls<Uri>(results.size)
                            for (i in results.indices) {
                                real[i] = results[i] ?: run {
                                    this.uploadMessage?.onReceiveValue(null)
                                    this.uploadMessage = null
                                    return
                                }
                            }
                            // 此处所有元素均已非空
                            @Suppress("UNCHECKED_CAST")
                            this.uploadMessage?.onReceiveValue(real as Array<Uri>)
                        }
                        // Cleared so that the next onShowFileChooser does not answer this callback
                        // a second time with null.
                        this.uploadMessage = null
                    }
                } else {
                    // parseResult turns the chooser's result code and intent into a Uri array, or
                    // into null on cancel.
                    uploadMessage.onReceiveValue(
                        android.webkit.WebChromeClient.FileChooserParams.parseResult(
                            resultCode,
                            data
                        )
                    )
                    this.uploadMessage = null
                }
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == this.mUploadMessage) {
                    return
                }
                // The legacy callback takes a single Uri. It gets one only when the result is
                // RESULT_OK and data is present; otherwise it receives null.
                val result: Uri? = if (data != null && resultCode == Activity.RESULT_OK) data.data else null
                mUploadMessage?.onReceiveValue(result)
                mUploadMessage = null
            }
        }
        // Cancelled native screens fall through here without calling the page, so its callbacks
        // run only after a successful return.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                4097 -> {//选择用户
                    // Selected members replace the contents of the shared Contans.CACHE_SELECT,
                    // and their ids are comma-joined. For example, ids "7" and "9" produce
                    // onSelectedPeople('7,9').
                    val users = data?.getSerializableExtra("users") as? ArrayList<Member>
                    Contans.CACHE_SELECT!!.clear()
                    Contans.CACHE_SELECT!!.addAll(users!!)
                    val ids = users.joinToString(",") { it.id }

                    Log.e("ids=", ids)
                    requireView().findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:onSelectedPeople('$ids')")
                }
                4098 -> {//选择组织
                    // Organization returned either by ChooseCompanyH5Activity or by a searchOrg
                    // page through onClickORG. The name goes through JSONObject.quote so that
                    // quotes in it stay inside the JS string, while the id is wrapped in single
                    // quotes.
                    val org = data!!.getParcelableExtra<CompayBean?>("org")

                    org?.let {
                        requireView().findViewById<WebView>(R.id.webView)
                            .loadUrl("javascript:onSelectedCompany('${it.id}' , ${JSONObject.quote("${it.name}")})")
                    }

                }
                /**
                 * 选择地区
                 */
                4099 -> {
                    // Region text returned by the area selector page through onAreaSeleted. A
                    // missing extra reaches the page as the string "null", because the template
                    // turns null into text before it is quoted.
                    val s = data?.getStringExtra("content")
                    requireView().findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:onSelectedRegion(${JSONObject.quote("$s")})")
                }
                /**
                 * 扫码 签到
                 */
                4100 -> {
                    // QR text from QrScanActivity, started by the bridge's onOpenScan, is handed
                    // to doScanQrcode.
                    val content = data?.getStringExtra("content")
                    doScanQrcode(content)
                }
                /**
                 * 名片互换隐私设置
                 */
                4101 -> {
                    // Result of CardExchangePrivacySetActivity, started by toSetPrivacy, is passed
                    // to the page's onSetPrivacy in single quotes.
                    val s = data?.getStringExtra("content")
                    requireView().findViewById<WebView>(R.id.webView)
                        .loadUrl("javascript:onSetPrivacy('$s')")
                }
            }
        }
    }

    /**
     * Reports a chosen company to the page. ApiManager.isNewFunction() picks onSelectedCompany(id,
     * name), or else the getCompanyName callback, which also takes logoPath.
     */
    fun nativeCallToJS1(id: String, name: String, logoPath: String) {
        if (ApiManager.isNewFunction()) {
            requireView().findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:onSelectedCompany('$id' , ${JSONObject.quote(name)})")
        } else {
            requireView().findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:getCompanyName('$id' , ${JSONObject.quote(name)} , '$logoPath')")
        }
    }

    /**
     * Treats scanned text that starts with "http" and contains "/signIn" as a sign-in URL and
     * sends it through MiscService.putUrl. A response with code 10000 and data true leads to
     * onOpenScan(1); any other response shows its message and leads to onOpenScan(0). Any other
     * text, including null, skips the request and reports onOpenScan(1).
     */
    private fun doScanQrcode(content: String?) {
        //签到
        if (content?.startsWith("http") == true && content.contains("/signIn")) {
            showLoading("正在签到")
            val url = content
            // The request runs on the IO scheduler and is observed on the main thread, so the
            // callbacks can update the loading state, toasts and the WebView.
            ApiManager.getInstance().retrofit.create(MiscService::class.java)
                .putUrl(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<BaseResponse<Boolean>> {
                    override fun onSubscribe(d: Disposable) {

                    }

                    override fun onNext(baseResponse: BaseResponse<Boolean>) {
                        hideLoading()
                        if (baseResponse.code == 10000 && baseResponse.data) {
                            showToast("签到成功")
                            requireView().findViewById<WebView>(R.id.webView)
                                .loadUrl("javascript:onOpenScan(1)")
                        } else {
                            showToast(baseResponse.message)
                            requireView().findViewById<WebView>(R.id.webView)
                                .loadUrl("javascript:onOpenScan(0)")
                        }
                    }

                    // A network or parse failure hides the loading indicator and reports
                    // onOpenScan(0) to the page.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        requireView().findViewById<WebView>(R.id.webView)
                            .loadUrl("javascript:onOpenScan(0)")
                        e.printStackTrace()
                    }

                    override fun onComplete() {

                    }
                })

        } else {
            requireView().findViewById<WebView>(R.id.webView)
                .loadUrl("javascript:onOpenScan(1)")
        }
    }

    /**
     * Undoes the EventBus registration made in onViewCreated.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        showTitle: Boolean
    ): View? {
        // The inflated layout must contain both webView and refreshLayout, because every other
        // method looks them up by these ids.
        return inflater.inflate(R.layout.fragment_webview2, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // onViewCreated can run again for a new view while the earlier registration still holds
        // until onDestroy, so registering twice is avoided here.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this)
        // Arguments are read on each view creation, so a fragment built by Builder keeps its
        // options across view recreation.
        enableRefresh = arguments?.getBoolean("enableRefresh", false) ?: false

        arguments?.getString("title")?.let {
            title = it
        }

        // Mixed-content compatibility is set here for SDK above 21 and again inside the settings
        // block for 21 and above.
        if (Build.VERSION.SDK_INT > 21) {
            requireView().findViewById<WebView>(R.id.webView).settings.mixedContentMode =
                WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled =
            enableRefresh
        requireView().findViewById<WebView>(R.id.webView).settings.blockNetworkImage = false

        requireView().findViewById<WebView>(R.id.webView).apply {
            settings.apply {
                // The cache mode is chosen once, when the view is created. Online, pages bypass
                // the cache; offline, cached copies are used even when stale.
                cacheMode = if (NetUtil.isNetworkAvailable(requireContext())) {
                    WebSettings.LOAD_NO_CACHE
                } else {
                    WebSettings.LOAD_CACHE_ELSE_NETWORK
                }
                javaScriptEnabled = true
                defaultTextEncodingName = "UTF-8"
                domStorageEnabled = true
                setSupportZoom(true)
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                }
                displayZoomControls = false
                layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
                useWideViewPort = true
                loadWithOverviewMode = true
                textSize = WebSettings.TextSize.NORMAL
            }
            // The chrome client handles file choosing, the web client routes navigation and the
            // loading state, and the bridge is exposed to page script as window.android.
            webChromeClient = WebChromeClient(this@WebViewFragment)
            webViewClient = this@WebViewFragment.webViewClient(this@WebViewFragment)
            addJavascriptInterface(JS(this@WebViewFragment, this), "android")
        }
        // The token is appended only on the own H5 host and only if "token" does not already
        // appear, ignoring case. For example, ".../page" becomes ".../page?token=T", and
        // ".../page?a=1" becomes ".../page?a=1&token=T".
        var url = arguments?.getString("url") ?: ""
        if (!url.contains("token", true) && isOwnHost(url)) {
            url += if (url.contains("?", true)) {
                "&token=${SPUtil.getToken()}"
            } else {
                "?token=${SPUtil.getToken()}"
            }
        }
        // With refresh enabled, the spinner shows immediately and onPageFinished clears it, while
        // pull-to-refresh reloads the current page. Without refresh, the layout is disabled so
        // that it cannot be pulled.
        if (enableRefresh) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = true
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
                .setOnRefreshListener {
                    requireView().findViewById<WebView>(R.id.webView).reload()
                }
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled = false
        }

        requireView().findViewById<WebView>(R.id.webView).loadUrl(url)

    }


    /**
     * Reloads whatever page is current, which may differ from the initial URL.
     */
    fun reload() {
        requireView().findViewById<WebView>(R.id.webView).reload()
    }

    /**
     * Compares only the hosts; scheme, port and path are ignored. The bridge's openWindow also
     * uses it to decide between the in-app WebView and an external viewer.
     */
    private fun isOwnHost(url: String): Boolean =
        Uri.parse(url).host == Uri.parse("${ApiManager.getInstance().h5WebUrl}").host

    /**
     * createTempFile adds random characters between the "JPEG_<yyyyMMdd_HHmmss>_" prefix and
     * ".jpg", so two calls in the same second still get distinct files in the public Pictures
     * directory. An IOException propagates to onShowFileChooser, which then drops the camera
     * option.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )
    }

    /**
     * Resets static state shared with other screens. SHOWBOTTOM was set by onClickPeopleList, and
     * the selection cache is emptied so that the next page starts with no members selected.
     */
    override fun onDestroyView() {
        Contans.SHOWBOTTOM = false
        Contans.CACHE_SELECT!!.clear()
        super.onDestroyView()
    }

    /**
     * Bridges the WebView's file input to the app's own chooser. It shares uploadMessage and
     * mCameraPhotoPath with onActivityResult, which completes the request.
     */
    inner class WebChromeClient(val fragment: WebViewFragment) : android.webkit.WebChromeClient() {

        override fun onShowFileChooser(
            mWebView: WebView,
            filePathCallback: ValueCallback<Array<Uri>>,
            fileChooserParams: android.webkit.WebChromeClient.FileChooserParams
        ): Boolean {
            // Any earlier pending callback is answered with null before the new one is stored, so
            // only one request is outstanding at a time.
            if (chooseImageNew) {
                // Double check that we don't have any existing callbacks
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                }
                uploadMessage = filePathCallback
                Log.e("webview", "FileCooserParams => $filePathCallback")
                // The camera option is offered only if some activity can handle
                // ACTION_IMAGE_CAPTURE and the target file could be created.
                var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                if (takePictureIntent?.resolveActivity(fragment.requireActivity().packageManager) != null) {
                    // Create the File where the photo should go
                    var photoFile: File? = null
                    try {
                        photoFile = createImageFile()
                        takePictureIntent?.putExtra("PhotoPath", mCameraPhotoPath)
                    } catch (ex: IOException) {
                        // Error occurred while creating the File
                        Log.e("webview", "Unable to create Image File")
                    }

                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The path is saved before the chooser starts, so that onActivityResult
                        // can measure the file once the camera returns.
                        mCameraPhotoPath = "file:" + photoFile.absolutePath
                        takePictureIntent?.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile)
                        )
                    } else {
                        // Without a target file, the camera intent is dropped and the chooser
                        // shows only gallery sources.
                        takePictureIntent = null
                    }
                }
                // The gallery source is limited to openable images and allows several to be
                // selected, which arrive as ClipData.
                val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
                contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                contentSelectionIntent.type = "image/*"
                // The initial-intents extra holds either the camera intent or an empty array.
                val intentArray: Array<out Parcelable?> = takePictureIntent?.let { arrayOf(it) } ?: arrayOfNulls<Intent>(0)
                val chooserIntent = Intent(Intent.ACTION_CHOOSER)
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "选择图片")
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)
                // Started from the fragment, so the result arrives in this fragment's
                // onActivityResult under REQUEST_SELECT_FILE. Returning true tells the WebView
                // that the callback will be answered.
                startActivityForResult(
                    Intent.createChooser(chooserIntent, "选择图片"),
                    REQUEST_SELECT_FILE
                )
                return true
            } else {
                // Lets the WebView build the chooser intent from its own parameters. If no
                // activity can handle it, the callback is dropped, a toast is shown, and false is
                // returned so that the WebView treats the request as unhandled.
                if (uploadMessage != null) {
                    uploadMessage?.onReceiveValue(null)
                    uploadMessage = null
                }
                uploadMessage = filePathCallback
                val intent = fileChooserParams.createIntent()
                try {
                    startActivityForResult(intent, REQUEST_SELECT_FILE)
                } catch (e: ActivityNotFoundException) {
                    uploadMessage = null
                    this@WebViewFragment.toast("Cannot Open File Chooser")
                    return false
                }
                return true
            }
        }
    }


    /**
     * Routes every navigation itself: both overrides return true, so the WebView never proceeds
     * with a load on its own, and in-app pages are loaded explicitly.
     */
    inner class webViewClient(val fragment: WebViewFragment) : WebViewClient() {

        /**
         * mailto opens a compose screen and tel opens the dialer. http or https on the own host is
         * loaded in this WebView. Anything else, such as other hosts or custom schemes, goes to
         * ACTION_VIEW, and an ActivityNotFoundException is only logged.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            if (url != null && url.startsWith("mailto:")) {
                val emailIntent = Intent(
                    Intent.ACTION_SENDTO
                    , Uri.parse(url))
                startActivity(emailIntent)
            } else if (url != null && url.startsWith("tel:")) {
                val callIntent = Intent(
                    Intent.ACTION_DIAL
                    , Uri.parse(url))
                startActivity(callIntent)
            } else if (url != null && (url.startsWith("http:") || url.startsWith("https:")) && isOwnHost(url)) {
                view?.loadUrl(url)
            } else {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW
                        , Uri.parse(url))
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e("webViewClient", e.message)
                }

            }
            return true
        }

        /**
         * Same routing for the request-based callback. A null request makes url.toString() "null",
         * which falls through to the ACTION_VIEW branch.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url
            if (url.toString().startsWith("mailto:")) {
                val emailIntent = Intent(
                    Intent.ACTION_SENDTO
                    , url)
                startActivity(emailIntent)
            } else if (url.toString().startsWith("tel:")) {
                val callIntent = Intent(
                    Intent.ACTION_DIAL
                    , url)
                startActivity(callIntent)
            } else if (url.toString().startsWith("http:") && isOwnHost(url.toString())) {
                view?.loadUrl(url.toString())
            } else if (url.toString().startsWith("https:") && isOwnHost(url.toString())) {
                view?.loadUrl(url.toString())
            } else {
                try {
                    val intent = Intent(
                        Intent.ACTION_VIEW
                        , url)
                    startActivity(intent)
                } catch (e: ActivityNotFoundException) {
                    Log.e("webViewClient", e.message)
                }

            }
            return true
        }

        /**
         * Ends the loading state begun in onPageStarted, or stops the refresh spinner. When a
         * title argument was given, the fragment's title is replaced with the document title.
         * requireView throws once the view is gone, and the catch absorbs that.
         */
        override fun onPageFinished(view: WebView?, url: String?) {
            try {
                if (!enableRefresh) {
                    if (this@WebViewFragment.arguments?.getBoolean("showLoading", true) == true) {
                        fragment.hideLoading()
                    }
                } else {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing =
                        false
                }

                if (fragment.arguments?.getString("title") != null) {
                    this.fragment.title = requireView().findViewById<WebView>(R.id.webView).title
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Shows loading only when refresh is off and the "showLoading" argument is true or absent;
         * onPageFinished hides it under the same conditions.
         */
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            if (!enableRefresh) {
                if (this@WebViewFragment.arguments?.getBoolean("showLoading", true) == true) {
                    fragment.showLoading()
                }
            }
        }
    }

    class JS(val fragment: WebViewFragment, val webView: WebView) {

        @JavascriptInterface
        fun onOpenScan(params: String?) {
            // The fragment receives the scan under 4100 and passes it to doScanQrcode.
            val intent = Intent(fragment.requireActivity(), QrScanActivity::class.java)
            intent.putExtras(fragment.bundleOf())
            fragment.startActivityForResult(intent, 4100)
        }


        /**
         * logoPath is read with getString, so if it is missing a JSONException is thrown, caught
         * here, and nothing opens. The other fields default to "". The join URL also carries the
         * stored token, username and mobile.
         */
        @JavascriptInterface
        fun onClickCompany(data: String) {
            Log.i("WebViewFragment", "onClickCompany==$data")
            try {
                val jsonObject = JSONObject(data)
                val organizationName = jsonObject.optString("organizationName")
                val id = jsonObject.optString("id")
                val logoPath = jsonObject.getString("logoPath")
                val url = ApiManager.getJoinOrgUrl(
                    SPUtil.getToken(),
                    id,
                    organizationName,
                    logoPath,
                    SPUtil.getUsername(),
                    SPUtil.getMobile()
                )

                WebViewActivity.open(
                    fragment, Uri.parse(url), "加入组织申请页面", true
                )


            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        @JavascriptInterface
        fun onShareQrcode(params: String?) {
            // For example, params "wap/qr.html" gives "<h5WebUrl>/wap/qr.html?token=T", and null
            // gives "<h5WebUrl>/?token=T".
            val url = "${ApiManager.getInstance().h5WebUrl}/${params ?: ""}?token=${SPUtil.getToken()}"
            MyQrCodeH5Activity.goActivity(
                fragment.requireActivity(), "二维码", url, ""
            )
        }

        @JavascriptInterface
        fun onEnterGroupChat(params: String?) {
            // A null argument is ignored. Otherwise the string is passed unchanged to
            // GroupChatImActivity with 0.
            params ?: return
            GroupChatImActivity.launchToGroupChatIm(fragment.activity!!, params, 0)
        }

        @JavascriptInterface
        fun onShareMeeting(json: String?) {
            // Accepts JSON that the page sent as an escaped string. For example,
            // "{\"title\":\"A\"}" wrapped in quotes becomes {"title":"A"} after the backslashes
            // are unescaped and the outer quotes trimmed. url is required because of the !! on
            // params.url.
            var json = json
            json = json?.replace("\\\"", "\"")
            // 去掉首尾的引号
            json = json?.trimStart('"')?.trimEnd('"')
            val params = Gson().fromJson(json, WebViewShareParams::class.java)
            val model = ShareCardModel()
            model.title = params.title
            model.sub_title = params.content
            model.copylink = params.url
            model.link = ShareUtils.linkCheck(params.url!!)
            model.imgUrl = params.logo
            showShareDialog(model)
        }


        @JavascriptInterface
        fun pushNativeWindow(type: String?) {
            // Each recognised type opens a different native or H5 screen, and unknown types do
            // nothing. findMore acts only when the host is MainActivity and runs on its UI thread.
            if ("publishWall" == type) {
                val intent = Intent(
                    fragment.requireActivity(),
                    MomentsShareActivity::class.java
                )
                fragment.startActivity(intent)
            } else if ("findRelationship" == type) {
                val intent = Intent(
                    fragment.requireActivity(),
                    FindFriendActivity::class.java
                )
                intent.putExtras(fragment.bundleOf())
                fragment.startActivity(intent)
            } else if ("findOrg" == type) {
                val intent = Intent(
                    fragment.requireActivity(),
                    OrgListActivity::class.java
                )
                intent.putExtras(fragment.bundleOf())
                fragment.startActivity(intent)
            } else if ("findCircle" == type) {
                WebViewActivity.open(
                    fragment,
                    Uri.parse("${ApiManager.getInstance().h5WebUrl}wap/organization.html" + "#/?token=" + SPUtil.getToken()),
                    nativeTitleBar = false
                )
            } else if ("findMore" == type) {
                val activity = fragment.requireActivity()
                if (activity is MainActivity) {
                    activity.runOnUiThread {
                        activity.go2AppMarketPage()
                    }
                }
            }
        }

        @JavascriptInterface
        fun toSetPrivacy(info: String) {
            // The exchange info is forwarded unchanged, with faceToface set to true. The screen's
            // result returns under 4101 as "content" and is passed to the page's onSetPrivacy.
            val bundle = Bundle()
            try {
                //前往名片互换隐私设置
                bundle.putBoolean("faceToface", true)
                bundle.putString("exchangeInfo", info)
                val intent = Intent(
                    fragment.requireContext()
                    , CardExchangePrivacySetActivity::class.java
                )
                intent.putExtras(bundle)
                fragment.startActivityForResult(intent, 4101, bundle)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }


        @JavascriptInterface
        fun pushInviteMemberNativeWindow(params: String?) {
            try {
                // Missing org fields default to "". AddFriendsActivity opens in invite mode and is
                // not started for a result.
                val jsonObject = JSONObject(params)
                val orgName = jsonObject.optString("orgName")
                val orgId = jsonObject.optString("orgId")
                val orgLogo = jsonObject.optString("orgLogo")
                ContextCompat.startActivity(
                    fragment.requireContext(),
                    Intent(fragment.requireContext(), AddFriendsActivity::class.java)
                        .putExtra("title", "邀请成员加入")
                        .putExtra("logoPath", orgLogo)
                        .putExtra("orgId", orgId)
                        .putExtra("orgName", orgName)
                        .putExtra("invite", true),
                    null
                )
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        //打开地区选择页面
        @JavascriptInterface
        fun onRegionSelected(params: String?) {
            // Opens the area selector H5 page in a new WebViewActivity for result 4099. That page
            // answers through onAreaSeleted in its own fragment.
            WebViewActivity.openForResult(
                fragment,
                Uri.parse("${ApiManager.getInstance().h5WebUrl}wap/common.html#/areaselector"),
                requestCode = 4099
            )
        }

        //返回所选地区
        @JavascriptInterface
        fun onAreaSeleted(params: String?) {
            // Only a WebViewActivity host returns the region as "content" and closes; in any other
            // host the call does nothing.
            if (fragment.requireActivity() is WebViewActivity) {
                (fragment.requireActivity() as WebViewActivity).apply {
                    setResult(Activity.RESULT_OK, Intent().putExtra("content", params))
                    finish()
                }
            }
        }

        @JavascriptInterface
        fun onClickORG(params: String?) {
            // The JSON is parsed into a CompayBean and returned as "org". The opener's
            // onActivityResult reads it under 4098 and calls onSelectedCompany.
            if (fragment.requireActivity() is WebViewActivity) {
                (fragment.requireActivity() as WebViewActivity).apply {
                    setResult(
                        Activity.RESULT_OK, Intent().putExtra(
                            "org", Gson().fromJson(
                                params, CompayBean::class.java
                            )
                        )
                    )
                    Log.e("onClickORG", params)
                    finish()
                }

            }

        }

        @JavascriptInterface
        fun onFinishCallBack(params: String?) {
            // Known completion codes show a toast. Then, only in a WebViewActivity host, RESULT_OK
            // is set and the page closes.
            when (params) {
                //申请组织成功
                "ApplyForMemberShip" ->
                    fragment.toast("申请组织成功，等待审核")
                "onCreateOrg" ->
                    fragment.toast("提交成功！")
            }
            if (fragment.requireActivity() is WebViewActivity) {
                (fragment.requireActivity() as WebViewActivity).apply {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }

        //在WebViewActivity中关闭页面，否则回退网页或重新加载初始地址
        @JavascriptInterface
        fun back(params: String?) {
            // Outside a WebViewActivity host, this steps back in history or, at the first page,
            // reloads the raw "url" argument, without the token that onViewCreated may have
            // appended.
            if (fragment.requireActivity() is WebViewActivity) {
                (fragment.requireActivity() as WebViewActivity).finish()
            } else {
                fragment.requireActivity().runOnUiThread {
                    if (webView.canGoBack()) {
                        webView.goBack()
                    } else {
                        val url = fragment.arguments?.getString("url") ?: ""
                        webView.loadUrl(url)
                    }
                }
            }
        }

        @JavascriptInterface
        fun onClickPeopleList(params: String?) {
            // SHOWBOTTOM is static and shared; onDestroyView resets it to false.
            Contans.SHOWBOTTOM = true
            fragment.startActivity(
                Intent(fragment.activity, SelectMemberActivity2::class.java)
                    .putExtra("select_memebers_ids", params)
            )
        }

        @JavascriptInterface
        fun chooseCompany() {
            // The chosen company comes back under 4098 and is passed to onSelectedCompany.
            val intent = Intent(fragment.requireActivity(), ChooseCompanyH5Activity::class.java)
            intent.putExtras(fragment.bundleOf())
            fragment.startActivityForResult(intent, 4098)
        }

        @JavascriptInterface
        fun searchCompany(url: String?) {
            Bundle().putString("url", url)
            val intent = Intent(fragment.requireActivity(), ChooseCompanyH5Activity::class.java)
            // Like chooseCompany, but it passes the page-supplied URL to ChooseCompanyH5Activity
            // as its "url" argument.
            intent.putExtras(fragment.bundleOf("url" to url))
            fragment.startActivityForResult(intent, 4098)

        }

        @JavascriptInterface
        fun openWindow(info: String) {
            // Paths that do not start with http get the H5 base URL and a slash in front. Foreign
            // hosts go to an external viewer. URLs containing "searchOrg" open for result 4098,
            // and any others open with a native title bar unless "hideNav" appears, ignoring case.
            // For example, "wap/x.html?hideNav=1" opens without the bar.
            var info = info
            if (!info.startsWith("http")) {
                info = "${ApiManager.getInstance().h5WebUrl}/$info"
            }
            if (!fragment.isOwnHost(info)) {
                try {
                    fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(info)))
                } catch (e: ActivityNotFoundException) {
                    Log.e("openWindow", e.message)
                }
                return
            }
            if (info.contains("searchOrg")) {
                WebViewActivity.openForResult(
                    fragment, Uri.parse(info),
                    requestCode = 4098
                )
            } else {
                WebViewActivity.open(
                    fragment, Uri.parse(info), "", !info.contains("hideNav", true)
                )
            }

        }

        @JavascriptInterface
        fun appToast(message: String?) {
            // A null message is ignored.
            message?.let {
                fragment.toast(it)
            }
        }

        @JavascriptInterface
        fun call(phone: String?) {
            // Opens the dialer with the number filled in but not called; a null phone becomes
            // "tel:null".
            val intent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:$phone")
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            fragment.startActivity(intent)
        }

        /**
         * Posted to the UI thread because bridge methods run on a background thread.
         */
        private fun showShareDialog(shareCardModel: ShareCardModel) {
            fragment.requireActivity().runOnUiThread {
                WechatShareUtils.shareWeb(
                    fragment.requireContext(),
                    shareCardModel,
                    webView, shareCardModel
                )
            }
        }
    }

    /**
     * Collects options and writes them into the argument bundle that WebViewFragment reads in
     * showTitle, onViewCreated and its clients.
     */
    class Builder {

        var url: Uri

        var title: String? = null

        /**
         * The defaults match the ones the fragment uses when a key is missing.
         */
        var nativeTitleBar: Boolean? = true
        var showLoading: Boolean? = true

        //是否支持下拉刷新
        var enableRefresh: Boolean? = true

        /**
         *必填参数，WebView页面
         */
        constructor(url: Uri) {
            // url is the only required option; every other option has a default.
            this.url = url
        }

        /**
         * webview标题
         *
         * @param title
         * @return
         */
        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        /**
         * 是否显示loading界面
         *
         * @param showLoading
         * @return
         */
        fun setShowLoading(showLoading: Boolean): Builder {
            this.showLoading = showLoading
            return this
        }

        /**
         * 设置native的导航栏
         *
         * @param nativeTitleBar
         * @return
         */
        fun setNativeTitleBar(
            nativeTitleBar: Boolean
        ): Builder {
            this.nativeTitleBar = nativeTitleBar
            return this
        }

        fun setEnableRefresh(enableRefresh: Boolean): Builder {
            this.enableRefresh = enableRefresh
            return this
        }

        /**
         * Null options fall back to defaults: true for nativeTitleBar and showLoading, and false
         * for enableRefresh. The field itself starts as true, so an untouched builder writes true
         * for enableRefresh.
         */
        fun build(): WebViewFragment {
            val webViewFragment = WebViewFragment()
            val args = Bundle()
            args.putString("url", url.toString())
            args.putBoolean("nativeTitleBar", this.nativeTitleBar ?: true)
            args.putBoolean("showLoading", this.showLoading ?: true)
            args.putBoolean("enableRefresh", this.enableRefresh ?: false)
            if (webViewFragment.title != null) {
                args.putString("title", this.title)
            }
            webViewFragment.arguments = args
            return webViewFragment
        }


        companion object {
            /**
             * Rebuilds a builder from existing arguments, reading the same keys that build writes.
             * A missing title becomes "", a missing url parses as an empty Uri, and a missing
             * enableRefresh becomes false.
             */
            fun fromBundle(_arguments: Bundle): Builder {
                val url = Uri.parse(_arguments.getString("url", ""))
                val builder = Builder(url)
                builder.title = _arguments.getString("title", "")
                builder.nativeTitleBar = _arguments.getBoolean("nativeTitleBar", true)
                builder.showLoading = _arguments.getBoolean("showLoading", true)
                builder.enableRefresh = _arguments.getBoolean("enableRefresh", false)
                return builder
            }
        }

    }
}
