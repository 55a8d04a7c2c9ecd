/*
 * Binds each CustomerBean to a row, showing its avatar through Glide and its name, and marks the
 * delete text as a child click target that CustomerListActivity handles.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class CustomerListAdapter(layoutResId: Int) : BaseQuickAdapter<CustomerBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: CustomerBean?) {
        var iv = helper!!.getView<ImageView>(R.id.image_header)
        var name = helper.getView<TextView>(R.id.text_name)
        // If loading the avatar fails, the default_head image is shown instead.
        Glide.with(mContext).load(item!!.avatar).error(R.mipmap.default_head).into(iv)
        name.text = item.userName
        helper.addOnClickListener(R.id.text_delete)
    }
}
