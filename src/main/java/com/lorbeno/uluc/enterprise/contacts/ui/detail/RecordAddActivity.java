/*
 * Lets the user write a note for a user and send it to the server, either as a new note or, when a
 * RecordItem comes in the launching intent, as an edit or deletion of that note. initView reads
 * the intent extras and sets up the title bar, and a non-null recordItem switches the screen into
 * edit mode. onClick routes the right title text to noteUser, the delete button to deleteNote and
 * the back arrow to finish. Each request runs on an IO thread and delivers its result on the main
 * thread. A response code of 100000 calls dataChangeFinished, which returns RESULT_OK to the
 * caller and closes the screen.
 */
package com.lorbeno.uluc.enterprise.contacts.ui.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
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

public class RecordAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as "userId" in both the create and the update request; it stays null if the launching
     * intent has no such extra.
     */
    private String userId;
    private RecordItem recordItem;//不为空即是修改备注
    private EditText contentEt;
    private TextView rightTextView;
    private Button deleteBtn;

    @Override
    public void initView(Bundle savedInstanceState) {
        userId = getIntent().getStringExtra("userId");
        // Rebuilt through RecordItem.CREATOR; a missing extra gives null, which keeps the screen
        // in new-note mode.
        recordItem = getIntent().getParcelableExtra("recordItem");
        bind(R.id.left_back).setOnClickListener(this);
        contentEt = bind(R.id.edit_content);
        rightTextView = bind(R.id.titleRight);
        rightTextView.setText("保存");
        rightTextView.setOnClickListener(this);
        TextView centerTextView = bind(R.id.titleCenter);
        centerTextView.setText("记录");
        deleteBtn = bind(R.id.btn_delete);
        // Only in edit mode is the delete button made visible and given a click listener, and the
        // field is prefilled so that saving sends the edited text back under the record's id.
        if (recordItem != null) {
            rightTextView.setText("修改记录");
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setOnClickListener(this);
            contentEt.setText(recordItem.note);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleRight:
                noteUser();
                break;
            case R.id.btn_delete:
                deleteNote();
                break;
            case R.id.left_back:
                finish();
                break;
        }
    }

    /**
     * Reads recordItem.id without a null check; it is reached only from btn_delete, whose listener
     * is set only when recordItem is non-null.
     */
    private void deleteNote() {
        // subscribeOn runs the call on the IO scheduler, bindToLifecycle ties the stream to the
        // activity's lifecycle, throttleFirst passes only the first emission in any 2-second
        // window, and observeOn moves the callbacks to the main thread, where showToast and finish
        // are called.
        ApiManager.getInstance()
                .deleteNoteUser(recordItem.id)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Passes the subscription to the base activity's addDisposable.
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        Log.i(TAG);
                        try {
                            // string() consumes the body, so it is read once and the same text is
                            // both logged and parsed.
                            String response = responseBody.string();
                            Log.e(TAG, "删除备注:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // optInt returns 0 when "code" is missing, so such a reply goes to the
                            // toast branch, as does any code other than 100000.
                            if (100000 == jsonObject.optInt("code")) {
                                dataChangeFinished();
                            } else {
                                showToast(jsonObject.optString("message"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network and HTTP failures are turned into a message by
                        // HttpErrorException and logged; nothing is shown to the user.
                        String msg = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Saves the note, choosing between the update and the create endpoint by whether recordItem is
     * set.
     */
    private void noteUser() {
        // Stops on null or zero-length text; whitespace-only text has length above zero and is
        // sent.
        if (TextUtils.isEmpty(contentEt.getText())) {
            showToast("请先输入备注内容");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("note", contentEt.getText().toString());
        if (recordItem != null) {
            // The presence of "id" in the map, together with updateNoteUser, marks this as an edit
            // of an existing record.
            map.put("id", recordItem.id);
            ApiManager.getInstance()
                    .updateNoteUser(map)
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
                                String response = responseBody.string();
                                Log.e(TAG, "修改备注:" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                if (100000 == jsonObject.optInt("code")) {
                                    dataChangeFinished();
                                } else {
                                    showToast(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, msg);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } else {
            // New-note path: the map holds only "userId" and "note", and the server assigns the
            // id.
            ApiManager.getInstance()
                    .noteUser(map)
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
                                String response = responseBody.string();
                                Log.e(TAG, "新增备注:" + response);
                                JSONObject jsonObject = new JSONObject(response);
                                // The same rule applies as in the other requests: only a code of
                                // 100000 closes the screen, and any other code keeps the text so
                                // the user can retry.
                                if (100000 == jsonObject.optInt("code")) {
                                    dataChangeFinished();
                                } else {
                                    showToast(jsonObject.optString("message"));
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String msg = HttpErrorException.handErrorMessage(e);
                            Log.e(TAG, msg);
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Shared success path for create, update and delete, so the caller sees RESULT_OK after any of
     * the three.
     */
    private void dataChangeFinished() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public int getRootLayoutId() {
        // The base activity inflates this layout, which must contain every id that initView binds.
        return R.layout.activity_record_add;
    }
}
