/*
 * Binds MarketBean items into points-mall list cells. Each cell shows the item's first image, its
 * name and its price followed by "积分".
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint.pointmarket

import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.ImageUtils

//积分商城adapter
class MarketAdapter(layoutResId: Int): BaseQuickAdapter<MarketBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: MarketBean?) {
        val pictureImage=helper!!.getView<ImageView>(R.id.image_shop)
        val nameText=helper.getView<TextView>(R.id.text_name)
        val priceText=helper.getView<TextView>(R.id.text_price)
        // Checking for null and empty before get(0) avoids an exception when an item has no
        // pictures; such cells load no image.
        if (item!!.images!=null && item.images.size!=0){
            ImageUtils.loadThumbnail(mContext,pictureImage,item.images.get(0).picturePath, R.color.light_blue)
        }
        nameText.text=item.name
        priceText.text=item.price.toString()+"积分"
    }
}
