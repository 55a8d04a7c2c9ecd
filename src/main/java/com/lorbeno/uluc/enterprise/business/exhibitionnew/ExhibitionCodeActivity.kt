/*
 * Shows an exhibition's dedicated QR code along with the applying organization's logo and name.
 * initView takes the exhibition from the launch intent and starts two independent requests. One
 * fetches the QR content URL, which is encoded to a bitmap off the main thread; the other fetches
 * organization details behind a loading dialog. Both results are written into views bound in
 * initView, so those bindings must happen before the requests start.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.baseui.BaseActivity
import com.lorbeno.uluc.enterprise.home.JsonUtil
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity
import com.lorbeno.uluc.enterprise.http.ApiManager
import com.lorbeno.uluc.enterprise.http.HttpErrorException
import com.lorbeno.uluc.enterprise.http.ResponseData
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.Log
import com.lorbeno.uluc.enterprise.utils.ScreenUtils

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import okhttp3.ResponseBody

import org.json.JSONObject

class ExhibitionCodeActivity : BaseActivity(), View.OnClickListener {
    private var exhibitionBean: ExhibitionBean?=null
    private lateinit var nameTv: TextView
    private lateinit var codeImg: ImageView
    private lateinit var logoIv: ImageView
    lateinit var titleTextView: TextView
    lateinit var rightTextView: TextView

    override fun getRootLayoutId(): Int {
        return R.layout.activity_exhibition_code
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The intent must carry an ExhibitionBean under this key; if it is absent, the cast fails
        // and the screen crashes before any view is bound.
        exhibitionBean = intent.getSerializableExtra("ExhibitionBean") as ExhibitionBean
        bind<View>(R.id.left_back).setOnClickListener(this)
        titleTextView = bind(R.id.titleCenter)
        titleTextView.text = "展会专用二维码"
        rightTextView = bind(R.id.titleRight)
        rightTextView.visibility = View.GONE
        nameTv = bind(R.id.text_name)
        codeImg = bind(R.id.img_code)
        logoIv = bind(R.id.logo)
        getExhibitionQrcode(exhibitionBean!!.applyOrgId,exhibitionBean!!.id)
        getOrgInfo(exhibitionBean!!.applyOrgId)
    }

    private fun getOrgInfo(orgId: String) {
        // The dialog is closed in onComplete or onError.
        showDialog("加载中")
        ApiManager.getInstance().getOrgInfo(orgId)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<ResponseBody> {
                    override fun onSubscribe(d: Disposable) {
                        addDisposable(d)
                    }

                    override fun onError(e: Throwable) {
                        Log.e(TAG, HttpErrorException.handErrorMessage(e))
                        closeDialog()
                    }

                    override fun onComplete() {
                        closeDialog()
                    }

                    override fun onNext(responseBody: ResponseBody) {
                        Log.i(TAG)
                        try {
                            val responseString = responseBody.string()
                            val responseObject = JSONObject(responseString)
                            // Only a response whose code field equals 100000 updates the logo and
                            // name; any other code is ignored without a message.
                            if (100000 == responseObject.optInt("code")) {
                                val orgInfoEntity = JsonUtil.parseObject(responseObject.optJSONObject("data").toString(), OrgInfoEntity::class.java)
                                ImageUtils.loadThumbnail(activity, logoIv, orgInfoEntity.logoPath, R.mipmap.no_pic)
                                nameTv.text = orgInfoEntity.organizationName
                            }
                        } catch (e: Exception) {
                            // Read, JSON and parsing failures are only logged, and the views keep
                            // their current content.
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e))
                        }
                    }
                })
    }
    private fun getExhibitionQrcode(orgId: String?,id: String?) {
        ApiManager.getInstance().exhibitionQrcode(orgId, id,activity, object : ApiManager.RequestCallbackListenser{
            // On success the payload is cast to a JSONObject and its url field becomes the QR
            // content; otherwise the server message is shown as a toast.
            override fun callback(data: ResponseData) {
                if (data.success) {
                    val json = data.data as JSONObject
                    val url = json.optString("url")
                    displayQrcode(url)
                } else {
                    showToast(data.msg)
                }
            }
        })
    }

    @SuppressLint("WrongThread")
    internal fun displayQrcode(content: String) {
        // Encoding runs on a plain background thread so the main thread is not blocked, and the
        // bitmap is posted back with runOnUiThread.
        Thread{
            try {
                // The side length is 232dp converted to pixels for this screen, drawn in black.
                val bitmap = QRCodeEncoder.syncEncodeQRCode(content,ScreenUtils.dp2px(this,232f),Color.BLACK)
                // Skips the update when encoding produced no bitmap or the activity is finishing,
                // so nothing is written to a closing screen.
                if (bitmap == null || activity == null || isFinishing) return@Thread
                activity.runOnUiThread { codeImg.setImageBitmap(bitmap) }

            }catch (e:Exception){
                e.printStackTrace()
            }
        }.start()
    }


    override fun onClick(v: View) {
        when (v.id) {
            // The back arrow is the only handled click; it closes the screen.
            R.id.left_back -> finish()
        }
    }
}
