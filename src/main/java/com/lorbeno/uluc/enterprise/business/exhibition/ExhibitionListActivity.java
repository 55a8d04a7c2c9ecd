/*
 * Paged exhibition list with pull-to-refresh and load-more. The page field holds the last
 * requested page: refresh resets it to 1, load-more increments it, and each response either
 * replaces or extends dataList, which the adapter displays. A page with fewer than 10 rows turns
 * load-more off until the next refresh turns it back on. Tapping a row opens H5Activity with the
 * org or user content URL, chosen by the type extra.
 */
package com.lorbeno.uluc.enterprise.business.exhibition;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import java.util.List;

import org.json.JSONObject;

public class ExhibitionListActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleTextView;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private int page = 1;
    private ExhibitionAdapter mAdapter;

    /**
     * Set from the extra that goActivity writes. "org" selects orgContentUrl, and any other value,
     * including null, selects userContentUrl.
     */
    private String type;

    @Override
    public void initView(Bundle savedInstanceState) {
        type = getIntent().getStringExtra("type");

        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("绿色展会");

        bind(R.id.titleRight).setVisibility(View.GONE);
        setRefresh();
        initRecycler();
    }

    private void setRefresh() {
        refreshLayout = (SmartRefreshLayout) bind(com.holdingfuture.flutterapp.R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                // Load-more may have been disabled by an earlier short page, so a refresh turns it
                // back on before fetching page 1.
                refreshlayout.setEnableLoadMore(true);
                page = 1;
                getExhibitionList(page);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page is incremented before the request; if the request fails, the callback
                // rolls it back.
                page++;
                getExhibitionList(page);
            }
        });
    }

    private void initRecycler() {
        recyclerView = (RecyclerView) bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ExhibitionAdapter(R.layout.layout_exhibition_item);
        // setEmptyView(int) inflates the layout against the bound RecyclerView, so binding has to
        // happen first.
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Example: with type "people" a tap on row 2 opens that row's userContentUrl, and
                // type and id are also passed to H5Activity.
                String url = "org".equals(type)?mAdapter.getItem(position).orgContentUrl:
                        mAdapter.getItem(position).userContentUrl;
                H5Activity.goActivity(ExhibitionListActivity.this,"展会详情",url,
                        type,mAdapter.getItem(position).id);

            }
        });
        // The first load uses page 1, its initial value.
        getExhibitionList(page);

    }

    /**
     * Holds the rows of every loaded page in order; a page-1 response clears it before refilling.
     */
    List<ExhibitionEntity> dataList = new ArrayList<>();

    /**
     * The parameter shadows the page field. In the callback the parameter says which page this
     * response is for, and a failed later page is rolled back only if the field still equals it,
     * so a refresh that reset the field to 1 is not undone.
     */
    private void getExhibitionList(int page) {
        ApiManager.getInstance().getExhibitionList(page, this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                // Both indicators are stopped on every response, since either refresh or load-more
                // could have started the request.
                refreshLayout.finishLoadMore();
                refreshLayout.finishRefresh();
                if (responseData.success) {
                    // Data that is not a JSONObject ends the callback with the list unchanged.
                    if (!(responseData.data instanceof JSONObject)) {
                        return;
                    }
                    JSONObject jsonObject = (JSONObject) responseData.data;
                    if (jsonObject == null) {
                        return;
                    }
                    List<ExhibitionEntity> orgClassificationEntities = JsonUtil.parseArray(jsonObject.optJSONArray("list").toString(), ExhibitionEntity.class);
                    // Page 1 replaces the list through setNewData; later pages append and only
                    // notify the adapter.
                    if (page == 1) {
                        dataList.clear();
                        dataList.addAll(orgClassificationEntities);
                        mAdapter.setNewData(dataList);
                    } else {
                        dataList.addAll(orgClassificationEntities);
                        mAdapter.notifyDataSetChanged();
                    }
                    // A short page is treated as the last. Example: with 25 exhibitions, pages
                    // return 10, 10 and 5 rows, and the third turns load-more off. With exactly
                    // 20, a third request returns 0 rows and does the same.
                    if (orgClassificationEntities.size() < 10) {
                        refreshLayout.setEnableLoadMore(false);
                    }

                } else if (page > 1 && ExhibitionListActivity.this.page == page) {
                    // The page was not loaded, so the next load-more asks for it again.
                    ExhibitionListActivity.this.page = page - 1;
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
        }
    }
    @Override
    public int getRootLayoutId() {
        return R.layout.activity_exhibition_list;
    }

    /**
     * Opens the list with the given type string, which decides the detail URL used on row taps.
     */
    public static void goActivity(Activity activity,String type){
        Intent intent = new Intent(activity,ExhibitionListActivity.class);
        intent.putExtra("type",type);
        activity.startActivity(intent);
    }

}
