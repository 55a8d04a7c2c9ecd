/*
 * Carries text for sharing as share type 1, written to a Bundle under share_type and text;
 * unserialize restores only the text.
 */
package com.lorbeno.uluc.enterprise.ui.common.model

import android.os.Bundle

data class ShareTextObject(var text: String? = null) : BaseObject(1), ShareObject {
    override fun serialize(bundle: Bundle) {
        bundle.putInt("share_type", shareType)
        bundle.putString("text", text)
    }

    override fun unserialize(bundle: Bundle) {
        text = bundle.getString("text")
    }

    override fun type(): Int {
        return shareType
    }
}
