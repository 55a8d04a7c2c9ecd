/*
 * Lists logistics units fetched from the server and opens the detail screen for a tapped row,
 * while the right title button opens CollectLogisticsActivity. getLogistics loads the list once,
 * when the recycler is set up. It parses data.list into LogisticEntity objects and gives the list
 * to LogisticAdapter, with itemList holding the same list for position lookups. There is no
 * onActivityResult here, so nothing reloads after a collect or cancel on the detail screen.
 */
package com.lorbeno.uluc.enterprise.business.logisticsmanage;

import android.os.Bundle;
import android.view.View;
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的物流单位列表
 */
public class MyLogisticsActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleRight;

    private RecyclerView recyclerView;
    private LogisticAdapter mAdapter;

    /**
     * After each successful load this is the same list object the adapter holds, so adapter
     * positions index it directly.
     */
    List<LogisticEntity> itemList = new ArrayList<>();


    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        // The right title button is labelled here and, through onClick, leads to the collected
        // list.
        titleRight.setOnClickListener(this);
        titleRight.setText("我的物流");
        ((TextView) bind(R.id.titleCenter)).setText("物流管理");
        initRecyclerView();

    }

    private void initRecyclerView() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LogisticAdapter(R.layout.layout_logistic_item,this);
        mAdapter.bindToRecyclerView(recyclerView);
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {

                    case R.id.layout_content: {

                        Bundle bundle = new Bundle();
                        // Uses the same Bundle key that LogisticsDetailActivity reads.
                        bundle.putParcelable("logisticEntity", itemList.get(position));
                        // Started without a request code, so the list is not refreshed when the
                        // user returns from the detail screen.
                        lunchActivityNoFinish(LogisticsDetailActivity.class, bundle);
                    }
                }
            }
        });

        // The first load runs only after the adapter is bound, so the response always has an
        // adapter to fill.
        getLogistics();
    }

    private void getLogistics() {
        // Uses the same threading as the collected list: the request runs on io and callbacks on
        // the main thread, tied to the lifecycle. throttleFirst passes one emission and drops any
        // others within the next two seconds.
        ApiManager.getInstance().getLogistics("")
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
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            String str = value.string();
                            Log.i(TAG, "获取物流:" + str);
                            JSONObject object1 = new JSONObject(str);
                            // Code 100000 is the success check; any other code shows the server
                            // message as a toast.
                            if (100000 == object1.optInt("code")) {
                                itemList.clear();
                                JSONObject data = object1.optJSONObject("data");
                                // If data or list is missing, the dereference here throws and the
                                // catch only logs it.
                                JSONArray jsonArray = data.optJSONArray("list");
                                itemList = JsonUtil.parseArray(jsonArray.toString(), LogisticEntity.class);
                                mAdapter.setNewData(itemList);
                            } else {
                                showToast(object1.optString("message"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; the user sees no toast.
                        String netError = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, netError);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.titleRight:
               // Opens the list of collected units.
               lunchActivity(CollectLogisticsActivity.class);
                break;
            case R.id.left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_my_logistics;
    }
}
