/*
 * Shows one logistics unit passed in by a list screen and lets the user collect it, cancel the
 * collection, or open a chat with its sender. initView reads the entity from the intent, and setUi
 * fills the views and asks the server through ifCollect whether the unit is already collected. The
 * collect button's label is the only record of that state: ifCollect, collectLogistics and
 * deleteCollectLogistics set it, and onClick reads it to choose which request to send. A
 * successful collect or cancel sets RESULT_OK, so a caller that started this screen for a result
 * can reload.
 */
package com.lorbeno.uluc.enterprise.business.logisticsmanage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.chat.chatim.SingleChatImActivity;
import com.lorbeno.uluc.enterprise.http.ApiManager;
import com.lorbeno.uluc.enterprise.http.HttpErrorException;
import com.lorbeno.uluc.enterprise.utils.BasisTimesUtils;
import com.lorbeno.uluc.enterprise.utils.Log;
import com.lorbeno.voip.api.Conversation;
import com.lorbeno.voip.api.MessagingApi;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.json.JSONObject;

public class LogisticsDetailActivity extends BaseActivity implements View.OnClickListener {
    //物流实体
    private LogisticEntity logisticEntity;

    private TextView descrptionTv;
    private TextView addressTv;
    private TextView createTimeTv;
    private TextView readcountTv;
    private ImageView logoImageView;
    private TextView orgNameTv;
    private TextView industryNameTv;
    private ImageView avatar;
    private TextView creatorNameTv;
    private TextView creatorIntroduceTv;

    private Button collectBtn;

    @Override
    public void initView(Bundle savedInstanceState) {

        // The key must match the one the list screens put in the Bundle; the value is null when
        // the extra is missing.
        logisticEntity = getIntent().getParcelableExtra("logisticEntity");
        bind(R.id.left_back).setOnClickListener(this);
        bind(R.id.titleRight).setVisibility(View.GONE);
        ((TextView) bind(R.id.titleCenter)).setText("物流单位详情");
        descrptionTv = bind(R.id.text_descrption);
        addressTv = bind(R.id.text_address_b);
        createTimeTv = bind(R.id.text_create_time);
        readcountTv = bind(R.id.text_read_count);
        logoImageView = bind(R.id.image);
        orgNameTv = bind(R.id.text_organization);
        industryNameTv = bind(R.id.industry);
        avatar = bind(R.id.avatar);
        creatorNameTv = bind(R.id.creator_name);
        creatorIntroduceTv = bind(R.id.text_creator_introduce);

        // Kept as a field because the network callbacks read and change its text.
        collectBtn = bind(R.id.btn_collect);
        collectBtn.setOnClickListener(this);
        bind(R.id.btn_contact).setOnClickListener(this);

        setUi();
    }

    /**
     * 展示ui
     */
    private void setUi() {

        // Without an entity every view keeps its layout default and no collect-state request is
        // sent.
        if (logisticEntity == null) {
            return;
        }

        // The request starts first, but its label update arrives later on the main thread; until
        // then the button shows its layout default.
        ifCollect(logisticEntity.id);
        descrptionTv.setText(logisticEntity.serviceDescription);
        addressTv.setText(logisticEntity.address);
        createTimeTv.setText(BasisTimesUtils.getStringTimeOfYMD2(logisticEntity.createTime));
        // readcount is a String, so it is shown exactly as received, followed by the view-count
        // suffix.
        readcountTv.setText(logisticEntity.readcount + "次浏览");
        // If loading fails, a light blue colour is shown instead of the logo; the avatar below
        // does the same.
        Glide.with(this).load(logisticEntity.organizationLogo).error(R.color.light_blue).into(logoImageView);
        orgNameTv.setText(logisticEntity.organizationName);
        industryNameTv.setText(logisticEntity.industry);
        Glide.with(this).load(logisticEntity.avatar).error(R.color.light_blue).into(avatar);
        creatorNameTv.setText(logisticEntity.username);
        creatorIntroduceTv.setText(logisticEntity.introduce);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {

            case R.id.btn_collect: {
                // Compares against the exact label the callbacks set. The un-collected label sends
                // a collect request, and any other label sends a cancel request.
                if (collectBtn.getText().equals("收藏")) {
                    collectLogistics(logisticEntity.id);
                } else {
                    deleteCollectLogistics(logisticEntity.id);
                }
            }
            break;
            case R.id.btn_contact: {
                //联系对方

                //发起会话
                Conversation conversation = MessagingApi.getConversation(logisticEntity.senderId);
                // When no conversation exists for senderId, only the id is logged and no chat is
                // opened.
                if (conversation == null) {
                    Log.i(TAG, "userid:" + logisticEntity.senderId);
                    return;
                }
                // The looked-up conversation's conversationFlag is passed along with senderId to
                // open the single chat.
                SingleChatImActivity.launchToSingleChatIm(this, logisticEntity.senderId, conversation.conversationFlag);
            }
            break;
            case R.id.left_back: {
                finish();
            }
            break;
            default:
                break;
        }

    }

    /**
     * 是否收藏了
     */
    private void ifCollect(String id) {

        //显示进度条
        showDialog("加载中");
        // The progress dialog opens before subscribing and is closed in onComplete or onError, so
        // a response with a failure code still closes it.
        ApiManager.getInstance().getIfCollect(id)
                .subscribeOn(Schedulers.io())
                .compose(bindToLifecycle())
                .throttleFirst(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<ResponseBody>() {
                    @Override
                    public void onComplete() {
                        closeDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        closeDialog();
                        String netError = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, netError);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        addDisposable(d);
                    }

                    @Override
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            String str = value.string();
                            Log.i(TAG, "是否收藏:" + str);
                            JSONObject object1 = new JSONObject(str);
                            // Success only when code is 100000; otherwise the server message is
                            // shown as a toast and the label stays as it was.
                            if (100000 == object1.optInt("code")) {
                                // Unlike optJSONObject, getJSONObject throws when data is missing,
                                // and the catch below only logs that.
                                JSONObject data = object1.getJSONObject("data");
                                int result = data.optInt("result");
                                // A result of 0 gives the collect label; any other value, for
                                // example 1, gives the cancel label.
                                if (result == 0) {
                                    collectBtn.setText("收藏");
                                } else {
                                    collectBtn.setText("取消收藏");
                                }
                            } else {
                                showToast(object1.optString("message"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }
                });
    }

    /**
     * 收藏物流
     */
    private void collectLogistics(String id) {
        ApiManager.getInstance().collectLogistics(id)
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
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            String str = value.string();
                            Log.i(TAG, "收藏物流:" + str);
                            JSONObject object1 = new JSONObject(str);
                            if (100000 == object1.optInt("code")) {
                                // Tells the caller the collect state changed;
                                // CollectLogisticsActivity reloads its list on RESULT_OK.
                                setResult(RESULT_OK);
                                showToast("收藏成功");
                                // The label flips so the next tap sends a cancel request.
                                collectBtn.setText("取消收藏");
                            } else {
                                showToast(object1.optString("message"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged, and the label is unchanged, so tapping again
                        // repeats the same request.
                        String netError = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, netError);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * 取消收藏某个物流
     */
    private void deleteCollectLogistics(String id) {
        ApiManager.getInstance().deleteCollectLogistics(id)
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
                    public void onNext(ResponseBody value) {
                        Log.i(TAG);
                        try {
                            String str = value.string();
                            Log.i(TAG, "收藏物流:" + str);
                            JSONObject object1 = new JSONObject(str);
                            if (100000 == object1.optInt("code")) {
                                // Sends the same result signal as collectLogistics, so a caller
                                // also reloads after a cancel.
                                setResult(RESULT_OK);
                                showToast("取消收藏成功");
                                // The label flips back so the next tap sends a collect request.
                                collectBtn.setText("收藏");
                            } else {
                                showToast(object1.optString("message"));
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "error:" + android.util.Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String netError = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG, netError);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public int getRootLayoutId() {
        return R.layout.activity_logistics_detail;
    }
}
