/*
 * Fills one grid cell per PointLevelBean.RightListEntity in a BaseQuickAdapter list. Each cell is
 * sized to one fifth of the screen width left after a 30dp margin, then shows the entry's
 * selectedIcon and serviceName.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint

import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.ScreenUtils

class PrivilegeAdapter(layoutResId: Int) : BaseQuickAdapter<PointLevelBean.RightListEntity,BaseViewHolder>(layoutResId) {
    /**
     * Both helper and item are unwrapped with !!, so a null from the base adapter throws
     * NullPointerException.
     */
    override fun convert(helper: BaseViewHolder?, item: PointLevelBean.RightListEntity?) {
        val layoutContent = helper!!.getView<RelativeLayout>(R.id.layout_content)
        val layoutParams = layoutContent.layoutParams
        // Integer division, so any remainder is dropped: on a 1080 px screen where dp2px returns
        // 90, the width is (1080-90)/5 = 198 px.
        layoutParams.width=(ScreenUtils.getScreenWidth(mContext)-ScreenUtils.dp2px(mContext,30f))/5
        layoutContent.layoutParams=layoutParams
        val imageView = helper.getView<ImageView>(R.id.image_privilege)
        val textView = helper.getView<TextView>(R.id.text_name)

        ImageUtils.loadThumbnail(mContext, imageView, item!!.selectedIcon, R.color.light_blue)
        textView.text=item.serviceName
    }
}
