/*
 * Binds each rate row: the item's countryNameZh goes to text_country, and its price with a fixed
 * unit suffix goes to text_price.
 */
package com.lorbeno.uluc.enterprise.call.callnew

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class VoipRateAdapter(layoutResId: Int) : BaseQuickAdapter<RateBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: RateBean?) {
        helper!!.setText(R.id.text_country,item!!.countryNameZh)
        helper.setText(R.id.text_price,"${item.price}/分")
    }
}
