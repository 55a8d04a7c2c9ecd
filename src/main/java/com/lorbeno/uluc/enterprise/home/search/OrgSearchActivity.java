/*
 * Runs an organisation search, lists the matches and opens an organisation page when a row is
 * tapped. A search starts from the confirm button or from a "searcgEt" intent extra, and later
 * pages come from the adapter's own load-more, which calls getSearchData with the next page
 * number. dataList backs the list: page 1 replaces it and later pages extend it. When a later page
 * fails, the page counter is rolled back and the adapter is told the load failed, so retrying asks
 * for the same page again.
 */
package com.lorbeno.uluc.enterprise.home.search;

import android.content.Intent;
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
import com.lorbeno.uluc.enterprise.home.KeyboardUtils;
import com.lorbeno.uluc.enterprise.home.OrgIndexActivity;
import com.lorbeno.uluc.enterprise.home.OrgInfoEntity;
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

public class OrgSearchActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleCenter;
    /**
     * Page last requested; load-more increments it first, and a failed later page undoes that
     * increment.
     */
    private int page = 1;
    private List<OrgInfoEntity> dataList = new ArrayList<>();

    private RecyclerView recyclerView;
    private OrgInfoAdapter mAdapter;
    private EditText searchEt;
    private String searchString;

    @Override
    public void initView(Bundle savedInstanceState) {
        searchString = getIntent().getStringExtra("searcgEt");
        bind(R.id.left_back).setOnClickListener(this);
        titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("单位搜索");
        bind(R.id.titleRight).setVisibility(View.GONE);
        searchEt = bind(R.id.edit_search);
        bind(R.id.text_ensure).setOnClickListener(this);
        initRecycler();
    }

    private void initRecycler(){
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new OrgInfoAdapter(R.layout.layout_company_item);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        // Load-more here is driven by the adapter when the list reaches its end, not by a pull
        // layout.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                page++;
                getSearchData(page,searchEt.getText().toString());
            }
        },recyclerView);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Positions index dataList, which must stay in the same order as the adapter's
                // rows.
                OrgInfoEntity item = dataList.get(position);
                Intent intent = new Intent(OrgSearchActivity.this, OrgIndexActivity.class);
                intent.putExtra("orgId", item.getId());
                intent.putExtra("orgDesc", item.getOrganizationDescription());
                startActivity(intent);
            }
        });

        // Search text handed in by the caller is put in the box and searched at once, while page
        // is still 1.
        if(!TextUtils.isEmpty(searchString)){
            searchEt.setText(searchString);
            getSearchData(page,searchString);
        }
    }

    /**
     * Requests one page of 10 organisation results and merges it into dataList. The page parameter
     * shadows the field, so the callbacks see the value for this request, and they write the field
     * through OrgSearchActivity.this when rolling back.
     */
    private void getSearchData(int page, String searchEt) {

        Map<String, String> map = new HashMap<>();
        // later pages continue from the creation time of the last loaded item
        if(page != 1 && dataList.size() != 0){
            // Both a cursor and the page number are sent; for example, page 2 after 10 rows uses
            // getCreateTime() of dataList.get(9).
            map.put("cursor","" + dataList.get(dataList.size() - 1).getCreateTime());
        }
        map.put("page", "" + page);
        map.put("pageSize",10 + "");
        map.put("searchKey",searchEt);
        map.put("searchType","ORG");
        ApiManager.getInstance()
                .getSearchData(map)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMsg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG,errorMsg);
                        // Only a later page is rolled back: a failed page 3 sets page to 2, so the
                        // next load-more asks for page 3 again. A failed page 1 is only logged.
                        if(page != 1){
                            OrgSearchActivity.this.page = page - 1;
                            mAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        KeyboardUtils.hideKeyboard(OrgSearchActivity.this.searchEt);
                        Log.i(TAG);
                        try {
                            String responseStr = value.string();
                            Log.i(TAG,"获取搜索数据:" + responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            int code = jsonObject.optInt("code");
                            if (100000 == code) {
                                List<OrgInfoEntity> dataEntityList = new ArrayList<>();
                                // If data or list is missing this throws, and the catch below
                                // handles it like a failed request.
                                dataEntityList = JsonUtil.parseArray(jsonObject.optJSONObject("data").optJSONArray("list").toString(),OrgInfoEntity.class);

                                // Page 1 replaces the rows; a later page appends them and ends the
                                // adapter's loading state.
                                if(page == 1){
                                    OrgSearchActivity.this.dataList.clear();
                                    dataList.addAll(dataEntityList);
                                    mAdapter.setNewData(dataList);
                                }else{
                                    dataList.addAll(dataEntityList);
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.loadMoreComplete();
                                }
                                // An empty page and an isLastPage flag each end load-more, so the
                                // adapter requests no further pages.
                                if(dataEntityList.size() == 0) {
                                    mAdapter.loadMoreEnd();
                                }
                                if (jsonObject.optJSONObject("data").optBoolean("isLastPage")) {
                                    mAdapter.loadMoreEnd();
                                }
                            }
                        } catch (Exception e) {
                            Log.e(TAG,"error:" + android.util.Log.getStackTraceString(e));
                            // Same rollback as in onError, so a later page that fails to parse can
                            // be requested again.
                            if(page != 1){
                                OrgSearchActivity.this.page = page - 1;
                                mAdapter.loadMoreFail();
                            }
                        }
                    }
                });
    }



    @Override
    public int getRootLayoutId() {
        return R.layout.activity_org_search;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                finish();
                break;
            // A new search resets page to 1 before fetching; an empty box only shows a prompt.
            case R.id.text_ensure:
                if(TextUtils.isEmpty(searchEt.getText())){
                    showToast("请输入搜索内容");
                }else{
                    page = 1;
                    getSearchData(page,searchEt.getText().toString());
                }

                break;
            default:
                break;
        }
    }
}
