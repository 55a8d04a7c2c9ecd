/*
 * Binds a list of business entries to rows through the quick-adapter library, setting each row's
 * icon and label from its item.
 */
package com.lorbeno.uluc.enterprise.business;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class BusinessAdapter extends BaseQuickAdapter<BussinessItem, BaseViewHolder> {
    public BusinessAdapter(int layoutResId, List<BussinessItem> data) {
        super(layoutResId, data);
    }

    public BusinessAdapter(List<BussinessItem> data) {
        super(data);
    }

    public BusinessAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, BussinessItem item) {
        // Runs for each bound row. The row layout must contain image_business and text_bussiness,
        // because both views are looked up and written without a null check.
        ImageView imageView = helper.getView(R.id.image_business);
        TextView textView = helper.getView(R.id.text_bussiness);

        imageView.setImageResource(item.resId);
        textView.setText(item.name);

    }
}
