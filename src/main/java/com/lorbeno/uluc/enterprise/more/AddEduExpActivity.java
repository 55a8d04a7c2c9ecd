/*
 * Creates, edits or deletes one education-history record for the user whose id arrives in the
 * intent extra "userId". When the intent also carries an "eduExp" parcelable, initView fills the
 * form from it and shows the delete button, and saving sends an update with that record's id;
 * otherwise saving sends an add. The start and end fields are filled only by a month-only date
 * picker, and addEduExp checks the fields in a fixed order before it builds the request map. Add,
 * update and delete requests each run on the io scheduler, are bound to the activity lifecycle,
 * and set RESULT_OK and finish the screen only when the response's code is 100000.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class AddEduExpActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The record being edited, or null in add mode; whether it is null decides both whether the
     * form is prefilled and whether saving updates or adds.
     */
    private EduExpItem eduExpItem;

    private TextView titleTextView;
    private TextView rightTextView;

    private EditText nameEditView;
    private EditText typeEdit;
    private EditText jonEdit;
    private EditText contentEdit;
    /**
     * Start and end are plain TextViews because their text comes only from showDataPick or setUI,
     * in the year-month form that the picker writes.
     */
    private TextView startTimeEdit;
    private TextView endTimeEdit;
    /**
     * The owner id from the launching intent, sent with every add or update; it is null if the
     * extra is absent.
     */
    private String userId;

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_add_edu_exp;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        // getParcelableExtra gives null when the extra is absent, and that null is what selects
        // add mode below.
        eduExpItem = getIntent().getParcelableExtra("eduExp");
        bind(R.id.left_back).setOnClickListener(this);
        titleTextView = (TextView) bind(R.id.titleCenter);
        titleTextView.setText("教育经历");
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

        // The delete row is made visible and btn_delete gets its listener only inside setUI, so
        // the delete case in onClick can only run when eduExpItem is set.
        if(eduExpItem != null){
            setUI();
        }
    }

    /**
     * Copies the record's strings straight into the fields, so the start and end text is shown
     * exactly as stored, and saving appends "-1" to whatever that text is.
     */
    private void setUI() {
        nameEditView.setText(eduExpItem.schoolName);
        typeEdit.setText(eduExpItem.majorName);
        startTimeEdit.setText(eduExpItem.startTime);
        endTimeEdit.setText(eduExpItem.endTime);
        jonEdit.setText(eduExpItem.education);
        contentEdit.setText(eduExpItem.experience);
        bind(R.id.layout_bottom).setVisibility(View.VISIBLE);
        bind(R.id.btn_delete).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; the delete case relies on eduExpItem being
        // non-null, which holds because only setUI attaches that listener.
        switch (view.getId()) {
            case R.id.left_back:
                finish();
                break;
            case R.id.titleRight:
                addEduExp();
                break;
            case R.id.edit_strt_time:
                showDataPick(startTimeEdit);
                break;
            case R.id.edit_end_time:
                showDataPick(endTimeEdit);
                break;
            case R.id.btn_delete:
                deleteJobExp(eduExpItem.id);
                break;
            default:
        }
    }

    /**
     * Sends a delete for the given record id. The screen closes with RESULT_OK only when the JSON
     * response has code 100000; any other code, a JSON parse failure or a network error is only
     * logged, and the activity stays open. throttleFirst forwards the first item and drops any
     * others that arrive within the next 2 seconds.
     */
    private void deleteJobExp(String id) {
        ApiManager.getInstance().deleteEduExps(id)
                .subscribeOn(Schedulers.io())
                .compose(this.bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AddEduExpActivity.this.addDisposable(d);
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
                            // responseBody.string() reads the whole body and can be called only
                            // once; an IOException or malformed JSON goes to the catch below.
                            json = responseBody.string();
                            Log.e(TAG, "删除教育经历:" + json);

                            JSONObject jsonObject = new JSONObject(json);
                            // optInt gives 0 when "code" is missing or not numeric, so such a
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
     * Opens the date picker seeded with 2019, 1, 1, with the day column hidden. On confirm it
     * writes "year-month" without zero padding, so year 2019 and month 3 give "2019-3". Cancelling
     * leaves the field unchanged.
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
     * The shared exit for a successful add, update or delete, so a caller that started this screen
     * for a result can tell that a change was made.
     */
    private void dataChangeFinished() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Checks the fields in order: school, major, start, then end against start, education, and
     * experience. The first failure shows a toast and returns without sending anything, and the
     * map built so far is dropped.
     */
    private void addEduExp() {

        // This is a raw Map, so values of any type can go in; endTime is stored even when it is
        // null.
        Map params = new HashMap<String, Object>();

        if (TextUtils.isEmpty(nameEditView.getText())) {
            showToast("请输入学校名称");
            return;
        }
        if (TextUtils.isEmpty(typeEdit.getText())) {
            showToast("请输入专业");
            return;
        }
        CharSequence startTimeStr = startTimeEdit.getText();
        if (TextUtils.isEmpty(startTimeStr)) {
            showToast("请输入开始时间");
            return;
        }
        CharSequence endTimeStr = endTimeEdit.getText();

        String endTime = null;
        // The pattern yyyy-MM also parses the unpadded picker text, so "2019-3" reads as March
        // 2019 and the two months compare correctly.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        if (!TextUtils.isEmpty(endTimeStr.toString())) {
            try {
                Date endDate = format.parse(endTimeStr.toString());
                Date startDate = format.parse(startTimeStr.toString());
                // Equal months pass. Only an end month strictly earlier than the start is
                // rejected: with start "2019-5" and end "2019-3", the toast is shown.
                if (endDate.before(startDate)) {
                    showToast("结束时间必须大于开始时间");
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Only a non-empty end gets the day suffix, so "2019-3" becomes "2019-3-1".
            endTime = endTimeStr.toString() + "-1";
        }
        // Education and experience are checked after the dates, so a bad date order is reported
        // before a missing education.
        if (TextUtils.isEmpty(jonEdit.getText())) {
            showToast("请输入学历");
            return;
        }
        if (TextUtils.isEmpty(contentEdit.getText())) {
            showToast("请输入在校经历");
            return;
        }

        params.put("schoolName", nameEditView.getText().toString());
        params.put("majorName", typeEdit.getText().toString());
        // Both dates go day-suffixed, e.g. "2019-3-1", as in edit mode; endTime is null when the
        // end field is empty.
        params.put("startTime", startTimeStr.toString() + "-1");
        params.put("endTime", endTime);
        params.put("education", jonEdit.getText().toString());
        params.put("experience", contentEdit.getText().toString());
        params.put("userId", userId);

        // Both branches send the same map. Edit mode first adds the record's id and calls update,
        // while add mode sends no id.
        if(eduExpItem != null){
            // 修改操作
            params.put("id",eduExpItem.id);
            // Edit mode puts the same day-suffixed start and end again; endTime is null here when
            // the end field is empty.
            params.put("startTime", startTimeStr.toString()+"-1");
            params.put("endTime", endTime);
            // Uses the same pipeline and result handling as deleteJobExp; a non-100000 code leaves
            // the form open with the user's input intact.
            ApiManager.getInstance().updateEduExp(params)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            AddEduExpActivity.this.addDisposable(d);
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
                                json = responseBody.string();
                                Log.e(TAG, "修改教育经历:" + json);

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
        }else {
            // The add request is made without an id key, and success finishes the screen exactly
            // as an update does.
            ApiManager.getInstance().addEduExp(params)
                    .subscribeOn(Schedulers.io())
                    .compose(this.bindToLifecycle())
                    .throttleFirst(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<ResponseBody>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            AddEduExpActivity.this.addDisposable(d);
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
                                Log.e(TAG, "添加教育经历:" + json);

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
