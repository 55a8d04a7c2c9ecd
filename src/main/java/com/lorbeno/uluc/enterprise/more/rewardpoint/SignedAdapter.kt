/*
 * Lays out one check-in rule per cell for SignedRuleBean.RulesEntity items, with seven cells
 * across the screen width left after a 30dp margin. Each cell loads the rule's image into the
 * small circle and shows its day index and reward name.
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

/**
 * 签到规则adapter
 */
class SignedAdapter(layoutResId: Int)  : BaseQuickAdapter<SignedRuleBean.RulesEntity,BaseViewHolder>(layoutResId) {
    /**
     * helper and item are force-unwrapped, so a null from the base adapter ends in
     * NullPointerException.
     */
    override fun convert(helper: BaseViewHolder?, item: SignedRuleBean.RulesEntity?) {
        val layoutContent = helper!!.getView<RelativeLayout>(R.id.layout_content)
        val layoutParams = layoutContent.layoutParams
        // With 990 px left after the margin, 990/7 = 141.4 is truncated to 141 px per cell.
        layoutParams.width=(ScreenUtils.getScreenWidth(mContext)-ScreenUtils.dp2px(mContext,30f))/7
        layoutContent.layoutParams=layoutParams
        val bigCircle = helper.getView<ImageView>(R.id.image_big_circle)
        val littleCircle = helper.getView<ImageView>(R.id.image_little_circle)
        val textName = helper.getView<TextView>(R.id.text_name)
        val textDay = helper.getView<TextView>(R.id.text_day)
        val textReward = helper.getView<TextView>(R.id.text_reward)

        ImageUtils.loadThumbnail(mContext, littleCircle, item!!.img_path, R.color.light_blue)
        // The day index is turned into a string and gets the suffix "天", so a dayIndex of 3 reads
        // "3天".
        textDay.text=item.dayIndex.toString()+"天"
        textReward.text=item.rewardName
    }
}
