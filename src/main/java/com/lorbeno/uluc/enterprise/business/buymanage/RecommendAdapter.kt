/*
 * Binds each ProductItem row by showing its name, prefixed with a fixed label, in the text_name
 * view.
 */
package com.lorbeno.uluc.enterprise.business.buymanage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.business.ProductItem

class RecommendAdapter(layoutResId: Int) :
        BaseQuickAdapter<ProductItem, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: ProductItem) {

        helper!!.setText(R.id.text_name, "发布 "+item.name)
    }
}
