/*
 * Hosts a web page in a fragment, and gives other screens static helpers to open it. The open and
 * openForResult helpers put the url, title and nativeTitleBar extras into the Intent. onCreate
 * reads those extras back. It either hands the url off to the native person-detail screen, or
 * passes all the extras to WebViewFragment and puts the fragment into content_container. Once the
 * fragment exists, key presses go to it before the activity's default handling.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.Fragment
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.contacts.UserDetailH5Activity
import com.lorbeno.uluc.enterprise.contacts.ui.detail.DetailPersonActivity

class WebViewActivity : BaseActivity() {
    override fun initView(savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    lateinit var webViewFragment: WebViewFragment
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BaseActivity.setStatusTextColor(true, this)
        setContentView(R.layout.activity_webview)
        val url = intent.getStringExtra("url")
        // A card-page url never gets a web view: it is passed to DetailPersonActivity and this
        // activity closes. The return skips building and adding a fragment to an activity that is
        // finishing.
        if (UserDetailH5Activity.isCardPage(url)) {
            DetailPersonActivity.gotoDetailPersonActivity(this, url, intent.getStringExtra("title"))
            finish()
            return
        }
        // The whole extras bundle goes to the fragment builder, including the url, title and
        // nativeTitleBar written by the helpers below. A missing bundle becomes an empty one
        // instead of null.
        webViewFragment = WebViewFragment.Builder.fromBundle(intent.extras?: Bundle())
                .build()


        // commitAllowingStateLoss does not throw if the state has already been saved, but the
        // transaction may then be lost on restore.
        supportFragmentManager.beginTransaction().replace(R.id.content_container, webViewFragment).commitAllowingStateLoss()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The fragment gets the key first; the activity's default handling runs only when the
        // fragment returns false.
        return webViewFragment.onKeyDown(keyCode,event)
                || super.onKeyDown(keyCode, event)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        /**
         * Request codes for callers of openForResult to match in their own onActivityResult; no
         * code in this class reads them.
         */
        const val REQUEST_CODE_SELECT_PEOPLE = 4097
        const val REQUEST_CODE_SELECT_COMPANY2 = 4098
        const val REQUEST_CODE_SELECT_AREA = 4099
        const val REQUEST_CODE_SELECT_COMPANY = 4098
        const val REQUEST_CODE_SELECT_SCAN = 4100
        const val SET_PRIVACY_CODE2 = 4101

        @JvmStatic
        fun open(context: Context, url: Uri, title: String? = null, nativeTitleBar: Boolean? = true) {
            val intent: Intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url.toString())
            intent.putExtra("nativeTitleBar", nativeTitleBar ?: true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            if (title != null) intent.putExtra("title", title)
            context.startActivity(intent)
        }

        @JvmStatic
        fun open(fragment: Fragment, url: Uri, title: String? = null, nativeTitleBar: Boolean? = true) {
            // Starting through the fragment sends any later result to the fragment's own
            // onActivityResult.
            val intent: Intent = Intent(fragment.requireActivity(), WebViewActivity::class.java)
            intent.putExtra("url", url.toString())
            intent.putExtra("nativeTitleBar", nativeTitleBar ?: true)
            if (title != null) intent.putExtra("title", title)
            fragment.startActivity(intent)
        }

        @JvmStatic
        fun openForResult(activity: Activity, url: Uri, title: String? = null, nativeTitleBar: Boolean? = true, requestCode: Int) {
            val intent: Intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url.toString())
            intent.putExtra("nativeTitleBar", nativeTitleBar ?: true)
            if (title != null) intent.putExtra("title", title)
            activity.startActivityForResult(intent, requestCode)
        }

        @JvmStatic
        fun openForResult(fragment: Fragment, url: Uri, title: String? = null, nativeTitleBar: Boolean? = true, requestCode: Int) {
            val intent: Intent = Intent(fragment.requireActivity(), WebViewActivity::class.java)
            intent.putExtra("url", url.toString())
            intent.putExtra("nativeTitleBar", nativeTitleBar ?: true)
            if (title != null) intent.putExtra("title", title)
            fragment.startActivityForResult(intent, requestCode)
        }

    }

}
