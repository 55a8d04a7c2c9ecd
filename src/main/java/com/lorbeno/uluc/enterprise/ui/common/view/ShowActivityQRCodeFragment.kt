/*
 * Shows a bottom-anchored dialog with a QR code for the string passed under KEY_CONTENT and an
 * optional title, and lets the user save or share it. displayQrcode encodes the bitmap on the
 * computation scheduler and delivers it on the main thread. There it fills iv_image and is kept in
 * the bitmap field for sharing, and it is recycled in onDestroyView. The save button goes through
 * doSaveWithPermissionCheck. doSave then snapshots the qrcode_container layout on the io
 * scheduler, writes it as a JPEG under DCIM/hf, and on the main thread triggers a media scan and a
 * toast. The share button builds a ShareCardModel from the title and content and passes it, with
 * the current bitmap, to WechatShareUtils.shareWeb.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialogFragment

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.lorbeno.ext.toast
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.more.model.ShareCardModel
import com.lorbeno.uluc.enterprise.utils.ScreenUtils
import com.lorbeno.uluc.enterprise.utils.WechatShareUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

class ShowActivityQRCodeFragment : AppCompatDialogFragment() {
    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart. A MATCH_PARENT width and a transparent window
        // background let the layout span the full width at the screen's bottom.
        val window = dialog!!.window!!

        val wl = window.attributes
        // 底部显示
        wl.gravity = Gravity.BOTTOM
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = wl
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_show_actvity_qrcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without arguments or a KEY_CONTENT string, nothing is encoded, iv_image stays empty and
        // bitmap stays null.
        arguments?.run {
            getString(KEY_CONTENT)?.run {
                displayQrcode(this)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        // Kept so the share button can attach the image; a share tapped before
                        // encoding finishes passes null.
                        bitmap = it
                        requireView().findViewById<ImageView>(R.id.iv_image).setImageBitmap(it)
                    }, {
                        it.printStackTrace()
                    }, {
                    })
            }
        }

        // A null title leaves tv_title with its layout text and puts null into the share model's
        // title fields.
        val title = arguments?.getString(KEY_TITLE)
        title?.let {
            requireView().findViewById<TextView>(R.id.tv_title).text = it
        }

        requireView().findViewById<TextView>(R.id.btn_save).setOnClickListener {
            doSaveWithPermissionCheck()
        }
        requireView().findViewById<TextView>(R.id.btn_share).setOnClickListener {
            // The title fills both title and sub_title, and the QR content fills both copylink and
            // link.
            var data = ShareCardModel()
            data.title = title
            data.sub_title = title
            data.copylink = arguments?.getString(KEY_CONTENT)
            data.link = arguments?.getString(KEY_CONTENT)
            WechatShareUtils.shareWeb(requireActivity(), data, it, bitmap)
        }
    }
    var bitmap: Bitmap? = null

    /**
     * Passes only the request code and results to the two-argument extension in the permissions
     * dispatcher.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // hands the storage answer to the dispatcher, which saves once it is granted
        onRequestPermissionsResult(requestCode, grantResults)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        bitmap?.run {
            recycle()
        }
    }

    /**
     * The view must already be laid out, since createBitmap rejects a zero width or height. The
     * background, or a white fill when there is none, is painted first so the later JPEG has an
     * opaque backdrop.
     */
    fun getBitmapFromView(view: View): Bitmap {
        val  resultBitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val  canvas = Canvas(resultBitmap)
        val  b = view.background
        if (b != null) {
            b.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return resultBitmap
    }

    fun doSave() {
        Observable.create<File> {
            // The timestamp is only a prefix. createTempFile adds a unique part, so two saves
            // within the same second still get distinct files.
            val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis())
            val path = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/hf/")
            if (!path.exists()) {
                path.mkdirs()
            }

            val  file = File.createTempFile(timeStamp, ".jpeg", path)

            // Captures the whole container, title included, rather than only the QR bitmap.
            val resultBitmap = getBitmapFromView(requireView().findViewById<LinearLayout>(R.id.qrcode_container))
            val fis = FileOutputStream(file)
            if (resultBitmap == null) {
                it.onError(NullPointerException("create bitmap faild"))
            } else {
                fis.use { out ->
                    resultBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                }
                it.onNext(file)
                it.onComplete()
            }
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Asks the media scanner to index the new file so it shows up in the gallery.
                val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                val contentUri = Uri.fromFile(it)
                mediaScanIntent.data = contentUri
                requireActivity().sendBroadcast(mediaScanIntent)
                toast("保存成功")
            }, {
                // Failures from any step, such as creating the directory or file or compressing,
                // end here.
                it.printStackTrace()
                toast("保存失败")
            })
    }

    /**
     * The code is 232dp converted to pixels, drawn in black. A null encoder result is turned into
     * an error so the subscriber's error branch runs.
     */
    fun displayQrcode(content: String): Observable<Bitmap> {
        return Observable.create<Bitmap> { emitter ->
            val qrcode = QRCodeEncoder.syncEncodeQRCode(content, ScreenUtils.dp2px(requireContext(), 232f), Color.BLACK)
            if (qrcode != null) {
                emitter.onNext(qrcode)
                emitter.onComplete()
            } else {
                emitter.onError(NullPointerException("create qrcode faild"))
            }
        }.subscribeOn(Schedulers.computation())
    }

    companion object {
        const val KEY_CONTENT = "EXTRA_CONTENT"
        const val KEY_TITLE = "EXTRA_TITLE"
    }
}
