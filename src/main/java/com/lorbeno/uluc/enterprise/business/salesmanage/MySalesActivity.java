/*
 * Loads the goods search, keeps the entries whose userId matches the signed-in user, and shows
 * them through a ProductAdapter. Tapping a row's content opens NewAddSalesActivity with that item,
 * and its delete view calls the delete endpoint. The title bar's right button opens the same
 * editor with no item. Both network calls run on the io scheduler, deliver on the main thread and
 * are bound to the activity's lifecycle. itemList is the state the click handler and the loader
 * share: each successful load replaces it, and the adapter shows that same instance.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.ProductItem;
import com.lorbeno.uluc.enterprise.business.buymanage.ProductAdapter;
import com.lorbeno.uluc.enterprise.home.JsonUtil;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.uluc.enterprise.utils.SPUtil;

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
 * 销售管理: lists the user's sales entries. It opens the sales editor for new entries and for
 * editing one, and reloads the list after any successful save or delete.
 */
public class MySalesActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ProductAdapter mAdapter;
    private TextView titleRight;
    /**
     * One request code serves both the add launch and the edit launch, so a single case in
     * onActivityResult reloads the list after either.
     */
    private final int ADD_SALES = 6548;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_my_sales;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("新增");
        TextView titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("销售管理");

        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = bind(R.id.recycler_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProductAdapter(R.layout.layout_product_item, this);
        mAdapter.bindToRecyclerView(recyclerView);
        // The empty view appears whenever getSales hands over an empty list, including when no
        // user id is stored and the filter keeps nothing.
        mAdapter.setEmptyView(R.layout.empty_product, recyclerView);
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // itemList is the same list instance handed to the adapter in getSales, so adapter
                // positions index it directly.
                ProductItem item = itemList.get(position);
                switch (view.getId()) {
                    case R.id.layout_content:
                        // The editor switches to edit mode when it gets a "ProductItem" extra; a
                        // save or delete there comes back as RESULT_OK and triggers a reload.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ProductItem", item);
                        lunchActivityForResult(NewAddSalesActivity.class, ADD_SALES, bundle);
                        break;
                    case R.id.text_delete:
                        deleteSales(item.id);
                        break;
                }
            }
        });
        getSales();
    }

    private void deleteSales(String id) {
        // After a successful delete the whole list is fetched again rather than the row being
        // removed locally, so itemList and the adapter stay one instance. A server refusal toasts
        // the server's message, a transport error toasts the handled error text, and a parse
        // failure is only logged.
        ApiManager.getInstance().deleteProductSale(id)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String errorStr = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorStr);
                        showToast(errorStr);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            // An OkHttp ResponseBody can be read only once, so the text is kept in
                            // result and used for both the log and the parse.
                            String result = responseBody.string();
                            Log.i(TAG, "删除销售:" + result);
                            JSONObject jsonObject = new JSONObject(result);
                            // 100000 is the backend's success code, the same value as SUCCESS_CODE
                            // in Ext.kt.
                            if (100000 == jsonObject.optInt("code")) {
                                showToast("删除成功");
                                getSales();
                            } else {
                                showToast(jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }

                    }
                });
    }

    /**
     * getSales assigns a new list here instead of clearing this one, so a click handler never
     * reads a list in the middle of an update.
     */
    List<ProductItem> itemList = new ArrayList<>();

    /**
     * ApiManager has no call that lists only the user's own sales, so the goods search is asked
     * for every sales entry in one page (empty key) and the rows the signed-in user created are
     * kept.
     */
    private void getSales() {
        Map<String, String> map = new HashMap<>();
        map.put("searchType", "GOODS");
        map.put("searchKey", "");
        map.put("page", "1");
        // Only page 1 is requested, with a page size of 9999, so the ownership filter below sees
        // at most the first 9999 search results.
        map.put("pageSize", "9999");
        ApiManager.getInstance().getSearchData(map)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    // A failed load only logs and shows no message, so the list already on screen
                    // stays as it was.
                    @Override
                    public void onError(Throwable e) {
                        String errorStr = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, errorStr);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String list = responseBody.string();
                            Log.i(TAG, "获取我的销售列表:" + list);
                            JSONObject jsonObject = new JSONObject(list);
                            // Any other code leaves itemList and the adapter untouched, and
                            // nothing is shown to the user.
                            if (100000 == jsonObject.optInt("code")) {
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                JSONArray jsonArray = dataObject == null ? null : dataObject.optJSONArray("list");
                                // A missing "data" object or "list" array yields an empty list,
                                // and the adapter then shows its empty view.
                                List<ProductItem> all = jsonArray == null ? new ArrayList<ProductItem>()
                                        : JsonUtil.parseArray(jsonArray.toString(), ProductItem.class);
                                String userId = SPUtil.getUserID();
                                List<ProductItem> mine = new ArrayList<>();
                                for (ProductItem item : all) {
                                    // Only exact userId matches are kept. For example, with a
                                    // stored id "u1" and entries owned by u1, u2 and u1, two rows
                                    // remain. When the stored id is empty, no rows are kept.
                                    if (!TextUtils.isEmpty(userId) && userId.equals(item.userId)) {
                                        mine.add(item);
                                    }
                                }
                                // itemList is reassigned before setNewData, so the positions the
                                // adapter reports index the list the click handler reads.
                                itemList = mine;
                                mAdapter.setNewData(itemList);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }

                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
                // Because no "ProductItem" extra is passed, the editor opens for a new entry.
                lunchActivityForResult(NewAddSalesActivity.class, ADD_SALES, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor returns a result other than RESULT_OK, and the list is not reloaded.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ADD_SALES:
                    getSales();
                    break;
            }
        }
    }
}
