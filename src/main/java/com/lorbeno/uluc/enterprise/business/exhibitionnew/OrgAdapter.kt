/*
 * Binds an ApplyOrgBean to a list row, showing the organisation's logo thumbnail and name, with
 * fallbacks for null values.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ImageUtils

class OrgAdapter(layoutResId: Int) : BaseQuickAdapter<ApplyOrgBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: ApplyOrgBean?) {
        val imageView = helper.getView<ImageView>(R.id.image_view)
        val textName = helper.getView<TextView>(R.id.text_name)
        // A null item or null logoPath shows the no_pic image directly; otherwise no_pic is passed
        // to the loader as its fallback.
        if(item?.logoPath!=null)
        ImageUtils.loadThumbnail(mContext,imageView,item?.logoPath,R.mipmap.no_pic)
        else
            imageView.setImageResource(R.mipmap.no_pic)
        // The name is set only when it is not null. Otherwise the view's current text is
        // cleared.
        if(item?.organizationName!=null)
        // The null check above also proves item is not null, which lets item be used here without
        // a safe call.
        textName.text = item.organizationName
        else
            textName.text = ""
    }
}
