/*
 * Runs a product-only search whose results load page by page. Text from the intent, when present,
 * is shown in the box and requested as page 1. Confirm stores the box text in searchString and
 * restarts at page 1. Reaching the end of the list increments page and asks for the next batch of
 * searchString, using the last loaded item's createTime as the cursor. Results pile up in
 * dataList, which backs both the adapter and the click lookup, and when a later page fails the
 * counter is stepped back so the next scroll asks again.
 */
package com.lorbeno.uluc.enterprise.home.search;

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
import com.lorbeno.uluc.enterprise.business.ProductItem;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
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

import org.json.JSONObject;

public class BussinessSearchActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private GoodsInfoAdapter mAdapter;
    private EditText searchEt;
    private String searchString;
    private int page = 1;
    /**
     * This same list instance is handed to setNewData, so appending to it and calling
     * notifyDataSetChanged is enough to show new rows; clearing it on page 1 keeps the instance.
     */
    private List<ProductItem> dataList=new ArrayList<>();
    private TextView titleCenter;

    @Override
    public void initView(Bundle savedInstanceState) {
        // The incoming text is stored here but copied into the box only in initRecycler, and only
        // when it is not empty.
        searchString = getIntent().getStringExtra("searcgEt");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("商品搜索");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = bind(R.id.edit_search);
        bind(R.id.text_ensure).setOnClickListener(this);
        initRecycler();
    }

    private void initRecycler() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new GoodsInfoAdapter(R.layout.layout_company_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        // The page counter is advanced before the text check. A request is sent only for the last
        // confirmed search text.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                if (!TextUtils.isEmpty(searchString)) {
                    getSearchData(page, searchString);
                }
            }
        }, recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The item is read from dataList by adapter position, which relies on dataList
                // being the adapter's own data.
                ProductItem productItem = dataList.get(position);
                Bundle bun = new Bundle();
                bun.putParcelable("ProductItem",productItem);
                lunchActivityNoFinish(GoodsDetailActivity.class, bun);
            }
        });
        // Without incoming text no request is made and the list starts on its empty view until the
        // user confirms a search.
        if (!TextUtils.isEmpty(searchString)) {
            searchEt.setText(searchString);
            getSearchData(page, searchString);
        }

    }

    /**
     * For any page after the first, with items already loaded, the cursor is the last item's
     * createTime: if that item has createTime 42, cursor is "42". Page 1, or an empty list, sends
     * no cursor. The page number itself is not part of the request.
     */
    private void getSearchData(int page, String search) {
        Map<String, String> map = new HashMap<>();
        if (page!= 1&&dataList.size()!=0){
            map.put("cursor", "" +dataList.get(dataList.size()-1).createTime);
        }
        map.put("pageSize", "10");
        map.put("searchKey", search);
        map.put("searchType", "GOODS");
        ApiManager.getInstance().getSearchData(map)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        KeyboardUtils.hideKeyboard(searchEt);
                        Log.i(TAG);
                        try {
                            String result = response.string();
                            Log.i(TAG, "获取搜索数据:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            if (100000 == jsonObject.optInt("code")) {
                                List<ProductItem> productItems = new ArrayList<>();
                                String goodsListData= jsonObject.optJSONObject("data").optJSONArray("list").toString();
                                List<ProductItem> goodsList =JsonUtil.parseArray(goodsListData,ProductItem.class);
                                // page here is the request's own parameter, not the field, so a
                                // slow response is filed under the page it was asked for. Page 1
                                // replaces the contents, while later pages append and close the
                                // current load-more.
                                if (page==1){
                                    dataList.clear();
                                    dataList.addAll(goodsList);
                                    mAdapter.setNewData(dataList);
                                }else {
                                    dataList.addAll(goodsList);
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.loadMoreComplete();
                                }
                                // Load-more stops either when a batch comes back empty or when the
                                // server marks the last page; a missing isLastPage reads as false.
                                if (goodsList.size() == 0)
                                    mAdapter.loadMoreEnd();
                                if (Boolean.valueOf(jsonObject.optJSONObject("data").optBoolean("isLastPage"))){
                                    mAdapter.loadMoreEnd();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            // A parse failure on a later page steps the field back, so if page 3
                            // fails the field returns to 2 and the next scroll asks for page 3
                            // again.
                            if (page != 1) {
                                BussinessSearchActivity.this.page = page - 1;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMsg);
                        // A failure on page 1 is only logged. On later pages the counter rolls
                        // back, the adapter shows its failed-load state and the error is shown as
                        // a toast.
                        if (page != 1) {
                            BussinessSearchActivity.this.page = page - 1;
                            mAdapter.loadMoreFail();
                            showToast(errorMsg);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.text_ensure:
                if (TextUtils.isEmpty(searchEt.getText())) {
                    showToast("请输入搜索内容");
                    return;
                }
                page = 1;
                // searchString is what load-more reads, so storing the confirmed text here makes
                // later pages continue the same search even if the box is edited afterwards.
                searchString = searchEt.getText().toString();
                getSearchData(page, searchString);
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        // Supplies the single-list layout whose ids initView and initRecycler bind.
        return R.layout.activity_bussiness_search;
    }


}
