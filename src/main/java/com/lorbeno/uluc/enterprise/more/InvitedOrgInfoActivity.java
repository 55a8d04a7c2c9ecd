/*
 * Shows one invitation passed in under the key "invitedOrg" and lets the user accept it. Accepting
 * runs two requests in sequence. applyOrgInvite sends the invitation's extObj.id with "APPROVE",
 * and only on a 100000 reply does actionForMsg send the message's own id with "APPROVE". When the
 * second reply also carries 100000, the screen sets RESULT_OK for the list screen and shows a
 * toast. After 800 ms it posts an "h5cardupdate" EventBus event and finishes. A failure at either
 * step is only logged, and the screen stays open.
 */
package com.lorbeno.uluc.enterprise.more;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lorbeno.uluc.enterprise.R;
import com.lorbeno.uluc.enterprise.baseui.BaseActivity;
import com.lorbeno.uluc.enterprise.home.EventBusCarrier;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class InvitedOrgInfoActivity extends BaseActivity implements View.OnClickListener {

    private Button btnEnsure;
    private ImageView imageView;
    InvitedCompanyItem entity;
    private TextView testTextView;

    @Override
    public void initView(Bundle savedInstanceState) {

        // This is null if the screen starts without the extra, and the view setup below is then
        // skipped.
        entity = (InvitedCompanyItem) getIntent().getSerializableExtra("invitedOrg");

        bind(R.id.tv_accept).setOnClickListener(this);
        // This is the same view that just got the click listener. It is kept so its state can be
        // changed when the invitation already has an action.
        btnEnsure = bind(R.id.tv_accept);
        bind(R.id.left_back).setOnClickListener(this);
        bind(R.id.titleRight).setVisibility(View.GONE);
        imageView = bind(R.id.image);
        TextView textView = bind(R.id.titleCenter);
        textView.setText("详情");
        testTextView = bind(R.id.text_test);

        if(entity!=null){
            testTextView.setText(entity.title);
            Glide.with(InvitedOrgInfoActivity.this).load(entity.extObj.logoPath).error(R.color.light_blue).into(imageView);

            // A non-empty action disables and restyles the button so the invitation cannot be
            // accepted again. The list uses the same test for its joined label.
            if(!TextUtils.isEmpty(entity.action)){
                btnEnsure.setEnabled(false);
                btnEnsure.setText("已加入");
                btnEnsure.setBackgroundResource(R.drawable.corners_bg_f5f5f5);
                btnEnsure.setTextColor(getResources().getColor(R.color.black1_color));
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.left_back:
                finish();
                break;
            case R.id.tv_accept:
                // The accept button always sends APPROVE, and no other type is sent from this
                // screen.
                applyOrgInvite("APPROVE");
                break;
            default:
                break;
        }
    }


    /**
     * 申请加入单位，成功后将系统消息标记为已处理
     */

    private void applyOrgInvite(String type) {
        final Map<String,String> params = new HashMap<>();

        // The invitation is identified by the nested extObj.id, not by the message id.
        ApiManager.getInstance().applyOrgInvite(entity.extObj.id,type)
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
                        String result = "";
                        try {
                            result = responseBody.string();
                            JSONObject applyObj = new JSONObject(result);
                            int code = applyObj.optInt("code");
                            // The message is marked only after the join succeeds. A failed join
                            // leaves both the message and the list label unchanged.
                            if (100000 == code) {
                                actionForMsg();
                            }
                        } catch (Exception e) { }
                        Log.i(TAG, "org apply result:" + result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String result = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG,result);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "");
                    }
                });
    }

    private void actionForMsg() {

        String action="APPROVE";
        // The system message is identified by the item's own id rather than the organization id.
        ApiManager.getInstance().actionForSysMsg(entity.id,action)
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
                        String result = "";
                        try {
                            result = responseBody.string();
                            JSONObject applyObj = new JSONObject(result);
                            int code = applyObj.optInt("code");

                            if (100000 == code) {
                                // This is set before finishing so that the list's onActivityResult
                                // sees RESULT_OK with its request code and reloads.
                                setResult(RESULT_OK);
                                showToast("加入成功");
                                // The 800 ms delay on the image view's handler keeps the screen
                                // and toast visible for that time. Only then does the delayed task
                                // post the event and call finish.
                                imageView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        EventBusCarrier eventBusCarrier = new EventBusCarrier();
                                        // EventBus subscribers elsewhere receive this event type,
                                        // and it is posted only after both requests report 100000.
                                        eventBusCarrier.setEventType("h5cardupdate");
                                        EventBus.getDefault().post(eventBusCarrier);
                                        finish();
                                    }
                                },800);
                            }
                        } catch (Exception e) { }
                        Log.i(TAG, "org apply result:" + result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged. The user sees no message, nothing is retried,
                        // and the button stays usable.
                        String result = HttpErrorException.handErrorMessage(e);
                        Log.e(TAG,result);
                    }

                    @Override
                    public void onComplete() {
                        Log.i(TAG, "");
                    }
                });

    }



    @Override
    public int getRootLayoutId() {
        return R.layout.activity_invited_org_info;
    }
}
