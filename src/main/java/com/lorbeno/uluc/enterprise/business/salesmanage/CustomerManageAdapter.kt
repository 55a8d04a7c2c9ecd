/*
 * Fills each grid cell with one tag entry's name and count; BaseQuickAdapter calls convert for
 * every row it binds, using the layout passed to the constructor.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R

class CustomerManageAdapter(layoutResId: Int) : BaseQuickAdapter<CustomerTagBean.CustomerTagListEntity, BaseViewHolder>(layoutResId) {

    override fun convert(helper: BaseViewHolder?, item: CustomerTagBean.CustomerTagListEntity?) {

        helper?.setText(R.id.text_type_name, item!!.tagName)
        helper?.setText(R.id.text_customer_count, item!!.tagCount)

    }

}
