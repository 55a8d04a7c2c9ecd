/*
 * Shows the logistics units the user has collected in a list and opens a detail screen for a
 * tapped row. getLogistics fetches the collection over the network, parses its data.list array
 * into LogisticEntity objects and hands that list to LogisticAdapter. itemList keeps the same list
 * so a row position can be mapped back to an entity. The detail screen is started for a result,
 * and a RESULT_OK reply carrying the GODETAIL request code reloads the list, so it reflects a
 * collect or cancel done there.
 */
package com.lorbeno.uluc.enterprise.business.logisticsmanage;

import android.content.Intent;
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
 * 我收藏的物流单位列表
 */
public class CollectLogisticsActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleRight;
    /**
     * Request code that ties the detail screen's result back to onActivityResult; only results
     * carrying it cause a reload.
     */
    private final int GODETAIL = 6401;

    private RecyclerView recyclerView;
    private LogisticAdapter mAdapter;

    /**
     * After each successful load this is the list the adapter was given by setNewData, so an
     * adapter position indexes the same entity here; it is empty until the first response.
     */
    List<LogisticEntity> itemList = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        // This screen has no right-hand title action.
        goneView(titleRight);
        ((TextView) bind(R.id.titleCenter)).setText("我的物流");
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new LogisticAdapter(R.layout.layout_logistic_item, this);
        mAdapter.bindToRecyclerView(recyclerView);
        // Shown while the adapter holds no rows, that is before the first successful load or when
        // the server returns an empty list.
        mAdapter.setEmptyView(R.layout.view_empty);
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        // Row taps arrive through the child view layout_content, which LogisticAdapter registers
        // with addOnClickListener in convert.
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                switch (view.getId()) {

                    case R.id.layout_content: {

                        Bundle bundle = new Bundle();
                        // The entity travels as a Parcelable under the key that
                        // LogisticsDetailActivity reads with getParcelableExtra.
                        bundle.putParcelable("logisticEntity", itemList.get(position));
                        // Started for a result so that onActivityResult can reload after the
                        // detail screen changes the collect state.
                        lunchActivityForResult(LogisticsDetailActivity.class, GODETAIL, bundle);
                    }
                }
            }
        });

        // The first load runs only after the adapter is bound, so the response always has an
        // adapter to fill.
        getLogistics();
    }

    private void getLogistics() {
        // The request runs on the io scheduler and results are delivered on the main thread for
        // the UI updates. bindToLifecycle ties the stream to this activity, and throttleFirst
        // passes one emission and drops any others within the next two seconds.
        ApiManager.getInstance().getLogisticsCollect()
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the subscription with the base activity's disposables.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            String str = value.string();
                            Log.i(TAG, "获取物流:" + str);
                            JSONObject object1 = new JSONObject(str);
                            // Only a body whose code field equals 100000 is treated as success;
                            // any other code shows the server message as a toast and leaves the
                            // list unchanged.
                            if (100000 == object1.optInt("code")) {
                                JSONObject data = object1.optJSONObject("data");
                                // If data or list is absent, the dereference that follows throws,
                                // the catch only logs it, and the previous list stays on screen.
                                JSONArray jsonArray = data.optJSONArray("list");
                                List<LogisticEntity> parsedList = JsonUtil.parseArray(jsonArray.toString(), LogisticEntity.class);
                                itemList.clear();
                                // The parsed list replaces itemList rather than being copied into
                                // it, so itemList and the adapter data are the same object.
                                itemList = parsedList;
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
                        // Network or HTTP failures are turned into a message and only logged; the
                        // user sees no toast.
                        String netError = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, netError);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //收藏或取消状态改变
        if (resultCode == RESULT_OK && requestCode == GODETAIL) {

            getLogistics();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.left_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_collect_logistics;
    }
}
