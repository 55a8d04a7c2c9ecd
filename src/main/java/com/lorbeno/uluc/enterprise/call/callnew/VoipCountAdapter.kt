/*
 * Binds one VoIP account per row. The account's status drives both the check box state and its
 * background drawable, and the row shows the organization name and balance.
 */
package com.lorbeno.uluc.enterprise.call.callnew

import android.widget.CheckBox
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class VoipCountAdapter(layoutResId: Int) : BaseQuickAdapter<VoipCountBean, BaseViewHolder>(layoutResId) {
    override fun convert(helper: BaseViewHolder?, item: VoipCountBean?) {
        val checkBox = helper!!.getView<CheckBox>(R.id.cb_choose)
        val textName = helper.getView<TextView>(R.id.text_name)
        val textPrice = helper.getView<TextView>(R.id.text_price)
        // Both branches set a background, so a recycled row never keeps the previous item's
        // drawable.
        checkBox.isChecked = item!!.status
        if (item.status) {
            checkBox.setBackgroundResource(R.drawable.choose_click_new)
        } else {
            checkBox.setBackgroundResource(R.drawable.choose_new)
        }
        textName.text = item.organizationName
        textPrice.text = "¥：" + item.voipBalance

    }
}
