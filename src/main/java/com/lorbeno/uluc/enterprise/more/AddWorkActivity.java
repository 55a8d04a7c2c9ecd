/*
 * Creates, edits or deletes one work-history record for the user id passed as "userId". An
 * optional "workExp" parcelable switches the screen to edit mode: setUi turns the record's
 * millisecond start and end into the picker's year-month text and shows the delete button, and
 * saving then calls update with the record's id instead of add. addJobExp checks the fields in
 * order, appends "-1" to the month text to form the dates it sends, and always includes an empty
 * jobType. Add, update and delete use one pipeline shape that finishes with RESULT_OK only when
 * the response code is 100000.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;
import com.lorbeno.uluc.enterprise.utils.Log;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AddWorkActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Null in add mode; it decides the prefill, whether delete is available, and whether saving
     * adds or updates.
     */
    private WorkExpItem workExpItem;

    private TextView titleTextView;
    private TextView rightTextView;

    private EditText nameEditView;
    private EditText typeEdit;
    private EditText jonEdit;
    private EditText contentEdit;
    private TextView startTimeEdit;
    private TextView endTimeEdit;
    /**
     * Holds the delete button, and only setUi makes it visible.
     */
    private LinearLayout bottomLayout;
    private String userId;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_add_work;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        // An absent extra gives null here, which selects add mode.
        workExpItem = getIntent().getParcelableExtra("workExp");
        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("工作经历");
        rightTextView = (TextView) bind(R.id.titleRight);
        rightTextView.setText("保存");
        rightTextView.setOnClickListener(this);

        nameEditView = (EditText) bind(R.id.edit_company_name);
        typeEdit = (EditText) bind(R.id.edit_company_type);
        startTimeEdit = (TextView) bind(R.id.edit_strt_time);
        endTimeEdit = (TextView) bind(R.id.edit_end_time);
        jonEdit = (EditText) bind(R.id.edit_jobPos);
        contentEdit = (EditText) bind(R.id.edit_content);
        startTimeEdit.setOnClickListener(this);
        endTimeEdit.setOnClickListener(this);
        bottomLayout = (LinearLayout) bind(R.id.layout_bottom);

        if (workExpItem != null) {
            setUi();
        }
    }

    private void setUi() {
        nameEditView.setText(workExpItem.companyName);
        typeEdit.setText(workExpItem.companyType);
        // Stored times are milliseconds; the fields show them as the picker writes them ("2019-3"),
        // since saving appends the day. An end time of 0 or less means no end date.
        SimpleDateFormat month = new SimpleDateFormat("yyyy-M");
        startTimeEdit.setText(month.format(new Date(workExpItem.startTime)));
        // new Date(ms) is formatted in the device's default time zone. The field then holds text
        // such as "2019-3", which addJobExp turns back into "2019-3-1".
        endTimeEdit.setText(workExpItem.endTime <= 0 ? "" : month.format(new Date(workExpItem.endTime)));
        jonEdit.setText(workExpItem.jobPosition);
        contentEdit.setText(workExpItem.jobContent);
        bottomLayout.setVisibility(View.VISIBLE);
        // The delete listener is attached only here, so the delete case in onClick runs only when
        // workExpItem is non-null.
        bind(R.id.btn_delete).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the start and end fields each open the picker for
        // their own TextView.
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
                addJobExp();
                break;
            case R.id.edit_strt_time:
                showDataPick(startTimeEdit);
                break;
            case R.id.edit_end_time:
                showDataPick(endTimeEdit);
                break;
            case R.id.btn_delete:
                deleteJobExp(workExpItem.id);
                break;
            default:
        }
    }

    /**
     * Same picker as the education screen: it is seeded with 2019, 1, 1, the day column is hidden,
     * and on confirm it writes the unpadded "year-month". Cancelling leaves the field unchanged.
     */
    private void showDataPick(final TextView textView) {
        BasisTimesUtils.showDatePickerDialog(this, true, "", 2019, 1, 1
                , new BasisTimesUtils.OnDatePickerListener() {
                    @Override
                    public void onConfirm(int year, int mouth, int day) {
                        textView.setText(year + "-" + mouth);
                    }

                    @Override
                    public void onCancel() {
                    }
                }).setDayGone();
    }

    /**
     * Deletes the work record with the given id. The screen closes with RESULT_OK only on response
     * code 100000; other codes, bad JSON and network errors are only logged. throttleFirst
     * forwards the first item and drops any others within the next 2 seconds.
     */
    private void deleteJobExp(String id) {
        ApiManager.getInstance().deleteJobExps(id)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AddWorkActivity.this.addDisposable(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = HttpErrorException.handErrorMessage(e);
                        com.lorbeno.uluc.enterprise.utils.Log.e(TAG, msg);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        com.lorbeno.uluc.enterprise.utils.Log.i(TAG);
                        String json = null;
                        try {
                            // responseBody.string() consumes the body and may be read only once; a
                            // read or JSON failure is caught and logged below.
                            json = responseBody.string();
                            Log.e(TAG, "删除工作经历:" + json);

                            JSONObject jsonObject = new JSONObject(json);
                            // optInt returns 0 for a missing or non-numeric "code", so such a
                            // response counts as a failure.
                            if (100000 == jsonObject.optInt("code")) {
                                dataChangeFinished();
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The shared success exit for add, update and delete, so a caller that started this screen for
     * a result sees RESULT_OK.
     */
    private void dataChangeFinished() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Checks the fields in order: company name, company type, start time, position, and content.
     * The first empty field shows a toast and returns, discarding the partly filled map, including
     * any endTime already put.
     */
    private void addJobExp() {

        Map params = new HashMap<String, Object>();

        if (TextUtils.isEmpty(nameEditView.getText())) {
            showToast("请输入单位名称");
            return;
        }
        if (TextUtils.isEmpty(typeEdit.getText())) {
            showToast("请输入单位类型");
            return;
        }
        // Start time is required, while end time is optional; this screen does not compare the end
        // against the start.
        CharSequence startTimeStr = startTimeEdit.getText();
        if (TextUtils.isEmpty(startTimeStr)) {
            showToast("请输入工作开始时间");
            return;
        }
        CharSequence endTimeStr = endTimeEdit.getText();
        // In add mode an empty end leaves the endTime key out of the map entirely, whereas the
        // education screen sends it as null.
        if (!TextUtils.isEmpty(endTimeStr)) {
            params.put("endTime", endTimeStr.toString() + "-1");
        }

        if (TextUtils.isEmpty(jonEdit.getText())) {
            showToast("请输入职位");
            return;
        }
        if (TextUtils.isEmpty(contentEdit.getText())) {
            showToast("请输入工作内容");
            return;
        }

        params.put("companyName", nameEditView.getText().toString());
        params.put("companyType", typeEdit.getText().toString());
        // The start is day-suffixed, so a start of "2019-3" is sent as "2019-3-1".
        params.put("startTime", startTimeStr.toString() + "-1");
        params.put("jobPosition", jonEdit.getText().toString());
        // jobType is always sent as an empty string because the form has no field for it.
        params.put("jobType", "");
        params.put("jobContent", contentEdit.getText().toString());
        params.put("userId", userId);

        // Edit mode adds the record's id to the same map and calls update, and its two date puts
        // below replace the keys written above.
        if (workExpItem != null) {
            //修改操作

            params.put("id", workExpItem.id);

            params.put("startTime", startTimeStr.toString() + "-1");
            params.put("endTime", endTimeStr.toString() + "-1");

            // Update uses the same io-scheduler, lifecycle-bound, throttled pipeline as delete,
            // and on code 100000 it finishes with RESULT_OK.
            ApiManager.getInstance().updateJobExp(params)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            AddWorkActivity.this.addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, msg);
                        }

                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.i(TAG);
                            String json = null;
                            try {
                                json = responseBody.string();
                                Log.e(TAG, "修改工作经历:" + json);

                                JSONObject jsonObject = new JSONObject(json);
                                if (100000 == jsonObject.optInt("code")) {
                                    dataChangeFinished();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // 添加操作

            ApiManager.getInstance().addJobExp(params)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            AddWorkActivity.this.addDisposable(d);
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, msg);
                        }

                        // The add path handles its response the same way as update; on failure the
                        // form stays open with the user's input intact.
                        @Override
                        public void onNext(ResponseBody responseBody) {
                            Log.i(TAG);
                            String json = null;
                            try {
                                json = responseBody.string();
                                Log.e(TAG, "添加工作经历:" + json);

                                JSONObject jsonObject = new JSONObject(json);
                                if (100000 == jsonObject.optInt("code")) {
                                    dataChangeFinished();
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }
}
