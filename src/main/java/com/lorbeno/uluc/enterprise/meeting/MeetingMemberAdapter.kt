/*
 * Binds each meeting participant into a square tile with a translucent divider, an avatar
 * thumbnail falling back to a default head, and a connecting indicator shown while the status is
 * INVITE.
 */
package com.lorbeno.uluc.enterprise.meeting

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.contacts.contract.PeopleEntity
import com.lorbeno.uluc.enterprise.utils.ImageUtils
import com.lorbeno.uluc.enterprise.utils.ScreenUtils

class MeetingMemberAdapter(layoutResId: Int) : BaseQuickAdapter<PeopleEntity, BaseViewHolder>(layoutResId) {
    /**
     * True gives tiles half the screen width on each side, false a quarter; rows already bound
     * keep their size until rebound.
     */
    var isLess=true
    override fun convert(helper: BaseViewHolder?, item: PeopleEntity?) {
        val layoutView = helper!!.getView<FrameLayout>(R.id.layout_content)
        val layoutParams = layoutView.layoutParams as ViewGroup.LayoutParams
        if(isLess){
            layoutParams.width = ScreenUtils.getScreenWidth(mContext)/2
            layoutParams.height = ScreenUtils.getScreenWidth(mContext)/2
        }else{
            layoutParams.width = ScreenUtils.getScreenWidth(mContext)/4
            layoutParams.height = ScreenUtils.getScreenWidth(mContext)/4
        }
        layoutView.layoutParams = layoutParams

        val lineView = helper.getView<View>(R.id.line)
        val mdrawable = lineView.background
        // Alpha runs from 0 to 255, so 120 leaves the divider slightly under half opaque.
        mdrawable.alpha = 120

        val imageView = helper.getView<ImageView>(R.id.image_header)
        val connectingImage = helper.getView<ImageView>(R.id.image_connecting)
        // Only the exact status "INVITE" shows the indicator; any other status hides it, so a
        // recycled row never keeps a stale one.
        if (item!!.status == "INVITE") {
            connectingImage.visibility = View.VISIBLE
        } else {
            connectingImage.visibility = View.GONE
        }
        ImageUtils.loadThumbnail(mContext, imageView, item.icon_url, R.mipmap.default_head)
    }
}
