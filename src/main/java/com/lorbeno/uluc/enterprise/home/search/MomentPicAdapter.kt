/*
 * Binds each image URL string into a grid cell a third as wide as the screen less 30dp, with a 3:2
 * shape, then loads it as a rounded thumbnail with a fallback picture.
 */
package com.lorbeno.uluc.enterprise.home.search

import android.widget.ImageView
import android.widget.RelativeLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.ScreenUtils

class MomentPicAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: String?) {
        val layoutView = helper!!.getView<RelativeLayout>(R.id.layout_content)
        val layoutParams = layoutView.layoutParams
        // If the two sizes are 1080 and 90, the width is (1080 - 90) / 3 = 330 and the height
        // below is 330 * 2 / 3 = 220, both by integer division.
        layoutParams.width = (ScreenUtils.getScreenWidth(mContext) - ScreenUtils.dp2px(mContext, 30F)) / 3
        layoutParams.height = layoutParams.width * 2 / 3
        layoutView.layoutParams = layoutParams
        //加载图片
        val imageView = helper.getView<ImageView>(R.id.image_view)
        ImageUtils.loadRoundRectThumbnail(mContext, imageView, item, R.mipmap.no_pic)

    }
}
