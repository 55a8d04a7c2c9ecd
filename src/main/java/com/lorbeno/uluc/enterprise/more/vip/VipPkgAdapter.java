/*
 * Binds each VipPkgItem into one row of a package list; BaseQuickAdapter calls convert once for
 * every row it shows. The public selected field holds the layout position of the highlighted row.
 * convert compares each row's position with it to choose the check-mark visibility and the panel
 * background. After changing selected, the caller must refresh the adapter before rows repaint.
 */
package com.lorbeno.uluc.enterprise.more.vip;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;

import java.util.List;


public class VipPkgAdapter extends BaseQuickAdapter<VipPkgItem,BaseViewHolder> {

    /**
     * Layout position of the highlighted row; every other row gets the default background and a
     * hidden check mark.
     */
    public int selected ;
    public boolean auto;

    public VipPkgAdapter(int layoutResId, List<VipPkgItem> data) {
        super(layoutResId, data);
    }

    public VipPkgAdapter(List<VipPkgItem> data) {
        super(data);
    }

    public VipPkgAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipPkgItem item) {

        TextView typeTv = helper.getView(R.id.text_vip_type);
        TextView tipTv = helper.getView(R.id.text_tip);
        TextView priceTv = helper.getView(R.id.text_vip_price);
        TextView chargeTv = helper.getView(R.id.text_vip_charge);
        RelativeLayout panel = helper.getView(R.id.item_panel);


        if(!TextUtils.isEmpty(item.priceOrderName))
            typeTv.setText(item.priceOrderName);
        // The float price follows a fixed prefix character, so 9.9f shows as the prefix plus "9.9"
        // and 30f as the prefix plus "30.0".
        priceTv.setText("\uffe5" + item.price);
        ImageView mSelectedIv = helper.getView(R.id.img_vip_pkg_selected);
        if(helper.getLayoutPosition() == selected)
            mSelectedIv.setVisibility(View.VISIBLE);
        else
            mSelectedIv.setVisibility(View.INVISIBLE);
        if(!TextUtils.isEmpty(item.priceDesc)){
            chargeTv.setText(item.priceDesc);
            chargeTv.setVisibility(View.VISIBLE);
        }else{
            chargeTv.setVisibility(View.INVISIBLE);
        }


        if(helper.getLayoutPosition() == selected)
            panel.setBackgroundResource(R.drawable.vip_pkg_item_bg);
        else
            panel.setBackgroundResource(R.drawable.vip_pkg_item_bg_default);

        // Rows are recycled, so the tip is reset to GONE first and only the one name matched below
        // shows it again.
        tipTv.setVisibility(View.GONE);
        switch (item.priceOrderName == null ? "" : item.priceOrderName) {
            case "\u8fde\u7eed\u5305\u6708\u5361" :
                tipTv.setVisibility(View.VISIBLE);
                break;
            case "\u5e74\u5361" :
                break;
            case "\u5b63\u5361":
                break;
        }


    }

}
