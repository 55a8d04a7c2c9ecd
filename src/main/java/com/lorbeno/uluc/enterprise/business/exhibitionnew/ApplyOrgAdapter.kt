/*
 * Binds ApplyOrgBean items into grid cells that show a company logo and name. Each cell's width is
 * recomputed at bind time so that three cells fit across the screen.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.ScreenUtils

class ApplyOrgAdapter(layoutResId: Int) : BaseQuickAdapter<ApplyOrgBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: ApplyOrgBean?) {

        val relativeLayout = helper!!.getView<RelativeLayout>(R.id.layout_content)
        relativeLayout.layoutParams = relativeLayout.layoutParams.apply {
            // Subtracts 22dp of spacing from the screen width and splits the rest into thirds
            // using integer division, e.g. at density 3 on a 1080px screen: (1080 − 66) / 3 =
            // 338px.
            width = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 22f)) / 3
        }

        val imageView = helper.getView<ImageView>(R.id.image_view)
        val nameTv = helper.getView<TextView>(R.id.text_name)
        ImageUtils.loadThumbnail(mContext, imageView, item!!.logoPath, R.mipmap.no_pic)
        nameTv.text = item.organizationName


    }
}
