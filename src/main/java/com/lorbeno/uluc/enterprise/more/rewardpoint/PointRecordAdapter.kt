/*
 * Fills one point-record row with the task name, the formatted createTime and a signed pointValue.
 */
package com.lorbeno.uluc.enterprise.more.rewardpoint

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorbeno.uluc.enterprise.R
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils

class PointRecordAdapter(layoutResId: Int) : BaseQuickAdapter<PointRecordEntity?, BaseViewHolder?>(layoutResId) {
    protected override fun convert(helper: BaseViewHolder?, item: PointRecordEntity?) {
        helper!!.setText(R.id.text_title, item!!.taskName)
        helper.setText(R.id.text_time, BasisTimesUtils.getStringTimeOfSSS(item.createTime))
        // Only the exact string ADD gets a plus sign, and every other recordType, null included,
        // is shown as a deduction, so pointValue 20 becomes -20.
        if ("ADD" == item.recordType) {
            helper.setText(R.id.text_point, "+" + item.pointValue)
        } else {
            helper.setText(R.id.text_point, "-" + item.pointValue)
        }
    }
}
