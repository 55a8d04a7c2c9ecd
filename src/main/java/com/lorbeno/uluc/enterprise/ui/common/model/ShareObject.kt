package com.lorbeno.uluc.enterprise.ui.common.model

import android.os.Bundle

/**
 * Content handed to the share dialog. It travels in the dialog's arguments: serialize writes it
 * (with "share_type"), unserialize reads it back into an instance of the class type() names.
 */
interface ShareObject {
    fun serialize(bundle: Bundle)

    fun unserialize(bundle: Bundle)

    fun type(): Int
}
