/*
 * Binds product items into list rows, loading each item's image with Glide into image_company and
 * showing its name in text_company_name.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.business.ProductItem;

import java.util.List;

public class GoodsInfoAdapter extends BaseQuickAdapter<ProductItem, BaseViewHolder> {
    public GoodsInfoAdapter(int layoutResId, List<ProductItem> data) {
        super(layoutResId, data);
    }

    public GoodsInfoAdapter(List<ProductItem> data) {
        super(data);
    }

    public GoodsInfoAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Runs for every row the adapter binds, and the views are looked up by id in the row layout
     * the adapter was given. When Glide fails to load the image, the image view shows the light
     * blue colour instead.
     */
    @Override
    protected void convert(BaseViewHolder helper, ProductItem item) {
        ImageView image_company = helper.getView(R.id.image_company);
        TextView text_company_name = helper.getView(R.id.text_company_name);
        Glide.with(mContext).load(item.image).error(R.color.light_blue).into(image_company);
        text_company_name.setText(item.name);
    }
}
