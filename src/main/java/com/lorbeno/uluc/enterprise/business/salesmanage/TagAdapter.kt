/*
 * Shows each tag's name in a row and registers the delete view, so its taps reach the adapter's
 * child-click listener rather than the item-click one.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class TagAdapter(layoutId:Int): BaseQuickAdapter<CustomerTagBean.CustomerTagListEntity,BaseViewHolder>(layoutId){
    override fun convert(helper: BaseViewHolder?, item: CustomerTagBean.CustomerTagListEntity?) {
        helper!!.setText(R.id.text_tag_name,item!!.tagName)
        helper.addOnClickListener(R.id.text_delete)
    }
}
