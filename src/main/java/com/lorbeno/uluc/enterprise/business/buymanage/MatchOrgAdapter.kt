/*
 * Binds each MatchOrgBean row by loading its avatar as a thumbnail into the image view and showing
 * its userName as text.
 */
package com.lorbeno.uluc.enterprise.business.buymanage

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ImageUtils

class MatchOrgAdapter(layoutResId: Int) :
        BaseQuickAdapter<MatchOrgBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: MatchOrgBean?) {
        val imageOrg = helper!!.getView<ImageView>(R.id.image_org)
        val nameTv = helper.getView<TextView>(R.id.text_name)
        // Both helper and item are force-unwrapped, so a null holder or null item throws instead
        // of leaving the row blank.
        ImageUtils.loadThumbnail(mContext, imageOrg, item!!.avatar, R.color.light_blue)
        nameTv.text = (item.userName)
    }
}
