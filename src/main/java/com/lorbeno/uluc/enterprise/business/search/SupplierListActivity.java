/*
 * Searches suppliers by keyword and shows them in a vertical list with load-more paging. A keyword
 * from the launching intent, or one typed and confirmed with ensure, is sent to getSearchData as
 * page 1. Scrolling to the end raises page and requests the next batch, using the createTime of
 * the last loaded item as the cursor. The load-more listener, the click handler and the response
 * callbacks all share page and dataList: page 1 replaces the list and later pages append to it. A
 * failed load-more steps page back, so the next attempt requests the same page.
 */
package com.lorbeno.uluc.enterprise.business.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询供应商
 */

public class SupplierListActivity extends BaseActivity implements View.OnClickListener
{

    private RecyclerView recyclerView;
    private EditText searchEt;
    private SupplierAdapter mAdapter;

    /**
     * One-based page counter. A value of 1 means a fresh search that replaces the list; higher
     * values mean an appended batch.
     */
    private int page = 1;
    /**
     * Backing list given to the adapter by setNewData. Later pages are added to this same list, so
     * notifyDataSetChanged is enough to show them.
     */
    private List<SupplierEntity> dataList = new ArrayList<>();
    private TextView titleCenter;
    private String searchString;

    @Override
    public void initView(Bundle savedInstanceState)
    {
        // Optional starting keyword, read from the extra searcgEt. When present, initRecycler puts
        // it in the box and runs the first search.
        searchString = getIntent().getStringExtra("searcgEt");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = (TextView) bind(R.id.titleCenter);
        titleCenter.setText("供应商搜索");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = (EditText) bind(R.id.edit_search);
        bind(R.id.text_ensure).setOnClickListener(this);
        initRecycler();
    }

    private void initRecycler()
    {
        recyclerView = (RecyclerView) bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mAdapter = new SupplierAdapter(R.layout.layout_company_item);
        mAdapter.bindToRecyclerView(recyclerView);
        // The empty view appears whenever the adapter holds no items, for example before any
        // search or after an empty first page.
        mAdapter.setEmptyView(R.layout.view_empty);

        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener()
        {
            @Override
            public void onLoadMoreRequested()
            {
                // page is raised before the request, so getSearchData receives a value above 1 and
                // appends. The keyword is reread from the box, not taken from searchString.
                page++;
                if(!TextUtils.isEmpty(searchEt.getText())){
                    getSearchData(page, searchEt.getText().toString());
                }
            }
        }, recyclerView);

        //查询
        if (!TextUtils.isEmpty(searchString))
        {
            searchEt.setText(searchString);
            getSearchData(page, searchString);
        }
    }


    /**
     * Builds the query: ten items per page, the keyword, and the fixed search type ORG_SELL. For
     * example, on page 2 with a last loaded createTime of 1234, the map also carries cursor
     * "1234".
     */
    private void getSearchData(int page, String searchKey)
    {
        Map<String, String> map = new HashMap<>();
        if (page != 1)
        {
            // With an empty list there is no last item, so no cursor is sent.
            if (dataList.size() != 0)
            {
                map.put("cursor", "" + dataList.get(dataList.size() - 1).createTime);
            }
        }
        map.put("pageSize", "10");
        map.put("searchKey", searchKey);
        map.put("searchType", "ORG_SELL");

        // Same scheduling as the other screens: IO for the request, the main thread for results,
        // lifecycle binding, and a two-second throttleFirst.
        ApiManager.getInstance().getSearchData(map)
                .subscribeOn(Schedulers.io())//在IO线程中，进行网络请求
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())//回到主线程中，处理请求结果
                .subscribe(new Observer<ResponseBody>()
                {
                    @Override
                    public void onSubscribe(Disposable d)
                    {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody value)
                    {
                        Log.i(TAG);
                        try
                        {
                            String response = value.string();
                            Log.i(TAG, "获取搜索数据:" + response);
                            JSONObject rep = new JSONObject(response);
                            // Only code 100000 is handled. The rows are read from data.list.
                            if (100000 == rep.optInt("code"))
                            {
                                List<SupplierEntity> entityList = new ArrayList<>();
                                JSONObject dataObje = rep.optJSONObject("data");
                                JSONArray array = dataObje.optJSONArray("list");
                                entityList = JsonUtil.parseArray(array.toString(), SupplierEntity.class);

                                // This page is the method parameter captured by the observer. It
                                // is 1 for a fresh search, which clears and reloads the list; any
                                // other value appends and ends the load-more spinner.
                                if (page == 1)
                                {
                                    dataList.clear();
                                    dataList.addAll(entityList);
                                    mAdapter.setNewData(dataList);
                                } else
                                {
                                    dataList.addAll(entityList);
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.loadMoreComplete();
                                }
                                // An empty batch or isLastPage both call loadMoreEnd, which stops
                                // further load-more requests. One response can trigger both calls.
                                if (entityList.size()==0)
                                {
                                    mAdapter.loadMoreEnd();
                                }
                                boolean lastPage = dataObje.optBoolean("isLastPage");
                                if (lastPage)
                                {
                                    mAdapter.loadMoreEnd();
                                }
                            }

                        } catch (Exception e)
                        {
                            // Read or parse failures are only logged; the list and page are left
                            // unchanged.
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // Network errors are logged and shown to the user.
                        final String errStr = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errStr);
                        showToast(errStr);
                        // The parameter shows whether this was a load-more request. Only then is
                        // the field stepped back, never below 1, and the adapter told the load
                        // failed, so a retry asks for the same page. A failed first page only
                        // shows the message.
                        if (page != 1)
                        {
                            if (SupplierListActivity.this.page > 1)
                            {
                                SupplierListActivity.this.page--;
                            }
                            mAdapter.loadMoreFail();
                        }

                    }

                    @Override
                    public void onComplete()
                    {

                    }
                });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.left_back:
                finish();
                break;
            case R.id.text_ensure:
                /**
                 * 请求搜索接口
                 */
                if (TextUtils.isEmpty(searchEt.getText()))
                {
                    showToast("请输入搜索内容");
                } else
                {
                    // A new search resets page to 1, so the response replaces the list and no
                    // cursor is sent.
                    page = 1;
                    getSearchData(page, searchEt.getText().toString());
                }
                break;
        }
    }

    @Override
    public int getRootLayoutId()
    {
        return R.layout.activity_supplier_list;
    }
}
