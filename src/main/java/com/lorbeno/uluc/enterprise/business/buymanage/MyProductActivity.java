/*
 * Shows the user's purchase items from the server in a RecyclerView and routes taps on them.
 * Tapping a row's content opens the matched-organization screen when the item is matched, or
 * NewAddProductActivity for editing when it is not. The delete control removes the item on the
 * server and then reloads the list. The title button opens NewAddProductActivity for a new item,
 * and any RESULT_OK returned under ADD_PRODUCT reloads the list through getProduct. itemList is
 * the list the adapter shows, and click positions index into it.
 */
package com.lorbeno.uluc.enterprise.business.buymanage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.ProductItem;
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

public class MyProductActivity extends BaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ProductAdapter mAdapter;
    private TextView titleRight;
    /**
     * Used for both the add launch and the edit launch, so a successful save in either case
     * triggers a reload.
     */
    private final int ADD_PRODUCT = 6544;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_my_product;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        bind(R.id.left_back).setOnClickListener(this);
        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("新增");
        TextView titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("我的采购");

        initRecyclerView();
    }

    private void initRecyclerView() {
        recyclerView = bind(R.id.recycler_product);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ProductAdapter(R.layout.layout_product_item, this);
        mAdapter.bindToRecyclerView(recyclerView);
        // The empty layout appears whenever the adapter's data is empty, including before the
        // first load finishes.
        mAdapter.setEmptyView(R.layout.empty_product, recyclerView);
        // Whole-row clicks do nothing; all actions go through the child-click listener below.
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        mAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes itemList, which is the same instance handed to the adapter
                // in getProduct, so rows and items line up.
                ProductItem item = itemList.get(position);
                switch (view.getId()) {
                    case R.id.layout_content:
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("ProductItem", item);
                        // Matched items open MatchedOrgActivity with type "product", and no result
                        // is awaited. Unmatched items open the edit screen for a result, so saving
                        // there reloads this list.
                        if(item.matched){
                            bundle.putString("type","product");
                            lunchActivityNoFinish(MatchedOrgActivity.class, bundle);
                        }else{
                            lunchActivityForResult(NewAddProductActivity.class, ADD_PRODUCT, bundle);
                        }

                        break;
                    case R.id.text_delete:
                        // Deletes straight away with no confirmation dialog.
                        deleProduct(itemList.get(position).id);
                        break;
                }
            }
        });
        getProduct();
    }

    /**
     * Sends the delete request by id. On success the whole list is fetched again instead of the
     * row being removed locally.
     */
    private void deleProduct(String id) {
        ApiManager.getInstance().deleteProductSell(id)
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
                        // Errors are only logged here; the user sees no toast.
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
                            Log.i(TAG, "删除采购:" + list);
                            JSONObject jsonObject = new JSONObject(list);
                            // The same success rule as the other requests: the code field must
                            // equal 100000. Any other code shows the server's message and leaves
                            // the list unchanged.
                            if (100000 == jsonObject.optInt("code")) {
                                showToast("删除成功");
                                getProduct();
                            } else {
                                showToast(jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }

                    }
                });
    }

    List<ProductItem> itemList = new ArrayList<>();

    /**
     * Requests the list with the fixed arguments 1 and 100. Like the other calls, it is throttled
     * to the first emission within 2 seconds and delivered on the main thread.
     */
    private void getProduct() {
        ApiManager.getInstance().getProductSell(1, 100)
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
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            String list = responseBody.string();
                            Log.i(TAG, "获取我的采购列表:" + list);
                            JSONObject jsonObject = new JSONObject(list);
                            // A response with any other code is ignored and the current list stays
                            // on screen.
                            if (100000 == jsonObject.optInt("code")) {
                                // Items are read from data.list and parsed into ProductItem
                                // objects.
                                JSONObject dataObject = jsonObject.optJSONObject("data");
                                JSONArray jsonArray = dataObject.optJSONArray("list");
                                List<ProductItem> parsedList = JsonUtil.parseArray(jsonArray.toString(), ProductItem.class);
                                itemList.clear();
                                // Replacing the reference and passing the same object to
                                // setNewData keeps itemList and the adapter's data identical for
                                // the click lookups.
                                itemList = parsedList;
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
                lunchActivityForResult(NewAddProductActivity.class, ADD_PRODUCT, null);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK returned under ADD_PRODUCT reloads the list; a cancelled add or edit
        // leaves it unchanged.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case ADD_PRODUCT:
                    getProduct();
                    break;
            }
        }
    }
}
