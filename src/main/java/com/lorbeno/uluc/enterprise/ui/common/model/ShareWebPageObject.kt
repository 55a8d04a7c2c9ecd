package com.lorbeno.uluc.enterprise.ui.common.model

import android.os.Bundle

/**
 * url 专属
 */
data class ShareWebPageObject(
        var title: String? = null,
        var desc: String? = null,
        var url: String? = null) : BaseObject(5), ShareObject {
    override fun serialize(var1: Bundle) {
        var1.putInt("share_type", shareType)
        var1.putString("title", title)
        var1.putString("desc", desc)
        var1.putString("url", url)
    }

    /**
     * share_type is not read back because the class fixes it at 5.
     */
    override fun unserialize(var1: Bundle) {
        title = var1.getString("title")
        desc = var1.getString("desc")
        // A missing url becomes "", while a missing title or desc stays null.
        url = var1.getString("url") ?: ""
    }

    override fun type(): Int {
        return shareType
    }
}
