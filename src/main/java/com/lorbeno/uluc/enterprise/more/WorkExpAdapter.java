/*
 * Binds WorkExpItem records to list rows through BaseQuickAdapter. Each row shows the company name
 * and a line that joins the job position with a start-to-end date range. The constructors pass
 * their arguments straight to the library.
 */
package com.lorbeno.uluc.enterprise.more;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;

import java.util.List;

public class WorkExpAdapter extends BaseQuickAdapter<WorkExpItem, BaseViewHolder> {


    public WorkExpAdapter(int layoutResId, List<WorkExpItem> data) {
        super(layoutResId, data);
    }

    public WorkExpAdapter(List<WorkExpItem> data) {
        super(data);
    }

    public WorkExpAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, WorkExpItem item) {
        TextView companyName = helper.getView(R.id.text_company_name);

        TextView txtTime = helper.getView(R.id.job_position);
        // An endTime of 0 or less counts as no end date, so the text ends at the dash: the
        // position, two spaces, the formatted start date, then "-".
        txtTime.setText(item.jobPosition + "  " + BasisTimesUtils.getStringTimeOfYMD(item.startTime) + "-" + (item.endTime <= 0 ? "" : BasisTimesUtils.getStringTimeOfYMD(item.endTime)));

        companyName.setText(item.companyName);
    }
}
