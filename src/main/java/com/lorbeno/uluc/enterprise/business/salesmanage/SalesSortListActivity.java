/*
 * Lists sales categories and lets the user pick, edit, delete or add one. getSort loads the list
 * when the screen opens, after each delete the server confirms, and after an OK result from the
 * add/edit screen. Each load replaces itemList and hands it to the adapter, and the row buttons
 * look up their item in itemList by adapter position. Tapping a row's content returns that item
 * under "sortItem" with RESULT_OK. Edit and add both open SalesSortAddActivity under ADD_SORT.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.SortAdapter;
import com.lorbeno.uluc.enterprise.business.SortItem;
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

public class SalesSortListActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private TextView titleRight;
    private SortAdapter sortAdapter;
    /**
     * One request code serves both add and edit launches, so onActivityResult reloads the list
     * after either.
     */
    private final int ADD_SORT=6544;
    /**
     * Replaced wholesale by each successful getSort. The adapter receives this same list, so
     * child-click positions index into it directly.
     */
    List<SortItem> itemList=new ArrayList<>();
    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleRight=bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("添加");
        TextView titleCenter=bind(R.id.titleCenter);
        titleCenter.setText("选择分类");
        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView=bind(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sortAdapter=new SortAdapter(R.layout.layout_sort_item);
        sortAdapter.bindToRecyclerView(recyclerView);
        // The empty layout is shown whenever the adapter has no rows, including before the first
        // response arrives.
        sortAdapter.setEmptyView(R.layout.view_empty);
        sortAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            // Whole-row clicks do nothing; choosing, editing and deleting are handled by the
            // child-click listener below.
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
        sortAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()){
                case R.id.btn_delete:
                    // Deletion sends only the id. The row stays visible until the server confirms
                    // and getSort reloads the list.
                    deleteSort(itemList.get(position).id);
                    break;
                case R.id.btn_update:
                    Bundle bundle=new Bundle();
                    // Passing the item puts SalesSortAddActivity into edit mode, with the name
                    // prefilled.
                    bundle.putParcelable("sortItem",itemList.get(position));
                    lunchActivityForResult(SalesSortAddActivity.class,ADD_SORT,bundle);
                    break;
                case R.id.layout_content:
                    // Returns the chosen category to the screen that opened this list.
                    Intent intent=new Intent();
                    intent.putExtra("sortItem",itemList.get(position));
                    setResult(RESULT_OK,intent);
                    finish();
                    break;
            }
            }
        });
        // First load, run after the adapter is bound so the result has a view to fill.
        getSort();
    }

    private void deleteSort(String id) {
        ApiManager.getInstance().deleteSaleSort(id)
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
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String responseContent = responseBody.string();
                            Log.i(TAG, "删除分类:" + responseContent);
                            JSONObject jsonObject = new JSONObject(responseContent);
                            int code = jsonObject.optInt("code");
                            // After a successful delete the list is refetched rather than edited
                            // locally, so it stays identical to the server's copy.
                            if (100000 == code) {
                                getSort();
                            } else {
                                String errorMessage = jsonObject.optString("message");
                                showToast(errorMessage);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMessage);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void getSort() {
        ApiManager.getInstance().getSaleSort()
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
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String responseContent = responseBody.string();
                            Log.i(TAG, "获取分类:" + responseContent);
                            JSONObject jsonObject = new JSONObject(responseContent);
                            int code = jsonObject.optInt("code");
                            if (100000 == code) {
                                // Only code 100000 replaces the list; any other code leaves the
                                // current rows unchanged without a message.
                                itemList.clear();
                                jsonObject = jsonObject.optJSONObject("data");
                                // If "data" or "list" is absent, the next call throws inside this
                                // try, and the failure is only logged.
                                JSONArray jsonArray = jsonObject.optJSONArray("list");
                                itemList = (List<SortItem>) JsonUtil.parseArray(jsonArray.toString(), SortItem.class);
                                // Gives the adapter the freshly parsed list, which the row
                                // handlers then index into.
                                sortAdapter.setNewData(itemList);
                            }

                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Load failures are only logged; the screen keeps showing whatever rows it
                        // already had.
                        String errorMessage = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorMessage);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_sales_sort_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
                // A null bundle opens SalesSortAddActivity in create mode.
                lunchActivityForResult(SalesSortAddActivity.class,ADD_SORT,null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add/edit screen reloads the list; backing out of it sets no
        // result, so nothing is refetched.
        if (resultCode==RESULT_OK&&requestCode==ADD_SORT){
            getSort();
        }
    }
}
