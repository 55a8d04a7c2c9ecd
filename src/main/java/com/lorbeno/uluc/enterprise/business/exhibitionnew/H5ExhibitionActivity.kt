/*
 * Shows the HTML fragment passed in the "orgContent" extra inside a `WebView`, under a title bar
 * whose right action is hidden. The fragment is wrapped in a full page with a fixed viewport and
 * image scaling before loading. If there is no content, the `WebView` is hidden instead.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity

class H5ExhibitionActivity: BaseActivity(),View.OnClickListener {
    override fun getRootLayoutId(): Int {
        return R.layout.activity_h5_exhibition
    }
    lateinit var titleTextView:TextView
    lateinit var rightTextView:TextView
    private lateinit var webView: WebView
    private var content = ""
    override fun initView(savedInstanceState: Bundle?) {
        content = intent.getStringExtra("orgContent")
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind<View>(R.id.titleCenter) as TextView
        titleTextView.text = "展会详情"
        rightTextView = bind<View>(R.id.titleRight) as TextView
        rightTextView.visibility = View.GONE
        webView = bind(com.holdingfuture.flutterapp.R.id.webView) as WebView
        // The literal string "null" is treated like empty content, so the view is hidden rather
        // than showing that word.
        if (!TextUtils.isEmpty(content) && content!="null") {
            // With a null base URL, the markup is loaded as UTF-8 HTML that has no origin to
            // resolve relative links against.
            webView.loadDataWithBaseURL(
                null,
                getHtmlData(content),
                "text/html",
                "utf-8",
                null
            )
        }else{
            webView.visibility = View.GONE
        }
    }
    /**
     * The viewport pins the width to the device width and disables zoom. `img max-width:100%`
     * shrinks wide images to fit while keeping their aspect ratio: a 1200px-wide image on a
     * 360px-wide screen renders 360px wide.
     */
    private fun getHtmlData(bodyHTML: String): String {
        val head = ("<html><head><meta name=\"viewport\" "
                + "content=\"width=device-width, initial-scale=1.0, "
                + "user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>"
                + bodyHTML + "</body></html>")
        return head
    }
    override fun onClick(view: View) {
        when(view.id){
            R.id.left_back->finish()
        }
    }
}
