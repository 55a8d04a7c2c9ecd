/*
 * Builds one banner page as a horizontal grid of VIP benefit tiles backed by VipPowerAdapter.
 * createView inflates the page, seeds it with placeholder items and wires tile clicks to open
 * BlackH5Activity at orgUrl plus the tapped position. setData later swaps in real items.
 * setmContext supplies the Activity that the click handler starts from.
 */
package com.lorbeno.uluc.enterprise.more;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.more.vip.VipPowerAdapter;
import com.lorbeno.uluc.enterprise.more.vip.VipPowerEntity;
import com.lorbeno.uluc.enterprise.more.vip.VipPowerItem;
import com.lorbeno.uluc.enterprise.more.vipcenter.BlackH5Activity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalImageHolderView implements Holder<VipPowerEntity> {
    /**
     * Activity used to start BlackH5Activity on a tile click; it must be set through setmContext
     * before any tile is tapped.
     */
    Activity mContext;
    List<VipPowerItem> dataList;
    RecyclerView recyclerView;
    VipPowerAdapter vipPowerAdapter;
    /**
     * Built once when the holder is constructed, so the token is the one SPUtil held at that
     * moment; ApiManager.IsStage() picks between two base addresses, and the query ends at
     * activeId= so a position can be appended.
     */
    private String orgUrl = !ApiManager.IsStage() ? "https://ops.vendor.example/rights/#/vipequity?token=" +
            SPUtil.getToken() + "&packageCode=def_pack&activeId=" : "https://testops.vendor.example/rights/#/vipequity?token=" +
            SPUtil.getToken() + "&packageCode=def_pack&activeId=";
    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_vip_power, null, false);
        recyclerView = view.findViewById(R.id.root);
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        // Two spans with horizontal orientation give two rows that grow sideways, so the eight
        // placeholders fill four columns.
        manager.setOrientation(GridLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        vipPowerAdapter = new VipPowerAdapter(R.layout.layout_vip_power_item);
        vipPowerAdapter.bindToRecyclerView(recyclerView);
         List<VipPowerItem> vipPowerEntities = new ArrayList<>();
        vipPowerEntities.add(new VipPowerItem());
        vipPowerEntities.add(new VipPowerItem());
        vipPowerEntities.add(new VipPowerItem());
        vipPowerEntities.add(new VipPowerItem());
        vipPowerEntities.add(new VipPowerItem());
        vipPowerEntities.add(new VipPowerItem());
        vipPowerEntities.add(new VipPowerItem());
        vipPowerEntities.add(new VipPowerItem());
        vipPowerAdapter.setNewData(vipPowerEntities);
        vipPowerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The adapter position becomes the activeId: the third tile (position 2) ends the
                // address with activeId=2.
                BlackH5Activity.goActivity(mContext,"会员尊享权益",orgUrl + position);
            }
        });
        return view;
    }

    /**
     * createView must have run first, since vipPowerAdapter is created there; dataList keeps a
     * reference to the list passed in.
     */
    public void setData(List<VipPowerItem> data){
        vipPowerAdapter.setNewData(data);
        dataList = data;
    }

    public void setmContext(Activity mContext) {
        this.mContext = mContext;
    }

    @Override
    public void UpdateUI(Context context, int position, VipPowerEntity data) {
    }
}
