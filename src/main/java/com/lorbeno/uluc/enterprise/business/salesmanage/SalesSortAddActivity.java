/*
 * Creates a sales category or renames an existing one. When the caller passes a SortItem under
 * "sortItem", the input is prefilled and the title button reads 修改. Saving then sends the trimmed
 * name with the item's id to updateSaleSort; without an item, the name alone goes to addSaleSort.
 * Both requests run on the io scheduler, are bound to the activity lifecycle, and deliver their
 * results on the main thread. A response code of 100000 finishes with RESULT_OK so the list screen
 * can reload; any other code shows the server's message and keeps the screen open.
 */
package com.lorbeno.uluc.enterprise.business.salesmanage;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.business.SortItem;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SalesSortAddActivity extends BaseActivity implements View.OnClickListener {
    private EditText contentEt;
    private TextView titleRight;
    /**
     * Null in create mode; a non-null item selects edit mode both in initView and in addSort.
     */
    private SortItem sortItem;
    @Override
    public void initView(Bundle savedInstanceState) {
        sortItem=getIntent().getParcelableExtra("sortItem");
        contentEt=bind(R.id.edit_content);
        bind(R.id.left_back).setOnClickListener(this);
        titleRight=bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("保存");
        TextView titleCenter=bind(R.id.titleCenter);
        titleCenter.setText("新建分类");
        if (null!=sortItem){
            contentEt.setText(sortItem.name);
            titleRight.setText("修改");
        }
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_sales_sort_add;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
                addSort();
                break;
        }
    }

    private void addSort() {

        // The text is trimmed first, so input of only spaces counts as empty: the prompt is shown
        // and no request is sent.
        if (TextUtils.isEmpty(contentEt.getText().toString().trim())){
            showToast("请先输入分类");
            return;
        }
        // Request body: "name" always, plus "id" only when an existing item is being edited.
        Map<String,String> map=new HashMap<>();
        map.put("name",contentEt.getText().toString().trim());

        if (null!=sortItem){
            map.put("id",sortItem.id);
            // Edit path. throttleFirst(2, SECONDS) passes only the first emission in each
            // two-second window of this stream. observeOn(main) lets the callbacks touch views and
            // call finish().
            ApiManager.getInstance().updateSaleSort(map)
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
                                // The body is read once into a string; the code and message both
                                // come from that single JSON object.
                                String responseContent = responseBody.string();
                                Log.i(TAG, "更新分类:" + responseContent);
                                JSONObject jsonObject = new JSONObject(responseContent);
                                int code = jsonObject.optInt("code");
                                // For example, {"code":100000} returns RESULT_OK and closes the
                                // screen, while {"code":500,"message":"x"} shows "x" and stays.
                                if (100000 == code) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    String errorMessage = jsonObject.optString("message");
                                    showToast(errorMessage);
                                }

                            } catch (Exception e) {
                                // Unparseable responses are only logged; the screen stays open
                                // with no feedback.
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network errors are turned into a message and logged, but not shown
                            // to the user.
                            String errorMessage = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, errorMessage);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }else {
            // Create path. The button is disabled before sending so repeated taps cannot post
            // duplicates; each failure branch below enables it again, and on success the activity
            // finishes.
            titleRight.setEnabled(false);
            ApiManager.getInstance().addSaleSort(map)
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
                                Log.i(TAG, "新增分类:" + responseContent);
                                JSONObject jsonObject = new JSONObject(responseContent);
                                int code = jsonObject.optInt("code");
                                if (100000 == code) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    // Server rejected the add: the button is enabled so the user
                                    // can change the name and retry.
                                    titleRight.setEnabled(true);
                                    String errorMessage = jsonObject.optString("message");
                                    showToast(errorMessage);
                                }

                            } catch (Exception e) {
                                // A parse failure also re-enables the button; otherwise the screen
                                // would be stuck with saving disabled.
                                titleRight.setEnabled(true);
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Transport errors re-enable the button the same way, and only log the
                            // message.
                            titleRight.setEnabled(true);
                            String errorMessage = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, errorMessage);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

}
