/*
 * Shows each string item in its row's text_name view, and expects the library to pass a non-null
 * holder.
 */
package com.lorbeno.uluc.enterprise.call.callnew

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class OptionAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        helper!!.setText(R.id.text_name, item)
    }
}
