/*
 * Binds each exhibition item into a list row: cover thumbnail, name, start date, location and
 * price, plus two optional markers controlled by the adapter's flags. Both flags are read on every
 * bind, so changing them affects only rows bound afterwards.
 */
package com.lorbeno.uluc.enterprise.business.exhibitionnew

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils
import com.lorbeno.uluc.enterprise.utils.ImageUtils

class ExhibitionAdapter(layoutResId: Int) : BaseQuickAdapter<ExhibitionBean, BaseViewHolder>(layoutResId) {
    var showStatus = false
    var showUnderStatus = false
    /**
     * Both holder and item must be non-null; the !! assertions throw on null.
     */
    override fun convert(helper: BaseViewHolder?, item: ExhibitionBean?) {
        val imageView: ImageView = helper!!.getView(R.id.image_view)
        val nameTv: TextView = helper.getView(R.id.text_name)
        val dateTv: TextView = helper.getView(R.id.text_date)
        val locationTv: TextView = helper.getView(R.id.text_location)
        val priceTv: TextView = helper.getView(R.id.text_price)
        val statusTv: TextView = helper.getView(R.id.text_confirm)
        val underImg: ImageView = helper.getView(R.id.image_under)
        ImageUtils.loadThumbnail(mContext, imageView, item!!.coverImg, R.mipmap.no_pic)
        nameTv.text = item.exhibitionName
        dateTv.text = BasisTimesUtils.getStringTimeOfYMD2(item.startTime)
        locationTv.text = item.location
        // A price of 0 shows the free label; any other value, such as 50, shows "50元".
        if (item.applyPrice==0){
            priceTv.text = "免费"
        }else{
            priceTv.text = "${item.applyPrice}元"
        }
        if (showStatus) {
            statusTv.visibility = View.VISIBLE
            // PENDING and any unrecognised status value fall through to the same pending text.
            when (item.confirmStatus){
                "CONFIRMED" ->{
                    statusTv.text = "审核通过"
                }
                "REJECT" ->{
                    statusTv.text = "审核不通过"
                }
                "PENDING" -> {
                    statusTv.text = "待审核"
                }
                else -> {
                    statusTv.text = "待审核"
                }
            }
        } else {
            statusTv.visibility = View.GONE
        }
        // When this flag is false the image's visibility is left untouched, so it keeps whatever
        // the layout or an earlier bind of the recycled row set. When true, only status 5 shows
        // it.
        if (showUnderStatus) {
            if (item.status == 5) {
                underImg.visibility = View.VISIBLE
            } else {
                underImg.visibility = View.GONE
            }
        }
    }

    /**
     * Only stores the flag and does not refresh the list, so visible rows change only when they
     * are rebound.
     */
    fun setStatus(show: Boolean) {
        showStatus = show
    }
}
