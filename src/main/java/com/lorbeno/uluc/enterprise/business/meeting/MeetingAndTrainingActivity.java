/*
 * Shows a paged list of meetings of one type, taken from the launching intent's "type" extra:
 * business meetings when it equals BUSINESS_MEETING, training meetings otherwise. Pull-to-refresh
 * resets the shared page counter to 1, and load-more advances it. Both then call
 * getExhibitionList, whose callback replaces or extends dataList and switches off load-more once a
 * page returns fewer than ten items. Tapping a row opens its contentUrl in H5Activity with the
 * same title, the type and the meeting id.
 */
package com.lorbeno.uluc.enterprise.business.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.search.H5Activity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MeetingAndTrainingActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTextView;
    private RecyclerView recyclerView;
    private MeetingAdapter mAdapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * The 1-based number of the last page requested. The refresh and load-more listeners share it,
     * and the response callback rolls it back when a later page fails.
     */
    private int page = 1;
    private String type;
    /**
     * Holds every page loaded since the last refresh. It is given to the adapter on page 1, and
     * later pages are appended to it before notifyDataSetChanged.
     */
    List<MeetingEntity> dataList = new ArrayList<>();
    /**
     * The type string becomes the request's meetingType filter and also picks the screen title.
     */
    public static void goActivity(Activity activity, String type){
        Intent intent=new Intent(activity,MeetingAndTrainingActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
    }
    @Override
    public void initView(Bundle savedInstanceState) {
        // A missing extra leaves type null. The constant-first equals then picks the training
        // title rather than throwing.
        type = getIntent().getStringExtra("type");
        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = bind(R.id.titleCenter);
        if("BUSINESS_MEETING".equals(type)) {
            titleTextView.setText("商务会议");
        }else{
            titleTextView.setText("培训会议");
        }
        bind(R.id.titleRight).setVisibility(View.GONE);
        // The refresh layout must be bound before initRecycler, because initRecycler sends the
        // first request and its callback calls refreshLayout.
        setRefresh();
        initRecycler();
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_meeting_and_training;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
        }
    }

    private void setRefresh() {
        //SmartRefreshLayout，刷新控件
        refreshLayout = bind(com.holdingfuture.flutterapp.R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Load-more may have been switched off by an earlier short page.
                refreshlayout.setEnableLoadMore(true);
                page = 1;
                getExhibitionList(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The counter is raised before the request; a failed response restores the
                // previous value.
                page++;
                getExhibitionList(page);
            }
        });
    }

    private void initRecycler() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new MeetingAdapter(R.layout.layout_exhibition_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String url = mAdapter.getItem(position).contentUrl;
                String title = "BUSINESS_MEETING".equals(type)?"商务会议":"培训会议";
                H5Activity.goActivity(MeetingAndTrainingActivity.this,title,url,type,mAdapter.getItem(position).id);
            }
        });
        // This is the first load, for page 1.
        getExhibitionList(page);
    }
    /**
     * The parameter page shadows the field. The callback compares the two to tell whether a newer
     * refresh or load has already moved the field on.
     */
    private void getExhibitionList(final int page) {
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", "" + page);
        // The page size must agree with the fewer-than-10 check in the callback.
        map.put("pagesize", "10");
        map.put("meetingType",type);
        ApiManager.getInstance().getMeetingList(map, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData response) {
                // Both spinners are stopped on every response, whether it succeeded or failed.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (response.success && (response.data instanceof JSONObject)) {
                    JSONObject jsonObject = (JSONObject) response.data;
                    if (jsonObject == null) {
                        return;
                    }
                    List<MeetingEntity> list = JsonUtil.parseArray(jsonObject.optJSONArray("list").toString(), MeetingEntity.class);
                    if (page == 1) {
                        dataList.clear();
                        dataList.addAll(list);
                        mAdapter.setNewData(dataList);
                    } else {
                        dataList.addAll(list);
                        mAdapter.notifyDataSetChanged();
                    }
                    // For example, a page of 7 items means there is no further page, so load-more
                    // stays off until the next refresh turns it back on.
                    if (list.size() < 10) {
                        refreshLayout.setEnableLoadMore(false);
                    }

                } else if (page > 1 && MeetingAndTrainingActivity.this.page == page) {
                    MeetingAndTrainingActivity.this.page = page - 1;
                }
            }
        });
    }
}
