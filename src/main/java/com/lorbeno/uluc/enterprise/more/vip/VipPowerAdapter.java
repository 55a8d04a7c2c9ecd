/*
 * Binds each VipPowerItem into a fixed-width tile with an icon and a name; BaseQuickAdapter calls
 * convert for every visible tile.
 */
package com.lorbeno.uluc.enterprise.more.vip;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.utils.ImageUtils;
import com.lorbeno.uluc.enterprise.utils.ScreenUtils;

import java.util.List;


public class VipPowerAdapter extends BaseQuickAdapter<VipPowerItem,BaseViewHolder> {

    public VipPowerAdapter(int layoutResId, List<VipPowerItem> data) {
        super(layoutResId, data);
    }

    public VipPowerAdapter(List<VipPowerItem> data) {
        super(data);
    }

    public VipPowerAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, VipPowerItem item) {

        ImageView iconIv = helper.getView(R.id.image_icon);
        TextView nameTv = helper.getView(R.id.text_name);
        LinearLayout panel = helper.getView(R.id.layout_content);
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        // Each tile takes a quarter of the screen width, e.g. a 1080 px screen gives 270 px tiles,
        // so four tiles span the screen.
        params.width = ScreenUtils.getScreenWidth(mContext)/4;
        panel.setLayoutParams(params);

        // The icon and name are set only when non-empty; otherwise the view keeps what it last
        // showed, which for a recycled tile is an earlier item's content.
        if(!TextUtils.isEmpty(item.selectedIcon))
            ImageUtils.loadThumbnail(mContext,iconIv,item.selectedIcon,R.color.light_blue);

        if(!TextUtils.isEmpty(item.serviceName))
            nameTv.setText(item.serviceName);

    }

}
