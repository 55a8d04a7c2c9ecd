/*
 * Screen for adding a friend or inviting people into an organisation, switched by the "invite"
 * extra. The orgId, orgName and logoPath extras are read on every click to build join links, card
 * payloads and the organisation QR page. Most buttons share onClick as their listener. The QR
 * button has its own listener: in invite mode it shows the organisation's QR code, otherwise it
 * scans. Scanning goes through openScanWithPermissionCheck, which calls openScan,
 * showRationaleForCamera, onCameraDenied or onCameraNeverAskAgain depending on camera permission.
 * onRequestPermissionsResult forwards the grant results back into that flow.
 */
package com.lorbeno.uluc.enterprise.ui.friends.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.lorbeno.uluc.enterprise.QrScanActivity
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.contacts.SearchFriendActivity
import com.lorbeno.uluc.enterprise.contacts.ui.selectmember.SelectMemberActivity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.more.MyQrCodeH5Activity
import com.lorbeno.uluc.enterprise.ui.common.view.AbstractTitleActivity
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils
import kotlinx.android.synthetic.main.activity_add_friends.*
import org.json.JSONException
import org.json.JSONObject
import permissions.dispatcher.PermissionRequest
import java.util.ArrayList

class AddFriendsActivity : AbstractTitleActivity(), View.OnClickListener {


    override fun initView(savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    override fun onClick(v: View?) {
        // Matches the clicked view by equality against the synthetic layout views; a view with no
        // branch does nothing.
        when (v) {
            btn_scan_input_mobile -> {
                startActivity(Intent(this, SearchFriendActivity::class.java))
            }
            btn_scan_zhimai -> {
                // Holds a single JSON string that describes a link card: title, image, join link,
                // text and the isCard flag.
                val string = ArrayList<String>()
                val jsonObject = JSONObject()

                try {
                    jsonObject.put("title", intent.getStringExtra("orgName"))
                    jsonObject.put("imgUrl", intent.getStringExtra("logoPath"))

                    val orgJoin = orgJoinUrl()

                    jsonObject.put("linkUrl", orgJoin)
                    jsonObject.put("content", "邀请您加入" + intent.getStringExtra("orgName"))
                    jsonObject.put("isCard", true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


                string.add(jsonObject.toString())
                // With the "invitation" extra, the card goes to a member picker; otherwise
                // SelectMemberActivity shares it directly.
                if (intent.getBooleanExtra("invitation", false)) {
                    startActivity(Intent(this@AddFriendsActivity, SelectMemberActivity3::class.java).apply {
                        putExtra("shareInfos", string)
                    })
                } else
                    SelectMemberActivity.shareLinkMsgs(this, string)
            }
            // WeChat and SMS carry the zhimai card's invitation; DingTalk and QQ have no SDK here
            btn_scan_wechat -> {
                val orgName = intent.getStringExtra("orgName")
                WechatShareUtils.shareToWechat(this, orgJoinUrl(), orgName, "邀请您加入" + orgName, null)
            }
            btn_scan_note -> {
                // ACTION_SENDTO with a bare "smsto:" opens the SMS app with no recipient, and
                // sms_body fills in the invite text followed by a space and the join url.
                startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                        .putExtra("sms_body", "邀请您加入" + intent.getStringExtra("orgName") + " " + orgJoinUrl()))
            }
        }
    }

    /** The join-organisation page that every invitation from this screen links to. */
    private fun orgJoinUrl(): String = ApiManager.getJoinOrgUrl(null, intent.getStringExtra("orgId"),
            intent.getStringExtra("orgName"), intent.getStringExtra("logoPath"), null, null)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are handled. The safe cast gives null when the "users" extra is
        // missing or is not an ArrayList.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_SELECT_ZHIMAI -> {
                    var members = data?.getSerializableExtra("users") as? ArrayList<*>
                }
            }
        }
    }

    companion object {

        /**
         * 0x1001 is 4097.
         */
        const val REQUEST_SELECT_ZHIMAI = 0x1001
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friends)
        val title= intent.getStringExtra("title")
        val invite = intent.getBooleanExtra("invite", false)

        // A null or empty title falls back to the default heading.
        setTitle(if (TextUtils.isEmpty(title)) "添加好友" else title)

        // In invite mode, the QR button is relabelled, the card-share button is shown and the
        // mobile-search entry is hidden; otherwise the two buttons are swapped.
        if (invite) {
            (btn_scan_qrcode as TextView).text = "面对面扫描二维码邀请"
            (btn_scan_zhimai as TextView).visibility = View.VISIBLE
            (btn_scan_input_mobile as TextView).visibility = View.GONE
        } else {
            (btn_scan_zhimai as TextView).visibility = View.GONE
            (btn_scan_input_mobile as TextView).visibility = View.VISIBLE
        }
        btn_scan_qrcode.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // In invite mode, the button opens the organisation QR page, and the return keeps
                // the camera scan from also starting.
                if (invite) {
                    val qrCodeOrgUrl = ApiManager.getQrCodeOrgUrl(intent.getStringExtra("orgId"), intent.getStringExtra("orgName"), intent.getStringExtra("logoPath"))
                    MyQrCodeH5Activity.goActivity(this@AddFriendsActivity, "二维码", qrCodeOrgUrl, null)
                    return
                }
                // Scanning goes through the permission check, not openScan, so the camera is
                // opened only after permission is granted.
                openScanWithPermissionCheck()
            }
        })
        btn_scan_input_mobile.setOnClickListener(this)
        btn_scan_zhimai.setOnClickListener(this)
        val listener: View.OnClickListener = this
        btn_scan_wechat.setOnClickListener(listener)
        btn_scan_dingtalk.setOnClickListener(listener)
        btn_scan_qq.setOnClickListener(listener)
        btn_scan_note.setOnClickListener(listener)
    }

    /**
     * In this code, openScan is called only by the permission dispatcher, after camera permission
     * is held or newly granted.
     */
    fun openScan() {
        startActivity(Intent(this, QrScanActivity::class.java))
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This call has two arguments, so it resolves to the dispatcher's extension function and
        // not to this three-argument override.
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * The dialog gets the request object: proceed asks the system for the camera again, and cancel
     * ends in onCameraDenied.
     */
    fun showRationaleForCamera(request: PermissionRequest) {
        showRationaleDialog(R.string.permission_camera_rationale, request)
    }

    fun onCameraDenied() {
        Toast.makeText(this, R.string.permission_camera_denied, Toast.LENGTH_SHORT).show()
    }

    fun onCameraNeverAskAgain() {
        Toast.makeText(this, R.string.permission_camera_never_ask_again, Toast.LENGTH_SHORT).show()
    }

}
