/*
 * Binds one MySubEntity to each list row: activityName goes into text_name and coverImg is loaded
 * into image with Glide. The three constructors only pass the layout and the data on to
 * BaseQuickAdapter.
 */
package com.lorbeno.uluc.enterprise.more.mysub;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class MySubAdapter extends BaseQuickAdapter<MySubEntity, BaseViewHolder> {
    public MySubAdapter(int layoutResId, List<MySubEntity> data) {
        super(layoutResId, data);
    }

    public MySubAdapter(List<MySubEntity> data) {
        super(data);
    }

    public MySubAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    protected void convert(BaseViewHolder helper, MySubEntity item) {
        ImageView imageView = (ImageView) helper.getView(R.id.image);
        TextView textView_name = (TextView) helper.getView(R.id.text_name);

        textView_name.setText(item.activityName);

        // If loading fails, the light_blue colour resource is shown in place of the cover.
        Glide.with(mContext).load(item.coverImg)
                .error(R.color.light_blue)
                .into(imageView);

    }
}
