/*
 * BaseQuickAdapter for IndustryItem rows. Each row shows only the item's name in the view with id
 * textView, and the three constructors pass the layout and data straight to the base class.
 */
package com.lorbeno.uluc.enterprise.business;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class IndustryAdapter extends BaseQuickAdapter<IndustryItem, BaseViewHolder> {

    public IndustryAdapter(int layoutResId, List<IndustryItem> data) {
        super(layoutResId, data);
    }

    public IndustryAdapter(List<IndustryItem> data) {
        super(data);
    }

    public IndustryAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, IndustryItem item) {
      TextView textView=  helper.getView(R.id.textView);
      textView.setText(item.name);
    }
}
