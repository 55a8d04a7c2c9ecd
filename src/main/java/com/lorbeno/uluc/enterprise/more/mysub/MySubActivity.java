/*
 * Shows the user's bookings (我的预约) as a paged list with pull-to-refresh and load-more. initView
 * sets up the title bar, then the refresh listeners, then the recycler, which sends the first
 * request for page 1. Every request goes through getExhibitionList. Its callback stops both
 * refresh indicators and rolls the page field back when a load-more fails. It then replaces or
 * extends dataList, the list the adapter displays. Tapping a row opens that row's contentUrl in
 * H5Activity.
 */
package com.lorbeno.uluc.enterprise.more.mysub;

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

/**
 * @function 我的预约
 */
public class MySubActivity extends BaseActivity implements View.OnClickListener {


    private TextView titleTextView;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private MySubAdapter mAdapter;
    /**
     * Next page to request: starts at 1, is reset by refresh, is raised by load-more and is
     * lowered again by the callback on failure.
     */
    private int page = 1;
    /**
     * After page 1 arrives, the adapter holds this same list, so appending here changes what is
     * shown.
     */
    List<MySubEntity> dataList = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {

        bind(R.id.left_back).setOnClickListener(this);


        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("我的预约");
        bind(R.id.titleRight).setVisibility(View.GONE);
        // Must run before initRecycler, because initRecycler sends the first request and its
        // callback uses refreshLayout.
        setRefresh();
        initRecycler();
    }

    private void setRefresh() {

        refreshLayout = (SmartRefreshLayout) bind(com.holdingfuture.flutterapp.R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Turns load-more back on, since the callback switches it off once a short page
                // has arrived.
                refreshLayout.setEnableLoadMore(true);
                page = 1;
                getExhibitionList(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Advanced before the request; rolled back in the callback if the request fails.
                page++;
                getExhibitionList(page);
            }
        });

    }

    private void initRecycler() {
        recyclerView = (RecyclerView) bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new MySubAdapter(R.layout.layout_exhibition_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                String url = mAdapter.getItem(position).contentUrl;
                H5Activity.goActivity(MySubActivity.this,
                        "预约详情",
                        url,
                        null,
                        mAdapter.getItem(position).id);

            }
        });
        // The first load is for page 1 and comes after the adapter is set up, because the callback
        // writes to mAdapter.
        getExhibitionList(page);
    }

    /**
     * The parameter page is the page this request asked for; MySubActivity.this.page is the field,
     * which may have changed before the reply arrives.
     */
    private void getExhibitionList(final int page) {
        Map map = new HashMap();
        map.put("pageNum", page + "");
        map.put("pagesize", "10");
        ApiManager.getInstance().mySubList(map, MySubActivity.this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData data) {
                // Both indicators are stopped, since the callback does not know whether a refresh
                // or a load-more started it.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                // Example: load-more raises the field to 3 and the request for 3 fails, so the
                // field drops back to 2. If a refresh has reset the field to 1 in the meantime,
                // the field no longer equals 3 and is left alone.
                if (!data.success && page > 1 && MySubActivity.this.page == page) {
                    MySubActivity.this.page = page - 1;
                }
                if (data.success) {

                    if (data.data instanceof JSONObject) {
                        JSONObject jsonData = (JSONObject) data.data;
                        if (jsonData == null) return;

                        List<MySubEntity> list = JsonUtil.parseArray(jsonData.optJSONArray("list").toString(), MySubEntity.class);
                        //改造数据源
                        if (page == 1) {
                            // Page 1 replaces the contents and hands dataList itself to the
                            // adapter, so later pages only append and call notifyDataSetChanged.
                            dataList.clear();
                            dataList.addAll(list);
                            mAdapter.setNewData(dataList);
                        } else {
                            dataList.addAll(list);
                            mAdapter.notifyDataSetChanged();
                        }
                        // The request asks for 10 items, so a reply of, say, 7 means nothing more
                        // to fetch until the next refresh.
                        if (list.size() < 10) {//判定加载更多完毕
                            refreshLayout.setEnableLoadMore(false);
                        }

                    }

                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.left_back) {
            this.finish();
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_my_sub;
    }
}
