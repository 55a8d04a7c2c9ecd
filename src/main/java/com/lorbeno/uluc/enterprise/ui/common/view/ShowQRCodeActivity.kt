/*
 * Activity that shows a QR code for the string passed in the intent under KEY_CONTENT. onCreate
 * sets the layout, and displayQrcode then encodes the content on the computation scheduler. The
 * Observer puts the bitmap into iv_image on the main thread. The subscription's Disposable is
 * handed to addDisposable from AbstractTitleActivity.
 */
package com.lorbeno.uluc.enterprise.ui.common.view

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ScreenUtils

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ShowQRCodeActivity : AbstractTitleActivity() {

    companion object {
        const val KEY_CONTENT = "EXTRA_CONTENT"
    }


    override fun initView(savedInstanceState: Bundle?) {
        TODO("not implemented")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show_qrcode)
        val content = intent.getStringExtra(KEY_CONTENT)

        displayQrcode(content)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Observer<Bitmap> {
                    override fun onSubscribe(d: Disposable) {
                        // Hands the subscription to the base class as soon as it starts, before
                        // any bitmap arrives.
                        addDisposable(d)
                    }

                    override fun onNext(t: Bitmap) {
                        findViewById<ImageView>(R.id.iv_image).setImageBitmap(t)
                    }

                    override fun onError(e: Throwable) {
                        // Failures are only logged, and the image view stays empty.
                        e.printStackTrace()
                    }

                    override fun onComplete() {
                    }

                })
    }


    /**
     * Encodes at 232dp converted to pixels with this activity as context, in black. A null encoder
     * result becomes an error rather than an emission.
     */
    fun displayQrcode(content: String): Observable<Bitmap> {
        return Observable.create<Bitmap> { emitter ->
            val qrcode = QRCodeEncoder.syncEncodeQRCode(content, ScreenUtils.dp2px(this, 232f), Color.BLACK)
            if (qrcode != null) {
                emitter.onNext(qrcode)
                emitter.onComplete()
            } else {
                emitter.onError(NullPointerException("create qrcode faild"))
            }
        }.subscribeOn(Schedulers.computation())
    }
}
