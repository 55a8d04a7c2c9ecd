/*
 * Binds a list of plain strings to list rows, writing each string into the row's text_name view,
 * while the three constructors only hand the layout and data through to the base adapter.
 */
package com.lorbeno.uluc.enterprise.home.cardauth;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class MemberScaleAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public MemberScaleAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    public MemberScaleAdapter(List<String> data) {
        super(data);
    }

    public MemberScaleAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        helper.setText(R.id.text_name, item);
    }
}
