/*
 * Binds each hot-channel entry to a list cell that shows its icon and name, and sizes the cell to
 * a fifth of the screen width.
 */
package com.lorbeno.uluc.enterprise.home;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;

import java.util.List;

public class ChannelAdapter extends BaseQuickAdapter<HotChannelEntity, BaseViewHolder> {



    public ChannelAdapter(int layoutResId, @Nullable List<HotChannelEntity> data) {
        super(layoutResId, data);
    }

    public ChannelAdapter(@Nullable List<HotChannelEntity> data) {
        super(data);
    }

    public ChannelAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, HotChannelEntity item) {
        RelativeLayout layout= (RelativeLayout) helper.getView(R.id.layout_content);
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        // Fixes each cell at one fifth of the screen width, so five cells span the screen; on a
        // 1080-pixel-wide screen each cell is 216 pixels.
        layoutParams.width=ScreenUtils.getScreenWidth(mContext)/5;
        layout.setLayoutParams(layoutParams);


        ImageView avatarImg = helper.getView(R.id.image);
        TextView name=helper.getView(R.id.text_name);
        // If the icon fails to load, the cell shows the light_blue color resource instead of an
        // empty image.
        Glide.with(mContext).load(item.categoryIcon).error(R.color.light_blue).into(avatarImg);
        name.setText(item.categoryName);
    }
}
