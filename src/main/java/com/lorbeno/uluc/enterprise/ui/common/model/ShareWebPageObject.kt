/*
 * Carries a page title, desc and url for sharing as share type 5, saved to and restored from a
 * Bundle under matching keys.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

import android.os.Bundle

/**
 * url 专属
 */
data class ShareWebPageObject(
        var title: String? = null,
        var desc: String? = null,
        var url: String? = null) : BaseObject(5), ShareObject {
    override fun serialize(bundle: Bundle) {
        bundle.putInt("share_type", shareType)
        bundle.putString("title", title)
        bundle.putString("desc", desc)
        bundle.putString("url", url)
    }

    override fun unserialize(bundle: Bundle) {
        title = bundle.getString("title")
        desc = bundle.getString("desc")
        // Unlike title and desc, a missing url falls back to "" rather than null.
        url = bundle.getString("url") ?: ""
    }

    override fun type(): Int {
        return shareType
    }
}
