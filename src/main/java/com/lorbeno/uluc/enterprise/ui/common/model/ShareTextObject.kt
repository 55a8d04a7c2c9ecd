package com.lorbeno.uluc.enterprise.ui.common.model

import android.os.Bundle

data class ShareTextObject(var text: String? = null) : BaseObject(1), ShareObject {
    override fun serialize(var1: Bundle) {
        var1.putInt("share_type", shareType)
        var1.putString("text", text)
    }

    /**
     * share_type is not read back. A missing "text" key leaves text null.
     */
    override fun unserialize(var1: Bundle) {
        text = var1.getString("text")
    }

    override fun type(): Int {
        return shareType
    }
}
