/*
 * Base for org list rows, carrying a view type drawn from the two constants. OrgViewType is a
 * source-only IntDef that limits annotated ints to those values.
 */
package com.lorbeno.uluc.enterprise.ui.org.model

import androidx.annotation.IntDef

import com.lorbeno.uluc.enterprise.ui.common.model.ViewEntry

import kotlin.annotation.AnnotationRetention

abstract class OrgViewEntry(
        val viewType: Int
) : ViewEntry() {

    companion object {
        const val VIEW_TYPE_ITEM = 1
        const val VIEW_TYPE_KIND = 2

        @Retention(AnnotationRetention.SOURCE)
        @IntDef(VIEW_TYPE_ITEM, VIEW_TYPE_KIND)
        annotation class OrgViewType
    }

}
