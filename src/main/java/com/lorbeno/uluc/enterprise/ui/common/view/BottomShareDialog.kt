/*
 * Shows a share sheet anchored to the bottom of the screen, as a dialog fragment that carries its
 * share content in its arguments Bundle. The companion show methods serialize a ShareObject into a
 * new Bundle and attach the dialog under one fixed tag, and hide later finds the dialog by that
 * tag to dismiss it. On first use, the lazy shareObject rebuilds the matching subclass from the
 * stored type and unserializes it from the same Bundle. onStart stretches the window along the
 * bottom edge, onCreateView slides the layout up, and onViewCreated wires the buttons. Only a
 * ShareWebPageObject makes a share button act.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.Fragment

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.lorbeno.uluc.enterprise.App
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.ui.common.model.ShareImageObject
import com.lorbeno.uluc.enterprise.ui.common.model.ShareObject
import com.lorbeno.uluc.enterprise.ui.common.model.ShareTextObject
import com.lorbeno.uluc.enterprise.ui.common.model.ShareWebPageObject
import com.lorbeno.uluc.enterprise.utils.ShareUtils
import com.lorbeno.voip.api.TextMessage

class BottomShareDialog : AppCompatDialogFragment() {


    /**
     * Built once, on first access, so arguments must already be set; with no arguments it stays
     * null and every share button does nothing.
     */
    val shareObject: ShareObject? by lazy {
        if (arguments == null) null
        else when (getArguments()?.getInt(KEY_SHARE_TYPE)) {
            5 -> ShareWebPageObject()
            2 -> ShareImageObject()
            1 -> ShareTextObject()
            else -> throw RuntimeException("invalidate shareType")
        }.apply {
            // The new instance fills its own fields from the same Bundle that serialize wrote
            // into.
            unserialize(arguments!!)
        }
    }

    companion object {
        private const val KEY_SHARE_TYPE = "share_type"

        @JvmStatic
        fun show(activity: AppCompatActivity, shareObject: ShareObject): BottomShareDialog {
            val dialog = BottomShareDialog()
            val bundle = Bundle()
            shareObject.serialize(bundle)
            dialog.arguments = bundle
            dialog.show(activity.supportFragmentManager, "bottom_dialog")
            return dialog
        }

        @JvmStatic
        fun show(fragment: Fragment, shareObject: ShareObject): BottomShareDialog {
            val dialog = BottomShareDialog()
            val bundle = Bundle()
            shareObject.serialize(bundle)
            dialog.arguments = bundle
            dialog.show(fragment.childFragmentManager, "bottom_dialog")
            return dialog
        }

        /**
         * Does nothing when no fragment has the tag or the fragment is another type; it allows
         * state loss, so it can also run after state has been saved.
         */
        fun hide(fragment: Fragment) {
            (fragment.childFragmentManager.findFragmentByTag("bottom_dialog") as? BottomShareDialog)?.dismissAllowingStateLoss()
        }

        /**
         * Searches the activity's support manager, which matches the Activity overload of show.
         */
        fun hide(activity: AppCompatActivity, shareObject: ShareObject) {
            (activity.supportFragmentManager.findFragmentByTag("bottom_dialog") as? BottomShareDialog)?.dismissAllowingStateLoss()
        }
    }

    override fun onStart() {
        super.onStart()
        // The dialog and its window are asserted non-null; the window attributes are read, edited
        // and written back so the change takes effect.
        val dialog = getDialog()!!
        val window = dialog.window!!
        val params = window.attributes
        params.gravity = Gravity.BOTTOM
        // -1 is MATCH_PARENT, so the sheet spans the full width, and the transparent drawable
        // replaces the default dialog background.
        params.width = -1
        window.attributes = params
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        // The title feature is removed here, before the returned view becomes the dialog content.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Starts slide_to_up on the inflated root so the sheet rises into place as it appears.
        return inflater.inflate(R.layout.dialog_bottom_share, container, false).apply {
            startAnimation(
                    AnimationUtils.loadAnimation(
                            requireContext(),
                            R.anim.slide_to_up
                    )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.text_cancel).setOnClickListener {
            closeSelf()
        }
        requireView().findViewById<TextView>(R.id.text_share_wechat).setOnClickListener {
            shareObject?.let {
                if (it is ShareWebPageObject) {
                    val msg = WXMediaMessage()
                    val obj = WXWebpageObject(it.url)
                    msg.mediaObject = obj
                    msg.title = it.title
                    msg.description = it.desc
                    val req = SendMessageToWX.Req()
                    req.message = msg
                    req.scene = SendMessageToWX.Req.WXSceneSession
                    // Sends the request and leaves this dialog open.
                    App.api.sendReq(req)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.text_share_message).setOnClickListener {
            shareObject?.let {
                if (it is ShareWebPageObject) {
                    val msg = WXMediaMessage()
                    val obj = WXWebpageObject(it.url)
                    msg.mediaObject = obj
                    msg.title = it.title
                    msg.description = it.desc
                    val req = SendMessageToWX.Req()
                    // Builds the same webpage message from url, title and desc as the button
                    // above, but uses the timeline scene instead of the session scene.
                    req.scene = SendMessageToWX.Req.WXSceneTimeline
                    req.message = msg
                    App.api.sendReq(req)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.text_share_copy).setOnClickListener {
            shareObject?.let {
                if (it is ShareWebPageObject) {
                    val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies only the url, not the title, and then confirms with a long toast.
                    clipboard.text = it.url
                    Toast.makeText(context, "复制成功!", Toast.LENGTH_LONG).show()
                }
            }
        }
        requireView().findViewById<TextView>(R.id.text_app).setOnClickListener {
            shareObject?.let {
                if (it is ShareWebPageObject) {
                    // An empty or null url skips sharing entirely.
                    if (!TextUtils.isEmpty(it.url)) {
                        ShareUtils.shareMessage(requireActivity(), TextMessage().apply {
                            keyId = -1
                            // Title and url are joined with no separator; for example, title
                            // "News" and url "u1" give the body "Newsu1".
                            body = it.title + it.url
                            type = 1
                        })
                    }
                }
            }
        }
    }


    private fun closeSelf() {
        // Dismissal waits for onAnimationEnd so the slide-down plays first; until then the dialog
        // stays up.
        val line = AnimationUtils.loadAnimation(requireContext(), R.anim.slide_to_bottom)
        line.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationRepeat(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                dismissAllowingStateLoss()
            }
        })
        view?.startAnimation(line)
    }
}
