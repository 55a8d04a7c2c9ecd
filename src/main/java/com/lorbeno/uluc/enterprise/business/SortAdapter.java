/*
 * Binds each SortItem's name into a row of the category list and registers three child views for
 * click callbacks, which the hosting list screen tells apart by view id.
 */
package com.lorbeno.uluc.enterprise.business;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class SortAdapter extends BaseQuickAdapter<SortItem, BaseViewHolder> {


    public SortAdapter(int layoutResId, List<SortItem> data) {
        super(layoutResId, data);
    }

    public SortAdapter(List<SortItem> data) {
        super(data);
    }

    public SortAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SortItem item) {
        TextView textView = helper.getView(R.id.textView);

        textView.setText(item.name);
        // These ids must match the cases in the list screen's child-click listener; a view not
        // registered here never reaches that listener.
        helper.addOnClickListener(R.id.layout_content);
        helper.addOnClickListener(R.id.btn_update);
        helper.addOnClickListener(R.id.btn_delete);
    }
}
