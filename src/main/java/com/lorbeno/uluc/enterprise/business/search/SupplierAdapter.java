/*
 * Binds each SupplierEntity to one list row, showing its logo and organization name. Row creation
 * and data handling come from BaseQuickAdapter. The three constructors only pass the layout and/or
 * data through to it.
 */
package com.lorbeno.uluc.enterprise.business.search;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class SupplierAdapter extends BaseQuickAdapter<SupplierEntity, BaseViewHolder>
{

    public SupplierAdapter(int layoutResId, @Nullable List<SupplierEntity> data)
    {

        super(layoutResId, data);
    }

    public SupplierAdapter(@Nullable List<SupplierEntity> data)
    {

        super(data);
    }

    public SupplierAdapter(int layoutResId)
    {

        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SupplierEntity item)
    {
        ImageView logoIv = helper.getView(R.id.image_company);
        TextView nameTv = helper.getView(R.id.text_company_name);

        // Glide loads logoPath asynchronously using the adapter's context. If loading fails, the
        // light_blue color resource is drawn instead, so a failed logo shows a solid placeholder.
        Glide.with(mContext)
                .load(item.logoPath)
                .error(R.color.light_blue)
                .into(logoIv);
        nameTv.setText(item.organizationName);
    }
}
