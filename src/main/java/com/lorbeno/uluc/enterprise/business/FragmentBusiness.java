/*
 * Builds the app-square tab: a title bar showing only its centre text, a search bar, and three
 * four-column grids of shortcut tiles. initView binds the views, then each initRecycler method
 * gives its grid its own BusinessAdapter, a fixed list of label-and-icon items and a click
 * listener. Each listener switches on the tapped position, so the order in which items are added
 * decides which screen a tile opens. Most tiles start an activity through lunchActivity. The
 * training tile goes through MeetingAndTrainingActivity.goActivity with a mode string, and the
 * search bar opens SearchBussinessActivity through onClick.
 */
package com.lorbeno.uluc.enterprise.business;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseFragment;
import com.lorbeno.uluc.enterprise.business.buymanage.BuyManageActivity;
import com.lorbeno.uluc.enterprise.business.exhibitionnew.ExhibitionActivity;
import com.lorbeno.uluc.enterprise.business.findfriend.FindFriendActivity;
import com.lorbeno.uluc.enterprise.business.meeting.MeetingAndTrainingActivity;
import com.lorbeno.uluc.enterprise.business.salesmanage.SalesManageActivity;
import com.lorbeno.uluc.enterprise.business.search.OrgListActivity;
import com.lorbeno.uluc.enterprise.business.search.SearchBussinessActivity;
import com.lorbeno.uluc.enterprise.call.CallActivity;

import java.util.ArrayList;
import java.util.List;

public class FragmentBusiness extends BaseFragment implements View.OnClickListener {


    private TextView titleTextView;
    /**
     * Each grid keeps its view and adapter as a pair: recyclerView and mAdapter serve the first
     * grid, and the fields with suffix 2 and 3 serve the second and third.
     */
    private RecyclerView recyclerView;
    private BusinessAdapter mAdapter;
    private RecyclerView recyclerView2;
    private BusinessAdapter mAdapter2;
    private RecyclerView recyclerView3;
    private BusinessAdapter mAdapter3;


    @Override
    public int getRootLayoutId() {
        return R.layout.fragment_business;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        titleTextView = bind(R.id.titleCenter);
        titleTextView.setText("应用广场");
        // Only the centre title stays visible; the back and right title views are hidden, and taps
        // on the search bar are routed to onClick.
        bind(R.id.left_back).setVisibility(View.GONE);
        bind(R.id.titleRight).setVisibility(View.GONE);
        bind(R.id.searchParent).setOnClickListener(this);
        initRecycler();
        initRecycler2();
        initRecycler3();
    }

    private void initRecycler3() {
        recyclerView3 = bind(R.id.recycler3);
        // Four columns, so the two items added below fill half of a single row.
        recyclerView3.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mAdapter3 = new BusinessAdapter(R.layout.layout_bussiness_item);
        // bindToRecyclerView attaches the adapter to this grid, so no separate setAdapter call is
        // needed.
        mAdapter3.bindToRecyclerView(recyclerView3);
        List<BussinessItem> itemList = new ArrayList<>();
        itemList.add(new BussinessItem("精准扶贫", R.drawable.icon_help_poor));
        itemList.add(new BussinessItem("公益商城", R.drawable.icon_help_market));
        mAdapter3.setNewData(itemList);
        mAdapter3.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Position 0 opens HelpPoorActivity; position 1 only shows a toast and opens no
                // screen.
                switch (position){
                    case 0:
                        lunchActivity(HelpPoorActivity.class);
                        break;
                    case 1:
                        showToast("正在加紧建设...");
                        break;

                }
            }
        });
    }

    private void initRecycler() {

        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mAdapter = new BusinessAdapter(R.layout.layout_bussiness_item);
        mAdapter.bindToRecyclerView(recyclerView);
        // The add order is the routing key for the switch below: index 0 opens FindFriendActivity,
        // 1 OrgListActivity, 2 ExhibitionActivity and 3 the training mode of
        // MeetingAndTrainingActivity.
        List<BussinessItem> itemList = new ArrayList<>();
        itemList.add(new BussinessItem("找人脉", R.drawable.icon_find_friend));
        itemList.add(new BussinessItem("企业鹰眼", R.drawable.icon_search_org_detail));
        itemList.add(new BussinessItem("绿色展会", R.drawable.icon_exhibition_show));
        itemList.add(new BussinessItem("培训会议", R.drawable.icon_meeting_training));
        mAdapter.setNewData(itemList);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position){
                    case 0:
                        lunchActivity(FindFriendActivity.class);
                        break;
                    case 1:
                        lunchActivity(OrgListActivity.class);
                        break;
                    case 2:
                        lunchActivity(ExhibitionActivity.class);
                        break;
                    case 3:
                        // Passes the "TRAIN_MEETING" mode string instead of launching by class, so
                        // one activity can serve more than one meeting type.
                        MeetingAndTrainingActivity.goActivity(getActivity(),"TRAIN_MEETING");
                        break;
                    case 4:
                        MeetingAndTrainingActivity.goActivity(getActivity(),"BUSINESS_MEETING");
                        break;
                }
            }
        });
    }

    private void initRecycler2() {
        recyclerView2 = bind(R.id.recycler2);
        recyclerView2.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        mAdapter2 = new BusinessAdapter(R.layout.layout_bussiness_item);
        mAdapter2.bindToRecyclerView(recyclerView2);
        // Index 0 opens BuyManageActivity and index 1 opens SalesManageActivity, matching the add
        // order.
        List<BussinessItem> itemList = new ArrayList<>();
        itemList.add(new BussinessItem("我的采购", R.drawable.icon_my_product));
        itemList.add(new BussinessItem("我的销售", R.drawable.icon_my_sell));
        mAdapter2.setNewData(itemList);
        mAdapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (position){
                    case 0:
                        lunchActivity(BuyManageActivity.class);
                        break;
                    case 1:
                        lunchActivity(SalesManageActivity.class);
                        break;
                    case 2:
                        lunchActivity(CallActivity.class);
                        break;

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the search bar is registered with this listener, so taps on any other id do
        // nothing.
        if (v.getId()==R.id.searchParent) {
            lunchActivity(SearchBussinessActivity.class);
        }
    }
}
