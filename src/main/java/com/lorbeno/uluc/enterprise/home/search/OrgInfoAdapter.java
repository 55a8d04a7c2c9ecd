/*
 * Binds organisation search results into list rows: each row shows the entity's logo, loaded
 * through Glide with the light blue colour as the fallback when loading fails, and the
 * organisation name.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;

import java.util.List;

public class OrgInfoAdapter extends BaseQuickAdapter<OrgInfoEntity, BaseViewHolder> {
    public OrgInfoAdapter(int layoutResId, List<OrgInfoEntity> data) {
        super(layoutResId, data);
    }

    public OrgInfoAdapter(List<OrgInfoEntity> data) {
        super(data);
    }

    public OrgInfoAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * Runs for every row the adapter binds, and the views are looked up by id in the row layout
     * the adapter was given.
     */
    @Override
    protected void convert(BaseViewHolder helper, OrgInfoEntity item) {
        ImageView image_company = helper.getView(R.id.image_company);
        TextView text_company_name = helper.getView(R.id.text_company_name);
        Glide.with(mContext).load(item.getLogoPath()).error(R.color.light_blue).into(image_company);
        text_company_name.setText(item.getOrganizationName());
    }
}
