/*
 * Draws each tag as a label whose text color and background drawable follow the entity's isChoose
 * flag, so the screen using it only has to flip the flag and refresh to show a selection. Each row
 * sets both styles explicitly, so a recycled view never keeps an old state.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class TagChooseAdapter(layoutId: Int) :
    BaseQuickAdapter<CustomerTagBean.CustomerTagListEntity, BaseViewHolder>(layoutId) {
    override fun convert(helper: BaseViewHolder?, item: CustomerTagBean.CustomerTagListEntity?) {
        val nameTv = helper!!.getView(R.id.text_name) as TextView
        if (item!!.isChoose){
            nameTv.setTextColor(Color.parseColor("#FF7521"))
            nameTv.setBackgroundResource(R.drawable.shape_orange_tag)
        }else{
            nameTv.setTextColor(Color.parseColor("#333333"))
            nameTv.setBackgroundResource(R.drawable.shape_grey_tag)
        }
        nameTv.setText(item.tagName)
    }

}
