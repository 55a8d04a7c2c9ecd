/*
 * Shows the organisations followed by the user id stored in SPUtil as a paged list with load-more.
 * The request callback, the load-more listener and the click handler share page and dataList.
 * Load-more raises page before each request, and the callback either replaces dataList (page 1) or
 * appends to it. An EventBus "follows" event, subscribed from initView until onDestroy, resets to
 * page 1 and reloads. Tapping a row opens the organisation as an H5 card or in OrgIndexActivity,
 * depending on ApiManager.isNewFunction().
 */
package com.lorbeno.uluc.enterprise.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;
import com.lorbeno.uluc.enterprise.home.search.OrgInfoAdapter;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.ResponseData;
import com.lorbeno.uluc.enterprise.ui.common.view.WebViewActivity;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyFollowsActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private OrgInfoAdapter mAdapter;
    /**
     * One-based number of the page last requested; a failed load-more rolls it back.
     */
    private int page = 1;
    /**
     * Clicks read rows from this list, so it must stay in the same order as the adapter's rows.
     */
    private List<OrgInfoEntity> dataList = new ArrayList<>();
    private TextView titleCenter;

    @Override
    public void initView(Bundle savedInstanceState) {

        // Paired with the unregister in onDestroy, so events stop once the activity is destroyed.
        EventBus.getDefault().register(this);
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = (TextView) bind(R.id.titleCenter);
        titleCenter.setText("我的关注");
        bind(R.id.titleRight).setVisibility(View.GONE);

        initRecycler();

    }

    private void initRecycler() {
        recyclerView = (RecyclerView) bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new OrgInfoAdapter(R.layout.layout_company_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                page++;
                getFollowOrgs();
            }
        }, recyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                final OrgInfoEntity item = dataList.get(position);

                if (ApiManager.isNewFunction()) {
                    // The first "Bearer " in the stored token is removed, so a stored "Bearer abc"
                    // is sent as token=abc.
                    Uri uri = Uri.parse(ApiManager.getInstance().getH5WebUrl() + "wap/common.html#/organizeCard?organizationId=" + item.getId() + "&token=" + SPUtil.getToken().replaceFirst("Bearer ", ""));
                    WebViewActivity.open(MyFollowsActivity.this, uri, item.getOrganizationName(), true);
                } else {
                    Intent intent = new Intent(MyFollowsActivity.this, OrgIndexActivity.class);

                    intent.putExtra("orgId", item.getId());
                    intent.putExtra("orgDesc", item.getOrganizationDescription());
                    startActivity(intent);
                }
            }
        });

        // Initial load of page 1.
        getFollowOrgs();

    }

    private void getFollowOrgs() {

        ApiManager.getInstance().getFollowOrg(page, SPUtil.getUserID(), this, new ApiManager.RequestCallbackListenser() {
            @Override
            public void callback(ResponseData responseData) {
                if (responseData.success) {
                    JSONObject dataObject = (JSONObject) responseData.data;
                    // No data object means there is nothing more to show, so load-more is closed
                    // without touching the list.
                    if (dataObject == null) {
                        mAdapter.loadMoreEnd();
                        return;
                    }
                    List<OrgInfoEntity> responseOrgList = new ArrayList<>();
                    responseOrgList.addAll(JsonUtil.parseArray(dataObject.optJSONArray("list").toString(), OrgInfoEntity.class));

                    // Page 1 replaces the list, as after a refresh event; later pages append and
                    // end the load-more spinner.
                    if (page == 1) {
                        dataList.clear();
                        dataList.addAll(responseOrgList);
                        mAdapter.setNewData(dataList);
                    } else {
                        dataList.addAll(responseOrgList);
                        mAdapter.notifyDataSetChanged();
                        mAdapter.loadMoreComplete();
                    }

                    // Either an empty page or the server's isLastPage flag stops further load-more
                    // requests; a missing flag reads as false.
                    if (responseOrgList.size() == 0) {
                        mAdapter.loadMoreEnd();
                    }
                    Boolean isLastPage = dataObject.optBoolean("isLastPage");
                    if (isLastPage) {
                        mAdapter.loadMoreEnd();
                    }

                } else if (page > 1) {
                    // Undoing the increment makes the next load-more retry the same page. A
                    // failure on page 2 sets page back to 1, and the next request asks for 2
                    // again. A failed first page changes nothing.
                    page--;
                    mAdapter.loadMoreFail();
                }
            }

        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusCarrier bus) {
        switch (bus.getEventType()) {
            case "follows":
                page = 1;
                getFollowOrgs();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_back) {
            finish();
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_my_follows;
    }
}
