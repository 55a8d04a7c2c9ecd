/*
 * Binds each BussinessItem to one list row: its resId fills image_business and its name fills
 * text_bussiness, using the layout given to the constructor.
 */
package com.lorbeno.uluc.enterprise.mine

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.business.BussinessItem

class MineItemAdapter(layoutResId: Int) : BaseQuickAdapter<BussinessItem, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: BussinessItem?) {
        // The !! operators throw if the adapter is handed a null holder or item.
        val imageView = helper!!.getView<ImageView>(R.id.image_business)
        val textView = helper.getView<TextView>(R.id.text_bussiness)

        imageView.setImageResource(item!!.resId)
        textView.text = item.name
    }
}
