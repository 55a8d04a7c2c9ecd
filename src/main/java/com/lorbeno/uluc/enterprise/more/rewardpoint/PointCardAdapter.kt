/*
 * Binds one reward-point level card per PointCardInfo. convert picks the card background from
 * level and locked, then picks a badge from current and locked. It then either hides the point
 * area of a locked card or fills its progress bar and point texts. Taps on text_method go to the
 * adapter's child-click listener.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class PointCardAdapter(layoutResId: Int) : BaseQuickAdapter<PointCardInfo?, BaseViewHolder?>(layoutResId) {
    protected override fun convert(helper: BaseViewHolder?, item: PointCardInfo?) {
        // Both helper and item are asserted non-null, so a null list entry throws here.
        val image_point_bg = helper!!.getView<ImageView>(R.id.image_point_bg)
        val image_present = helper.getView<ImageView>(R.id.image_present)
        val progressbar = helper.getView<ProgressBar>(R.id.progressbar)
        val layout_content = helper.getView<RelativeLayout>(R.id.layout_content)
        val text_level = helper.getView<TextView>(R.id.text_level)
        val text_point_level = helper.getView<TextView>(R.id.text_point_level)
        val text_all_point = helper.getView<TextView>(R.id.text_all_point)
        val text_method = helper.getView<TextView>(R.id.text_method)
        helper.addOnClickListener(R.id.text_method)
        text_level.text = item!!.name
        // Levels 1 to 4 map to bronze, silver, gold and platinum backgrounds, each with a locked
        // and a current variant; any other level sets no background at all.
        when (item.level) {
            1 -> if (item.locked) {
                image_point_bg.setImageResource(R.drawable.point_card_bronze_locked)
            } else {
                image_point_bg.setImageResource(R.drawable.point_card_bronze_current)
            }
            2 -> if (item.locked) {
                image_point_bg.setImageResource(R.drawable.point_card_siliver_locked)
            } else {
                image_point_bg.setImageResource(R.drawable.point_card_siliver_current)
            }
            3 -> if (item.locked) {
                image_point_bg.setImageResource(R.drawable.point_card_gold_locked)
            } else {
                image_point_bg.setImageResource(R.drawable.point_card_gold_current)
            }
            4 -> if (item.locked) {
                image_point_bg.setImageResource(R.drawable.point_card_platinum_locked)
            } else {
                image_point_bg.setImageResource(R.drawable.point_card_platinum_current)
            }
            else -> {
            }
        }
        // current is checked first, so a card flagged both current and locked shows the present
        // badge.
        if (item.current) {
            image_present.setImageResource(R.drawable.icon_word_present)
            image_present.visibility = View.VISIBLE
        } else if (item.locked) {
            image_present.setImageResource(R.drawable.icon_word_locked)
            image_present.visibility = View.VISIBLE
        } else {
            image_present.visibility = View.GONE
        }
        if (item.locked) {
            layout_content.visibility = View.GONE
        } else {
            layout_content.visibility = View.VISIBLE
            // For the current level the bar shows real progress: currentPoint 350 with levelPoint
            // 1000 gives a bar 35% full and the texts 350/ and 1000.
            if (item.current) {
                progressbar.max = item.levelPoint
                progressbar.progress = item.currentPoint
                text_point_level.text = item.currentPoint.toString() + "/"
                text_all_point.text = item.levelPoint.toString()
            } else {
                // A reached level that is not current is drawn as complete, with a full 100/100
                // bar and levelPoint shown on both sides of the slash.
                progressbar.max = 100
                progressbar.progress = 100
                text_point_level.text = item.levelPoint.toString() + "/"
                text_all_point.text = item.levelPoint.toString()
            }
        }
    }
}
