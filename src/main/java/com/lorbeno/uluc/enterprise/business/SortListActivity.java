/*
 * Lists the user's categories and lets the user pick, edit, delete or add one. initRecyclerView
 * wires the adapter and loads the list through getSort; a delete reloads on success, while edit
 * and add open SortAddActivity with request code ADD_SORT and onActivityResult reloads when it
 * returns RESULT_OK. Tapping a row's content returns the chosen SortItem to the caller under
 * "sortItem" with RESULT_OK, and leaving by the back arrow or the back key returns
 * RESULT_CANCELED. itemList is the list the adapter shows, so adapter positions index it directly.
 */
package com.lorbeno.uluc.enterprise.business;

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

public class SortListActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerView;
    private SortAdapter sortAdapter;
    private TextView titleRight;
    /**
     * Request code shared by the add and edit launches, so a successful save from either triggers
     * the same reload.
     */
    private final int ADD_SORT = 6544;
    /**
     * Replaced rather than refilled on each successful load and then handed to the adapter with
     * setNewData, which keeps click positions and adapter rows pointing at the same list.
     */
    List<SortItem> itemList = new ArrayList<>();

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_sort_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {


        bind(R.id.left_back).setOnClickListener(this);

        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("添加");


        TextView titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("选择分类");


        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sortAdapter = new SortAdapter(R.layout.layout_sort_item);
        // bindToRecyclerView comes before setEmptyView, which inflates the empty layout against
        // that RecyclerView; view_empty shows whenever the data is empty, for example before the
        // first load returns.
        sortAdapter.bindToRecyclerView(recyclerView);
        sortAdapter.setEmptyView(R.layout.view_empty);
        sortAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });

        // Dispatches on the child view ids registered in SortAdapter.convert; position indexes
        // itemList, which is the adapter's data after each load.
        sortAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btn_delete:
                        // Only the id is sent, and the row is not removed locally; the list is
                        // fetched again after a successful delete.
                        deleteSort(itemList.get(position).id);
                        break;

                    case R.id.btn_update:
                        Bundle bundle = new Bundle();
                        // Passing the item opens SortAddActivity in edit mode for that category.
                        bundle.putParcelable("sortItem", itemList.get(position));
                        lunchActivityForResult(SortAddActivity.class, ADD_SORT, bundle);
                        break;

                    // Selecting a category: the item is returned to whoever started this screen
                    // for a result, then the screen closes.
                    case R.id.layout_content:
                        Intent intent = new Intent();
                        intent.putExtra("sortItem", itemList.get(position));
                        setResult(RESULT_OK, intent);
                        finish();
                        break;
                }


            }
        });
        // The first load runs only after the adapter and listeners are in place, so the response
        // has an adapter to fill.
        getSort();
    }

    /**
     * 删除分类
     */
    private void deleteSort(String id) {

        // Same scheduling as getSort: the request runs on the IO scheduler, callbacks arrive on
        // the main thread, and only the first response within a two-second window is kept.
        ApiManager.getInstance().deleteSort(id)
                .subscribeOn(Schedulers.io())
                .compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        com.lorbeno.uluc.enterprise.utils.Log.e(TAG, errorMessage);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG);
                        String value;
                        try {
                            value = response.string();
                            com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "删除分类:" + value);
                            JSONObject data = new JSONObject(value);
                            int code = data.optInt("code");
                            if (100000 == code) {
                                // Reloads the whole list so the deleted row disappears and
                                // positions stay aligned with itemList.
                                getSort();
                            } else {
                                // A non-success code keeps the current list and shows the server's
                                // message.
                                String message = data.optString("message");
                                showToast(message);
                            }
                        } catch (Exception e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * 得到分类
     */
    private void getSort() {

        ApiManager.getInstance().getSort()
                .subscribeOn(Schedulers.io())
                .compose(this.<ResponseBody>bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        com.lorbeno.uluc.enterprise.utils.Log.e(TAG, errorMessage);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody response) {
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG);
                        String value;
                        try {
                            value = response.string();
                            com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "获取分类:" + value);
                            JSONObject data = new JSONObject(value);
                            int code = data.optInt("code");
                            // Unlike delete, a non-success code here shows nothing, and the
                            // previous list stays on screen.
                            if (100000 == code) {
                                itemList.clear();
                                // Expects the array under data.list; if either level is missing,
                                // the resulting exception is caught below and only logged.
                                JSONArray jsonArray = data.optJSONObject("data").optJSONArray("list");
                                itemList = JsonUtil.parseArray(jsonArray.toString(), SortItem.class);
                                sortAdapter.setNewData(itemList);
                            }
                        } catch (Exception e) {
                            com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.left_back:
                // Both exits without a selection report RESULT_CANCELED, so the caller can tell
                // them apart from a pick.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.titleRight:
                // No bundle means SortAddActivity opens in create mode.
                lunchActivityForResult(SortAddActivity.class, ADD_SORT, null);
                break;

        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed save from SortAddActivity triggers a reload; leaving that screen by
        // back returns no RESULT_OK and leaves the list as it is.
        if ((resultCode == RESULT_OK) && (requestCode == ADD_SORT)) {
            getSort();
        }
    }

}
