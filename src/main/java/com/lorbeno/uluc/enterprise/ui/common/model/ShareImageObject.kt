/*
 * Carries image bytes for sharing as share type 2, written to a Bundle under share_type and data.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

import android.graphics.Bitmap
import android.os.Bundle
import java.io.ByteArrayOutputStream
import java.io.IOException

data class ShareImageObject(var imageData: ByteArray?) : BaseObject(2), ShareObject {

    override fun serialize(bundle: Bundle) {
        bundle.putInt("share_type", shareType)
        bundle.putByteArray("data", imageData)
    }

    /**
     * Only the bytes are restored; share_type stays fixed at 2.
     */
    override fun unserialize(bundle: Bundle) {
        imageData = bundle.getByteArray("data")
    }

    @Throws(IOException::class)
    constructor(image: Bitmap? = null) : this(byteArrayOf()) {

        val os = ByteArrayOutputStream()
        image?.compress(Bitmap.CompressFormat.JPEG, 85, os)
        os.flush()
        imageData = os.toByteArray()
    }

    override fun type(): Int {
        return shareType
    }
}
