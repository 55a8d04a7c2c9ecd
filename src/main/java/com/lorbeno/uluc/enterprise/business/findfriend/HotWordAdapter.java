/*
 * RecyclerView adapter that shows each hot search word as plain text in the item view with id
 * "text". FindFriendActivity fills it first with placeholders and then with words from the server.
 */
package com.lorbeno.uluc.enterprise.business.findfriend;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class HotWordAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public HotWordAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    public HotWordAdapter(List<String> data) {
        super(data);
    }

    public HotWordAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        TextView textView = (TextView) helper.getView(R.id.text);
        textView.setText(item);
    }
}
