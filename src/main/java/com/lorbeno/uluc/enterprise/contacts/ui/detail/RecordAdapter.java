/*
 * Binds RecordItem rows for a BaseQuickAdapter list, showing each record's creation time formatted
 * as a date followed by its note.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;

import java.util.List;

public class RecordAdapter extends BaseQuickAdapter<RecordItem, BaseViewHolder> {

    public RecordAdapter(int layoutResId, List<RecordItem> data) {
        super(layoutResId, data);
    }

    public RecordAdapter(List<RecordItem> data) {
        super(data);
    }

    public RecordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, RecordItem item) {

        TextView textRecord = helper.getView(R.id.text_name);

        // creatTime is a string parsed with Long.valueOf, so a null or non-numeric value throws
        // while binding that row; two spaces separate the date from the note.
        textRecord.setText(BasisTimesUtils.getStringTimeOfYMD2(Long.valueOf(item.creatTime))+"  "+item.note);
    }
}
