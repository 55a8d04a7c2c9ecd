/*
 * Runs a service screen that restyles the shared title bar, links to a one-to-one chat and holds
 * an auto-renew toggle. A single onClick serves the back icon, the chat link, the toggle and both
 * buttons of the confirmation dialog, since createDialog registers this activity as their
 * listener. Each toggle click opens a new dialog. The dialog's buttons then read the toggle's
 * current state and dismiss renewDialog, so a toggle click must come before them.
 */
package com.lorbeno.uluc.enterprise.more.vip

import android.app.AlertDialog
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ToggleButton
import com.lorbeno.contact.util.ToastUtil
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity
import com.lorbeno.uluc.enterprise.utils.ScreenUtils

class VipServiceActivity : BaseActivity(), View.OnClickListener {
    override fun getRootLayoutId(): Int {
        return R.layout.activity_vip_service
    }

    lateinit var titltLayout: RelativeLayout
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView
    /**
     * Assigned only on a toggle click; the dialog buttons dismiss whichever dialog was created
     * last.
     */
    lateinit var renewDialog: AlertDialog
    lateinit var autoRenew: ToggleButton

    override fun initView(savedInstanceState: Bundle?) {
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter) as TextView
        titleTextView.text = "我的服务"

        rightTextView = bind(R.id.titleRight) as TextView
        rightTextView.text = "联系客服"
        rightTextView.setOnClickListener(this)

        titltLayout = bind(R.id.title_bar) as RelativeLayout
        // Gives this screen its own title-bar colours and back icon in place of the defaults.
        titltLayout.setBackgroundColor(resources.getColor(R.color.colorPrimary_vip))
        (bind(R.id.left_back) as ImageView).setImageResource(R.mipmap.back)
        (bind(R.id.titleCenter) as TextView).setTextColor(resources.getColor(R.color.colorPrimary_light))

        autoRenew = bind(R.id.tbtn_auto_renew) as ToggleButton
        autoRenew.setOnClickListener(this)
    }


    /**
     * The dialog is shown before its window is changed. Its width is then fixed to 280 dp turned
     * into pixels, and it is centred, with its content replaced by the inflated layout. The
     * returned dialog is already visible.
     */
    fun createDialog(title: String, body: String): AlertDialog {
        var builder = AlertDialog.Builder(activity)
        var dialog = builder.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        var window: Window = dialog.window
        var params: WindowManager.LayoutParams = window.attributes
        params.width = ScreenUtils.dp2px(activity, 280)
        var view: View = LayoutInflater.from(activity).inflate(R.layout.dialog_normal_center, null)
        // Wiring both buttons to this activity sends their clicks to the shared onClick below.
        view.findViewById<TextView>(R.id.dialog_cancell).setOnClickListener(this)
        view.findViewById<TextView>(R.id.dialog_confirm).setOnClickListener(this)
        window.setGravity(Gravity.CENTER)
        window.attributes = params
        window.setContentView(view)
        return dialog
    }

    private fun go2SystemMsgPage() {
        SingleChatImActivity.launchToSingleChatIm(activity, "subusr1473783754000", 0)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.titleRight -> {
                go2SystemMsgPage()
            }

            R.id.left_back -> {
                finish()
            }

            R.id.tbtn_auto_renew -> {
                // A ToggleButton flips its checked state before its click listener runs, so
                // isChecked already holds the newly chosen state.
                if (autoRenew.isChecked) {
                    renewDialog = createDialog("开通自动续费", "开通后，系统每月自动扣除服务费用，免去你每月缴费的不便")
                } else {
                    renewDialog = createDialog("关闭自动续费", "你的“xxxxxx”服务将于2019-08-17停止服务，到期后不再自动扣费")
                }
            }

            R.id.dialog_confirm -> {
                // The state is read at confirm time, which matches the state the dialog was opened
                // for unless the toggle changed meanwhile.
                if (autoRenew.isChecked) {
                    ToastUtil.showToast(activity, "开通续费成功", Toast.LENGTH_LONG)
                }  else {
                    ToastUtil.showToast(activity, "关闭续费成功", Toast.LENGTH_LONG)
                }
                renewDialog.dismiss()
            }

            R.id.dialog_cancell -> {
                if (autoRenew.isChecked) {

                }
                // Cancelling only closes the dialog, and the toggle keeps its new checked state.
                renewDialog.dismiss()
            }
        }
    }

}
