/*
 * Screen for creating a new category or renaming an existing one. initView picks the mode from an
 * optional "sortItem" Parcelable extra: with it, the input is prefilled and saving sends its id to
 * updateSort; without it, saving calls addSort. Both requests run on the IO scheduler and deliver
 * their result on the main thread, where a code of 100000 sets RESULT_OK and closes the screen so
 * the caller can reload its list.
 */
package com.lorbeno.uluc.enterprise.business;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class SortAddActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEt;
    private TextView titleRight;
    /**
     * Null in create mode; when present it is the category being edited and supplies the id for
     * the update request.
     */
    private SortItem sortItem;
    @Override
    public int getRootLayoutId() {
        return R.layout.activity_sort_add;
    }

    @Override
    public void initView(Bundle savedInstanceState) {

        // Reads the key the list screen uses when it opens this screen for editing; a launch
        // without a bundle leaves this null.
        sortItem = getIntent().getParcelableExtra("sortItem");

        contentEt = bind(R.id.edit_content);

        bind(R.id.left_back).setOnClickListener(this);

        titleRight = bind(R.id.titleRight);
        titleRight.setOnClickListener(this);
        titleRight.setText("保存");


        TextView titleCenter = bind(R.id.titleCenter);
        titleCenter.setText("新建分类");

        // Edit mode replaces the default save text on the right of the title bar and shows the
        // current name in the input.
        if (sortItem != null) {
            contentEt.setText(sortItem.name);
            titleRight.setText("修改");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
                addSort();
                break;
        }
    }

    /**
     * 新增或修改分类
     */
    private void addSort() {

        // Whitespace-only input counts as empty because the text is trimmed before the check, and
        // the same trimmed text is what gets sent.
        if (TextUtils.isEmpty(contentEt.getText().toString().trim())) {
            showToast("请先输入分类");
            return;
        }
        Map<String, String> postData = new HashMap<>();

        postData.put("name", contentEt.getText().toString().trim());

        // The presence of sortItem alone picks the request: update sends both name and id, create
        // sends name only.
        if (sortItem != null) {
            postData.put("id", sortItem.id);
            // subscribeOn moves the network call off the main thread, and observeOn brings the
            // callbacks back to it so showToast, setResult and finish run on the UI thread;
            // throttleFirst passes the first response and drops any further ones within two
            // seconds.
            ApiManager.getInstance().updateSort(postData)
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
                            // Network or HTTP failures are only logged; the screen stays open and
                            // no message is shown.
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
                                // The body is read once into a string; the JSON is expected to
                                // carry a numeric code and, when the save is refused, a message
                                // field.
                                value = response.string();
                                com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "更新分类:" + value);
                                JSONObject data = new JSONObject(value);
                                int code = data.optInt("code");
                                // 100000 is the success code every request in these screens
                                // checks; RESULT_OK is what makes the list screen refresh.
                                if (100000 == code) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    String message = data.optString("message");
                                    showToast(message);
                                }
                            } catch (Exception e) {
                                // A body that cannot be read or parsed as JSON ends here: it is
                                // logged and the screen stays as it was.
                                com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }
                    });
        } else {
            // Create path with the same scheduling and result handling as the update path,
            // differing only in the endpoint and the log label.
            ApiManager.getInstance().addSort(postData)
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
                                com.lorbeno.uluc.enterprise.utils.Log.i(TAG, "新增分类:" + value);
                                JSONObject data = new JSONObject(value);
                                int code = data.optInt("code");
                                if (100000 == code) {
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    String message = data.optString("message");
                                    showToast(message);
                                }
                            } catch (Exception e) {
                                com.lorbeno.uluc.enterprise.utils.Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }
                    });
        }

    }


}
