/*
 * Binds each LogisticEntity to one row of the given layout, showing its name, address and logo. It
 * also marks layout_content as a clickable child, so the hosting activity's child-click listener
 * receives the row taps.
 */
package com.lorbeno.uluc.enterprise.business.logisticsmanage;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;

public class LogisticAdapter extends BaseQuickAdapter<LogisticEntity, BaseViewHolder> {

    /**
     * Context for the Glide image loads; it is set only by the (layoutResId, Context) constructor,
     * which both list activities use.
     */
    private Context context;

    public LogisticAdapter(int layoutResId, List<LogisticEntity> data) {
        super(layoutResId, data);
    }

    public LogisticAdapter(List<LogisticEntity> data) {
        super(data);
    }

    public LogisticAdapter(int layoutResId,Context context) {
        super(layoutResId);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, LogisticEntity item) {
        ImageView image = (ImageView) helper.getView(R.id.image);
        TextView textName = (TextView) helper.getView(R.id.text_name);
        TextView textAddress = (TextView) helper.getView(R.id.text_address_b);

        // Registers the child click that CollectLogisticsActivity and MyLogisticsActivity handle
        // by view id.
        helper.addOnClickListener(R.id.layout_content);

        textName.setText(item.organizationName);
        textAddress.setText(item.address);
        // Falls back to the default business icon when the logo URL fails to load.
        Glide.with(context).load(item.organizationLogo).error(R.mipmap.icon_bussiness_default).into(image);
    }

}
